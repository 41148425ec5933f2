package uicc.usim.gba_u;

import javacard.security.AESKey;
import javacard.security.CryptoException;
import javacard.security.DESKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;
import javacardx.crypto.Cipher;

/**
 * GBAUCipher of a DES or AES algorithm of Cipher, keyed by GBAUKey
 */
final class GBAUCipherEngine extends GBAUCipher
{
    /**
     * The algorithms: rows of {ALG_*, CIPHER_*, PAD_*}
     */
    private static final byte[][] ALGORITHMS = {
        { Cipher.ALG_DES_CBC_NOPAD, Cipher.CIPHER_DES_CBC, Cipher.PAD_NOPAD },
        { Cipher.ALG_DES_CBC_ISO9797_M1, Cipher.CIPHER_DES_CBC, Cipher.PAD_ISO9797_M1 },
        { Cipher.ALG_DES_CBC_ISO9797_M2, Cipher.CIPHER_DES_CBC, Cipher.PAD_ISO9797_M2 },
        { Cipher.ALG_DES_CBC_PKCS5, Cipher.CIPHER_DES_CBC, Cipher.PAD_PKCS5 },
        { Cipher.ALG_DES_ECB_NOPAD, Cipher.CIPHER_DES_ECB, Cipher.PAD_NOPAD },
        { Cipher.ALG_DES_ECB_ISO9797_M1, Cipher.CIPHER_DES_ECB, Cipher.PAD_ISO9797_M1 },
        { Cipher.ALG_DES_ECB_ISO9797_M2, Cipher.CIPHER_DES_ECB, Cipher.PAD_ISO9797_M2 },
        { Cipher.ALG_DES_ECB_PKCS5, Cipher.CIPHER_DES_ECB, Cipher.PAD_PKCS5 },
        { Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, Cipher.CIPHER_AES_CBC, Cipher.PAD_NOPAD },
        { Cipher.ALG_AES_CBC_ISO9797_M1, Cipher.CIPHER_AES_CBC, Cipher.PAD_ISO9797_M1 },
        { Cipher.ALG_AES_CBC_ISO9797_M2, Cipher.CIPHER_AES_CBC, Cipher.PAD_ISO9797_M2 },
        { Cipher.ALG_AES_CBC_PKCS5, Cipher.CIPHER_AES_CBC, Cipher.PAD_PKCS5 },
        { Cipher.ALG_AES_BLOCK_128_ECB_NOPAD, Cipher.CIPHER_AES_ECB, Cipher.PAD_NOPAD },
        { Cipher.ALG_AES_ECB_ISO9797_M1, Cipher.CIPHER_AES_ECB, Cipher.PAD_ISO9797_M1 },
        { Cipher.ALG_AES_ECB_ISO9797_M2, Cipher.CIPHER_AES_ECB, Cipher.PAD_ISO9797_M2 },
        { Cipher.ALG_AES_ECB_PKCS5, Cipher.CIPHER_AES_ECB, Cipher.PAD_PKCS5 } };

    /**
     * A value that no column of ALGORITHMS holds
     */
    private static final byte NONE = (byte) 0;

    /**
     * The key length (in bits) of the init overloads that take none
     */
    private static final short DEFAULT_KEY_LENGTH = (short) 128;

    /**
     * This engine's row of ALGORITHMS
     */
    private final byte[] row;

    /**
     * The card's cipher that does the work
     */
    private final Cipher cipher;

    /**
     * Creates the engine of an algorithm
     * 
     * @param algorithm
     *            the desired cipher algorithm, an ALG_* of Cipher
     * @throws CryptoException
     *             with the reason NO_SUCH_ALGORITHM if the algorithm is not supported
     */
    GBAUCipherEngine(byte algorithm) throws CryptoException
    {
        row = row(algorithm, NONE, NONE);
        cipher = Cipher.getInstance(algorithm, false);
    }

    /**
     * Returns the algorithm that a cipher and padding algorithm name
     * 
     * @param cipherAlgorithm
     *            the desired cipher algorithm
     * @param paddingAlgorithm
     *            the desired padding algorithm
     * @return the ALG_* of Cipher
     * @throws CryptoException
     *             with the reason NO_SUCH_ALGORITHM if the pair is not supported
     */
    static byte algorithm(byte cipherAlgorithm, byte paddingAlgorithm) throws CryptoException
    {
        return (row(NONE, cipherAlgorithm, paddingAlgorithm)[0]);
    }

    /**
     * Finds the row of ALGORITHMS of an algorithm, or of a cipher and padding algorithm
     * 
     * @param algorithm
     *            the ALG_* of Cipher, or NONE
     * @param cipherAlgorithm
     *            the CIPHER_* of Cipher, or NONE
     * @param paddingAlgorithm
     *            the PAD_* of Cipher, or NONE
     * @return the row
     * @throws CryptoException
     *             with the reason NO_SUCH_ALGORITHM if no row holds them
     */
    private static byte[] row(byte algorithm, byte cipherAlgorithm, byte paddingAlgorithm) throws CryptoException
    {
        for (short i = 0; i < ALGORITHMS.length; i++)
        {
            if (ALGORITHMS[i][0] == algorithm || (ALGORITHMS[i][1] == cipherAlgorithm && ALGORITHMS[i][2] == paddingAlgorithm))
            {
                return (ALGORITHMS[i]);
            }
        }
        CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        return (null);
    }

    /**
     * Keys the cipher for an init of any form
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
     *            the byte array containing key agr bytes, null for none
     * @param keyAgrOff
     *            the offset to the kAgr byte array
     * @param keyAgrLen
     *            the byte length of the keyAgr byte array
     * @param keyLength
     *            the desired key length (in bits)
     */
    private void initKey(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen, short keyLength)
            throws GBAUException, CryptoException
    {
        byte[] bytes = GBAUKey.get(adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, keyAgr, keyAgrOff, keyAgrLen, keyLength);
        Key key;
        if (row[1] == Cipher.CIPHER_AES_CBC || row[1] == Cipher.CIPHER_AES_ECB)
        {
            AESKey aesKey = (AESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_AES, keyLength, false);
            aesKey.setKey(bytes, (short) 0);
            key = aesKey;
        }
        else
        {
            DESKey desKey = (DESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES, keyLength, false);
            desKey.setKey(bytes, (short) 0);
            key = desKey;
        }
        cipher.init(key, theMode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen) throws GBAUException, CryptoException
    {
        initKey(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, null, (short) 0, (short) 0, DEFAULT_KEY_LENGTH);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, short keyLength) throws GBAUException, CryptoException
    {
        initKey(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, null, (short) 0, (short) 0, keyLength);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen) throws GBAUException,
            CryptoException
    {
        initKey(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, keyAgr, keyAgrOff, keyAgrLen, DEFAULT_KEY_LENGTH);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen, short keyLength)
            throws GBAUException, CryptoException
    {
        initKey(theMode, adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, keyAgr, keyAgrOff, keyAgrLen, keyLength);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException
    {
        return (cipher.update(inBuff, inOffset, inLength, outBuff, outOffset));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException
    {
        return (cipher.doFinal(inBuff, inOffset, inLength, outBuff, outOffset));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getAlgorithm()
    {
        return (cipher.getAlgorithm());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getCipherAlgorithm()
    {
        return (row[1]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getPaddingAlgorithm()
    {
        return (row[2]);
    }
}
