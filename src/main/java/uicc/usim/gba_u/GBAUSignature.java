package uicc.usim.gba_u;

import javacard.security.CryptoException;
import javacard.security.MessageDigest;
import javacard.security.Signature;
import javacardx.crypto.Cipher;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * This is an abstract signature engine whose key is selected through init from an ADF AID and a
 * domain buffer, not from a Key object. Each longer init overload adds a desired key length, key
 * agreement bytes with offset and length, or both. ALG_HMAC_SM3 is the one algorithm constant declared
 * here. OneShot is a nested final subclass obtained through open() and released with close().
 */
public abstract class GBAUSignature
{
    /**
     * Signature algorithm ALG_HMAC_SM3.
     */
    public static final byte ALG_HMAC_SM3 = (byte) 35;

    /**
     * Constructor
     */
    protected GBAUSignature()
    {
    }

    /**
     * Creates a Signature object instance of the selected algorithm
     * 
     * @param algorithm
     *            the desired signature algorithm
     * @param externalAccess
     *            true if this instance is shared among multiple applets.
     * @throws CryptoException
     *             with the following reason codes: <code>CryptoException.NO_SUCH_ALGORITHM</code> if the requested algorithm or key type is not supported.
     * @return signature object instance of the requested algorithm
     */
    public static GBAUSignature getInstance(byte algorithm, boolean externalAccess) throws CryptoException
    {
        if (algorithm != ALG_HMAC_SM3)
        {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        return (new GBAUSignatureEngine(algorithm, MessageDigest.ALG_NULL, Signature.SIG_CIPHER_HMAC, Cipher.PAD_NULL, new SM3Digest()));
    }

    /**
     * Creates a GBAUSignature object instance of the selected algorithm
     * 
     * @param messageDigestAlgorithm
     *            the desired Message Digest algorithm
     * @param cipherAlgorithm
     *            the desired Cipher algorithm
     * @param paddingAlgorithm
     *            the desired padding algorithm
     * @param externalAccess
     *            true indicates that the instance will be shared among multiple applet instances and that the GBAUSignature instance will also be accessed (via a Shareable interface) when the Applet which owns the GBAUSignature is not the
     *            currently selected applet
     * @return the GBAUSignature instance of the requested algorithm
     */
    public static GBAUSignature getInstance(byte messageDigestAlgorithm, byte cipherAlgorithm, byte paddingAlgorithm, boolean externalAccess) throws CryptoException
    {
        if (messageDigestAlgorithm != MessageDigest.ALG_SHA_256 || cipherAlgorithm != Signature.SIG_CIPHER_HMAC || paddingAlgorithm != Cipher.PAD_NULL)
        {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        return (new GBAUSignatureEngine((byte) 0, messageDigestAlgorithm, cipherAlgorithm, paddingAlgorithm, new SHA256Digest()));
    }

    /**
     * Initializes the Signature object with the appropriate Key.
     * 
     * @param theMode
     *            - the desired mode: SIGN or VERIFY
     * @param adfAID
     *            - ADF AID
     * @param adfAIDOff
     *            - ADF AID offset
     * @param adfAIDLen
     *            - ADF AID length
     * @param domain
     *            - domain
     * @param domainOff
     *            - domain offset
     * @param domainLen
     *            - domain length
     */
    public abstract void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] domain, short domainOff, short domainLen) throws GBAUException;

