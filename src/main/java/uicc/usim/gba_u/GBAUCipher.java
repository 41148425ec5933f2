package uicc.usim.gba_u;

import javacard.security.CryptoException;

/**
 * GBA_U cipher class
 */

public abstract class GBAUCipher
{
    /**
     * Constructor
     */
    protected GBAUCipher()
    {
    }

    /**
     * Creates cipher object instance of the selected algorithm
     * 
     * @param algorithm
     *            the desired cipher algorithm
     * @param externalAccess
     *            true indicates that the instance will be shared among multiple applet instances and that the GBAUCipher instance will also be accessed (via a Shareable interface) when the Applet which owns the GBAUCipher is not the currently selected
     *            applet
     * @return the GBAUCipher instance of the requested algorithm
     */
    public static GBAUCipher getInstance(byte algorithm, boolean externalAccess) throws CryptoException
    {
        return (new GBAUCipherEngine(algorithm));
    }

    /**
     * Creates cipher object instance of the selected algorithm
     * 
     * @param cipherAlgorithm
     *            the desired cipher algorithm
     * @param paddingAlgorithm
     *            the desired padding algorithm
     * @param externalAccess
     *            true indicates that the instance will be shared among multiple applet instances and that the GBAUCipher instance will also be accessed (via a Shareable interface) when the Applet which owns the GBAUCipher is not the currently selected
     *            applet
     * @return the GBAUCipher instance of the requested algorithm
     * @see GBAUCipher
     */
    public static GBAUCipher getInstance(byte cipherAlgorithm, byte paddingAlgorithm, boolean externalAccess) throws CryptoException
    {
        return (new GBAUCipherEngine(GBAUCipherEngine.algorithm(cipherAlgorithm, paddingAlgorithm)));
    }

    /**
     * Initialises the GBAUCipher object with the appropriate Key
     * 
     * @param theMode
     *            the desired mode: ENCRYPT or DECRYPT
     * @param adfAID
     *            the buffer containing the ADF AID
     * @param adfAIDOff
     *            the offset of the ADF AID
     * @param adfAIDLen
     *            the length of the ADF AID
     * @param nafID
     *            the buffer containing the NAF ID
     * @param nafIDOff
     *            the offset of the NAF ID
     * @param nafIDLen
     *            the length of the NAF ID
     */
    public abstract void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen) throws GBAUException, CryptoException;

    /**
     * Initialises the GBAUCipher object with the appropriate Key
     * 
     * @param theMode
     *            the desired mode: ENCRYPT or DECRYPT
     * @param adfAID
     *            the buffer containing the ADF AID
     * @param adfAIDOff
     *            the offset of the ADF AID
     * @param adfAIDLen
     *            the length of the ADF AID
     * @param nafID
     *            the buffer containing the NAF ID
     * @param nafIDOff
     *            the offset of the NAF ID
     * @param nafIDLen
     *            the length of the NAF ID
     * @param keyLength
     *            the desired key length (in bits)
     */
    public abstract void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, short keyLength) throws GBAUException, CryptoException;

    /**
     * Initialises the GBAUCipher object with the appropriate Key
     * 
     * @param theMode
     *            the desired mode: ENCRYPT or DECRYPT
     * @param adfAID
     *            the buffer containing the ADF AID
     * @param adfAIDOff
     *            the offset of the ADF AID
     * @param adfAIDLen
     *            the length of the ADF AID
     * @param nafID
     *            the buffer containing the NAF ID
     * @param nafIDOff
     *            the offset of the NAF ID
     * @param nafIDLen
     *            the length of the NAF ID
     * @param keyAgr
     *            the byte array containing key agr bytes
     * @param keyAgrOff
     *            the offset to the kAgr byte array
     * @param keyAgrLen
     *            the byte length of the keyAgr byte array
     */
    public abstract void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen) throws GBAUException,
            CryptoException;

    /**
     * Initialises the GBAUCipher object with the appropriate Key
     * 
     * @param theMode
     *            the desired mode: ENCRYPT or DECRYPT
     * @param adfAID
     *            the buffer containing the ADF AID
     * @param adfAIDOff
     *            the offset of the ADF AID
     * @param adfAIDLen
     *            the length of the ADF AID
     * @param nafID
     *            the buffer containing the NAF ID
     * @param nafIDOff
     *            the offset of the NAF ID
     * @param nafIDLen
     *            the length of the NAF ID
     * @param keyAgr
     *            the byte array containing key agr bytes
     * @param keyAgrOff
     *            the offset to the kAgr byte array
     * @param keyAgrLen
     *            the byte length of the keyAgr byte array
     * @param keyLength
     *            the desired key length (in bits)
     */
    public abstract void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen, short keyLength)
            throws GBAUException, CryptoException;

    /**
     * Encrypts or decrypts input data
     * 
     * @param inBuff
     *            the input buffer to be encrypted or decrypted
     * @param inOffset
     *            the offset of data to be processed
     * @param inLength
     *            the length of data to be processed
     * @param outBuff
     *            the output buffer for encrypted or decrypted data
     * @param outOffset
     *            the offset into output array
     * @return the length of encrypted or decrypted data
     */
    public abstract short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException;

    /**
     * Finalises encryption/decryption of input data
     * 
     * @param inBuff
     *            the input buffer to be encrypted or decrypted
     * @param inOffset
     *            the offset of data to be processed
     * @param inLength
     *            the length of data to be processed
     * @param outBuff
     *            the output buffer for encrypted or decrypted data
     * @param outOffset
     *            the offset into output array
     * @return the length of encrypted or decrypted data
     */
    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException;

    /**
     * Returns the algorithm for this cipher object.
     * 
     * @return the algorithm code defined in Cipher.
     */
    public abstract byte getAlgorithm();

    /**
     * Return cipher algorithm
     * 
     * @return cipher algorithm
     */
    public abstract byte getCipherAlgorithm();

    /**
     * Return padding algorithm
     * 
     * @return padding algorithm
     */
    public abstract byte getPaddingAlgorithm();

    /**
     * This class is used along with its <code>close</code> method to release the JCRE resources that are allocated by <code>GBAUCipher.OneShot.open()</code>method.
     * 
     * @see GBAUCipher#getInstance
     */
    public static final class OneShot extends GBAUCipher
    {
        /**
         * The engine that does the work; null once closed
         */
        private GBAUCipher engine;

        /**
         * Protected constructor of OneShot class.
         */
        protected OneShot()
        {
        }

        /**
         * Returns the <code>OneShot</code> instance of the specified algorithm to the caller.
         * <p>
         * The object rubric is: <code>GBAUCipher.OneShot.open()</code>.
         * 
         * @param cipherAlgorithm
         *            the desired cipher algorithm (see <code>GBAUCipher.getInstance()</code>)
         * @param paddingAlgorithm
         *            the desired padding algorithm (see <code>GBAUCipher.getInstance()</code>)
         * @return <code>GBAUCipher.OneShot</code> instance
         * @see GBAUCipher#getInstance
         */
        public static GBAUCipher.OneShot open(byte cipherAlgorithm, byte paddingAlgorithm) throws CryptoException
        {
            OneShot oneShot = new OneShot();
            oneShot.engine = getInstance(cipherAlgorithm, paddingAlgorithm, false);
            return (oneShot);
        }

        /**
         * Releases the <code>OneShot</code> instance resources and locks.
         * <p>
         * The object rubric is: <code>GBAUCipher.OneShot.close()</code>.
         */
        public void close() throws SecurityException
        {
            engine = null;
        }

        /**
         * Initialises the GBAUCipher object with the appropriate Key
         * 
         * @param theMode
         *            the desired mode: ENCRYPT or DECRYPT
         * @param adfAID
         *            the buffer containing the ADF AID
         * @param adfAIDOff
         *            the offset of the ADF AID
         * @param adfAIDLen
         *            the length of the ADF AID
         * @param nafID
         *            the buffer containing the NAF ID
         * @param nafIDOff
         *            the offset of the NAF ID
         * @param nafIDLen
         *            the length of the NAF ID
         */
        @Override
        public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen) throws GBAUException, CryptoException
        {
            engine.init(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen);
        }

        /**
         * Initialises the GBAUCipher object with the appropriate Key
         * 
         * @param theMode
         *            the desired mode: ENCRYPT or DECRYPT
         * @param adfAID
         *            the buffer containing the ADF AID
         * @param adfAIDOff
         *            the offset of the ADF AID
         * @param adfAIDLen
         *            the length of the ADF AID
         * @param nafID
         *            the buffer containing the NAF ID
         * @param nafIDOff
         *            the offset of the NAF ID
         * @param nafIDLen
         *            the length of the NAF ID
         * @param keyLength
         *            the desired key length (in bits)
         */
        @Override
        public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, short keyLength) throws GBAUException, CryptoException
        {
            engine.init(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, keyLength);
        }

        /**
         * Initialises the GBAUCipher object with the appropriate Key
         * 
         * @param theMode
         *            the desired mode: ENCRYPT or DECRYPT
         * @param adfAID
         *            the buffer containing the ADF AID
         * @param adfAIDOff
         *            the offset of the ADF AID
         * @param adfAIDLen
         *            the length of the ADF AID
         * @param nafID
         *            the buffer containing the NAF ID
         * @param nafIDOff
         *            the offset of the NAF ID
         * @param nafIDLen
         *            the length of the NAF ID
         * @param bArray
         *            the byte array containing key agr bytes
         * @param bOff
         *            the offset into bArray
         * @param bLen
         *            the byte length of the data in bArray
         */
        @Override
        public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] bArray, short bOff, short bLen) throws GBAUException,
                CryptoException
        {
            engine.init(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, bArray, bOff, bLen);
        }

        /**
         * Initialises the GBAUCipher object with the appropriate Key
         * 
         * @param theMode
         *            the desired mode: ENCRYPT or DECRYPT
         * @param adfAID
         *            the buffer containing the ADF AID
         * @param adfAIDOff
         *            the offset of the ADF AID
         * @param adfAIDLen
         *            the length of the ADF AID
         * @param nafID
         *            the buffer containing the NAF ID
         * @param nafIDOff
         *            the offset of the NAF ID
         * @param nafIDLen
         *            the length of the NAF ID
         * @param bArray
         *            the byte array containing key agr bytes
         * @param bOff
         *            the offset into bArray
         * @param bLen
         *            the byte length of the data in bArray
         * @param keyLength
         *            the desired key length (in bits)
         */
        @Override
        public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] bArray, short bOff, short bLen, short keyLength)
                throws GBAUException, CryptoException
        {
            engine.init(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, bArray, bOff, bLen, keyLength);
        }

        /**
         * Encrypts or decrypts input data
         * 
         * @param inBuff
         *            the input buffer to be encrypted or decrypted
         * @param inOffset
         *            the offset of data to be processed
         * @param inLength
         *            the length of data to be processed
         * @param outBuff
         *            the output buffer for encrypted or decrypted data
         * @param outOffset
         *            the offset into output array
         * @return the length of encrypted or decrypted data
         */
        @Override
        public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException
        {
            // A OneShot never takes input in pieces. update always throws
            // CryptoException.ILLEGAL_USE here, so the whole input has to be passed to doFinal in
            // a single call.
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
            // This line is never reached because CryptoException.throwIt always throws. It exists
            // only to satisfy the short return type.
            return ((short) 0);
        }

        /**
         * Finalises encryption/decryption of input data
         * 
         * @param inBuff
         *            the input buffer to be encrypted or decrypted
         * @param inOffset
         *            the offset of data to be processed
         * @param inLength
         *            the length of data to be processed
         * @param outBuff
         *            the output buffer for encrypted or decrypted data
         * @param outOffset
         *            the offset into output array
         * @return the length of encrypted or decrypted data
         */
        @Override
        public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException
        {
            return (engine.doFinal(inBuff, inOffset, inLength, outBuff, outOffset));
        }

        /**
         * {@inheritDoc}
         * 
         * @return the algorithm code defined in Cipher - 0 -> no instance
         */
        @Override
        public byte getAlgorithm()
        {
            return ((engine == null) ? 0 : engine.getAlgorithm());
        }

        /**
         * Return cipher algorithm
         * 
         * @return cipher algorithm - 0 -> no instance
         */
        @Override
        public byte getCipherAlgorithm()
        {
            return ((engine == null) ? 0 : engine.getCipherAlgorithm());
        }

        /**
         * Return padding algorithm
         * 
         * @return padding algorithm - 0 -> no instance
         */
        @Override
        public byte getPaddingAlgorithm()
        {
            return ((engine == null) ? 0 : engine.getPaddingAlgorithm());
        }
    }
}