    /**
     * Initializes the Signature object with the appropriate Key.
     * 
     * @param theMode
     *            - the desired mode: SIGN or VERIFY
     * @param adfAID
     *            - ADF AID
     * @param adfAIDOff
     *            - ADF AID offset
     * @param adfAIDLen
     *            - ADF AID length
     * @param domain
     *            - domain
     * @param domainOff
     *            - domain offset
     * @param domainLen
     *            - domain length
     * @param keyLength
     *            - desired key length
     */
    public abstract void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] domain, short domainOff, short domainLen, short keyLength) throws GBAUException;

    /**
     * Initializes the Signature object with the appropriate Key.
     * 
     * @param theMode
     *            - the desired mode: SIGN or VERIFY
     * @param adfAID
     *            - ADF AID
     * @param adfAIDOff
     *            - ADF AID offset
     * @param adfAIDLen
     *            - ADF AID length
     * @param domain
     *            - domain
     * @param domainOff
     *            - domain offset
     * @param domainLen
     *            - domain length
     * @param keyAgr
     *            - key agreement bytes array
     * @param keyAgrOff
     *            - key agreement offset
     * @param keyAgrLen
     *            - key agreement length
     */
    public abstract void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] domain, short domainOff, short domainLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen) throws GBAUException;

    /**
     * Initializes the Signature object with the appropriate Key.
     * 
     * @param theMode
     *            - the desired mode: SIGN or VERIFY
     * @param adfAID
     *            - ADF AID
     * @param adfAIDOff
     *            - ADF AID offset
     * @param adfAIDLen
     *            - ADF AID length
     * @param domain
     *            - domain
     * @param domainOff
     *            - domain offset
     * @param domainLen
     *            - domain length
     * @param keyAgr
     *            - key agreement bytes array
     * @param keyAgrOff
     *            - key agreement offset
     * @param keyAgrLen
     *            - length of the data in keyAgr
     * @param keyLength
     *            - desired key length
     */
    public abstract void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] domain, short domainOff, short domainLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen, short keyLength)
            throws GBAUException;

    /**
     * Updates the signature with the input data.
     * 
     * @param inBuff
     *            - the input buffer of data to be included in the signature
     * @param inOffset
     *            - the offset into the input buffer at which to begin signature generation
     * @param inLength
     *            - the byte length to be used
     */
    public abstract void update(byte[] inBuff, short inOffset, short inLength) throws GBAUException;

    /**
     * Generates the signature of all input data.
     * 
     * @param inBuff
     *            - the input buffer of data to be included in the signature
     * @param inOffset
     *            - the offset into the input buffer at which to begin signature generation
     * @param inLength
     *            - the byte length to be used
     * @param sigBuff
     *            - the output buffer for signature data
     * @param sigOffset
     *            - the offset into output buffer where to start putting signature data
     * @return the signature length
     */
    public abstract short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws GBAUException;

    /**
     * Finalizes the signature verify operation with the data and signature in the parameter buffers.
     * <p>
     * The input message is given in one or more <code>update()</code> method calls. This method's input is the last chunk (or the entire message), or an empty array if the entire message has already been given to previous
     * <code>update()</code>.
     * <p>
     * The object must be in initialized for a verify operation. The rubric is GBAUSignature.verify().
     * 
     * @param inBuff
     *            - the input buffer of data to be included in the signature
     * @param inOffset
     *            - the offset into the input buffer at which to begin signature generation
     * @param inLength
     *            - the byte length to be used
     * @param sigBuff
     *            - the input buffer containing the signature over the data
     * @param sigOffset
     *            - the offset into signature buffer to start comparing signature to generated hashed data
     * @param sigLength
     *            - the byte length of the signature data
     * @return true if verify is successful
     */
    public abstract boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws GBAUException;

    /**
     * Returns the algorithm ID of the GBAUSignature instance.
     * 
     * @return the algorithm ID defined in GBAUSignature.
     */
    public abstract byte getAlgorithm();

    /**
     * Returns the algorithm for the MessageDigest operation
     * 
     * @return Returns the algorithm for the MessageDigest operation.
     */
    public abstract byte getMessageDigestAlgorithm();

    /**
     * Returns the algorithm for the Cipher operation
     * 
     * @return Returns the algorithm for the Cipher operation.
     */
    public abstract byte getCipherAlgorithm();

    /**
     * Returns the algorithm for the Padding operation
     * 
     * @return Returns the algorithm for the Padding operation.
     */
    public abstract byte getPaddingAlgorithm();

    /**
     * Returns the length of signature output
     * 
     * @return signature length as determined by the Signature algorithm and key length
     */
    public abstract short getLength() throws CryptoException;

    /**
     * Sets the digested initial value of the signature algorithm externally as input, together with the length of the message already digested.
     * 
     * @param initialDigestBuf
     *            the input buffer containing the digested message value
     * @param initialDigestOffset
     *            the initialDigestBuf offset
     * @param initialDigestLength
     *            the initialDigestBuf length
     * @param digestedMsgLenBuf
     *            the input buffer containing the message length that was digested.
     * @param digestedMsgLenOffset
     *            the digestedMsgLenBuf offset
     * @param digestedMsgLenLength
     *            the digestedMsgLenBuf length
     * @throws CryptoException
     *             with the following reason codes:
     *             <ul>
     *             <li><code>CryptoException.INVALID_INIT</code> if engine is not initialized to generate signature.</li>
     *             <li><code>CryptoException.NO_SUCH_ALGORITHM</code> if the requested algorithm or key type is not supported.</li>
     *             </ul>
     */
    public abstract void setInitialDigest(byte[] initialDigestBuf, short initialDigestOffset, short initialDigestLength, byte[] digestedMsgLenBuf, short digestedMsgLenOffset, short digestedMsgLenLength)
            throws CryptoException;

    /**
     * Generate signature on precomputed message hash. This method returns the signature bytes in the given buffer. The input is the hash of the message.
     * <p>
     * The object must be in initialized for a sign operation. The rubric is GBAUSignature.signPreComputedHash().
     * 
     * @param hashBuff
     *            input buffer containing precomputed hash
     * @param hashOffset
     *            input buffer offset
     * @param hashLength
     *            input buffer length
     * @param sigBuff
     *            output buffer to store the generated signature
     * @param sigOffset
     *            output buffer offset
     * @return length of the signature generated.
     */
    public abstract short signPreComputedHash(byte[] hashBuff, short hashOffset, short hashLength, byte[] sigBuff, short sigOffset) throws CryptoException;

    /**
     * Verify signature on precomputed message hash. This method verifies the signature bytes of the given buffer. The input is the hash of the message.
     * <p>
     * The object must be in initialized for a verify operation. The rubric is GBAUSignature.verifyPreComputedHash().
     * 
     * @param hashBuff
     *            input buffer containing precomputed hash
     * @param hashOffset
     *            input buffer offset
     * @param hashLength
     *            input buffer length
     * @param sigBuff
     *            input buffer containing the signature bytes to be verified.
     * @param sigOffset
     *            signature buffer offset
     * @param sigLength
     *            signature buffer length
     * @return true indicates successful verification and false indicates verification failure
     */
    public abstract boolean verifyPreComputedHash(byte[] hashBuff, short hashOffset, short hashLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException;

    /**
     * This class is used along with its close method to release the JCRE resources that are allocated by GBAUSignature.OneShot.open() method
     */
    public static final class OneShot extends GBAUSignature
    {
        /**
         * The engine that does the work; null once closed
         */
        private GBAUSignature engine;

        /**
         * Protected constructor of OneShot class.
         */
        protected OneShot()
        {
        }

        /**
         * Returns the OneShot instance of the specified algorithm to the caller. The object rubric is:
         * GBAUSignature.OneShot.open().
         * 
         * @param messageDigestAlgorithm
         *            the desired message digest algorithm (see GBAUSignature.getInstance() method)
         * @param cipherAlgorithm
         *            the desired cipher algorithm (see GBAUSignature.getInstance() method)
         * @param paddingAlgorithm
         *            the desired padding algorithm (see GBAUSignature.getInstance() method)
         * @return OneShot instance
         */
        public static GBAUSignature.OneShot open(byte messageDigestAlgorithm, byte cipherAlgorithm, byte paddingAlgorithm) throws CryptoException
        {
            OneShot oneShot = new OneShot();
            oneShot.engine = getInstance(messageDigestAlgorithm, cipherAlgorithm, paddingAlgorithm, false);
            return (oneShot);
        }

        /**
         * Releases the OneShot instance resources and locks. The object rubric is: GBAUSignature.OneShot.close().
         */
        public void close() throws SecurityException
        {
            engine = null;
        }

        /**
         * {@inheritDoc}
         * 
         * @param theMode
         *            - the desired mode: SIGN or VERIFY
         * @param adfAID
         *            - ADF AID
         * @param adfAIDOff
         *            - ADF AID offset
         * @param adfAIDLen
         *            - ADF AID length
         * @param nafID
         *            - NAF ID
         * @param nafIDOff
         *            - NAF ID offset
         * @param nafIDLen
         *            - NAF ID length
         */
        @Override
        public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen) throws GBAUException
        {
            engine.init(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen);
        }

        /**
         * {@inheritDoc}
         * 
         * @param theMode
         *            - the desired mode: SIGN or VERIFY
         * @param adfAID
         *            - ADF AID
         * @param adfAIDOff
         *            - ADF AID offset
         * @param adfAIDLen
         *            - ADF AID length
         * @param nafID
         *            - NAF ID
         * @param nafIDOff
         *            - NAF ID offset
         * @param nafIDLen
         *            - NAF ID length
         * @param keyLength
         *            - key length
         */
        @Override
        public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, short keyLength) throws GBAUException
        {
            engine.init(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, keyLength);
        }

        /**
         * {@inheritDoc}
         * 
         * @param theMode
         *            - the desired mode: SIGN or VERIFY
         */
        @Override
        public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] bArray, short bOff, short bLen) throws GBAUException
        {
            engine.init(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, bArray, bOff, bLen);
        }

        /**
         * {@inheritDoc}
         * 
         * @param theMode
         *            - the desired mode: SIGN or VERIFY
         */
        @Override
        public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] bArray, short bOff, short bLen, short keyLength)
                throws GBAUException
        {
            engine.init(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, bArray, bOff, bLen, keyLength);
        }

        /**
         * {@inheritDoc}
         * 
         * @param initialDigestBuf
         *            the input buffer containing the digested message value
         * @param initialDigestOffset
         *            the initialDigestBuf offset
         * @param initialDigestLength
         *            the initialDigestBuf length
         * @param digestedMsgLenBuf
         *            the input buffer containing the message length that was digested.
         * @param digestedMsgLenOffset
         *            the digestedMsgLenBuf offset
         * @param digestedMsgLenLength
         *            the digestedMsgLenBuf length
         */
        @Override
        public void setInitialDigest(byte[] initialDigestBuf, short initialDigestOffset, short initialDigestLength, byte[] digestedMsgLenBuf, short digestedMsgLenOffset, short digestedMsgLenLength)
                throws CryptoException
        {
            engine.setInitialDigest(initialDigestBuf, initialDigestOffset, initialDigestLength, digestedMsgLenBuf, digestedMsgLenOffset, digestedMsgLenLength);
        }

        /**
         * Returns the Signature Algorithm
         * 
         * @return the algorithm ID defined in GBAUSignature, 0 -> no instance
         */
        @Override
        public byte getAlgorithm()
        {
            return ((engine == null) ? 0 : engine.getAlgorithm());
        }

        /**
         * {@inheritDoc}
         * 
         * @return the algorithm, 0 -> no instance
         */
        @Override
        public byte getMessageDigestAlgorithm()
        {
            return ((engine == null) ? 0 : engine.getMessageDigestAlgorithm());
        }

        /**
         * {@inheritDoc}
         * 
         * @return the algorithm, 0 -> no instance
         */
        @Override
        public byte getCipherAlgorithm()
        {
            return ((engine == null) ? 0 : engine.getCipherAlgorithm());
        }

        /**
         * {@inheritDoc}
         * 
         * @return the algorithm, 0 -> no instance
         */
        @Override
        public byte getPaddingAlgorithm()
        {
            return ((engine == null) ? 0 : engine.getPaddingAlgorithm());
        }

        /**
         * {@inheritDoc}
         * 
         * @return the signature length, 0 -> no instance
         */
        @Override
        public short getLength() throws CryptoException
        {
            return ((engine == null) ? 0 : engine.getLength());
        }

        /**
         * {@inheritDoc}
         * 
         * @throws CryptoException
         *             Crypto exception is thrown as this method only facilitates instance methods
         */
        @Override
        public void update(byte[] inBuff, short inOffset, short inLength) throws GBAUException
        {
            // A OneShot never takes a message in pieces. update always throws ILLEGAL_USE, so the
            // whole message goes to sign or verify in one call. CryptoException is a
            // CardRuntimeException, so it propagates out of this method even though only
            // GBAUException is declared.
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }

        /**
         * {@inheritDoc}
         * 
         * @return the signature length
         */
        @Override
        public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws GBAUException
        {
            return (engine.sign(inBuff, inOffset, inLength, sigBuff, sigOffset));
        }

        /**
         * {@inheritDoc}
         * 
         * @return length of the signature generated.
         */
        @Override
        public short signPreComputedHash(byte[] hashBuff, short hashOffset, short hashLength, byte[] sigBuff, short sigOffset) throws CryptoException
        {
            return (engine.signPreComputedHash(hashBuff, hashOffset, hashLength, sigBuff, sigOffset));
        }

        /**
         * {@inheritDoc}
         * 
         * @return true if verify is successful
         */
        @Override
        public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws GBAUException
        {
            return (engine.verify(inBuff, inOffset, inLength, sigBuff, sigOffset, sigLength));
        }

        /**
         * {@inheritDoc}
         * 
         * @return true indicates successful verification and false indicates verification failure
         */
        @Override
        public boolean verifyPreComputedHash(byte[] hashBuff, short hashOffset, short hashLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException
        {
            return (engine.verifyPreComputedHash(hashBuff, hashOffset, hashLength, sigBuff, sigOffset, sigLength));
        }
    }
}
