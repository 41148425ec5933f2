package uicc.usim.gba_u;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Signature;

import org.bouncycastle.crypto.Digest;

/**
 * GBAUSignature of an HMAC (RFC 2104) over one digest, keyed by GBAUKey
 */
final class GBAUSignatureEngine extends GBAUSignature
{
    /**
     * The block length of the digests, in bytes
     */
    private static final short BLOCK = (short) 64;

    /**
     * The algorithms that the engine was made with
     */
    private final byte algorithm, messageDigestAlgorithm, cipherAlgorithm, paddingAlgorithm;

    /**
     * The digest of the HMAC
     */
    private final Digest digest;

    /**
     * The key XOR ipad and the key XOR opad; null before any init
     */
    private byte[] innerPad, outerPad;

    /**
     * The mode of the last init: SIGN or VERIFY, 0 before any
     */
    private byte mode;

    /**
     * Creates the engine
     * 
     * @param algorithm
     *            the signature algorithm
     * @param messageDigestAlgorithm
     *            the message digest algorithm
     * @param cipherAlgorithm
     *            the cipher algorithm
     * @param paddingAlgorithm
     *            the padding algorithm
     * @param digest
     *            the digest of the HMAC
     */
    GBAUSignatureEngine(byte algorithm, byte messageDigestAlgorithm, byte cipherAlgorithm, byte paddingAlgorithm, Digest digest)
    {
        this.algorithm = algorithm;
        this.messageDigestAlgorithm = messageDigestAlgorithm;
        this.cipherAlgorithm = cipherAlgorithm;
        this.paddingAlgorithm = paddingAlgorithm;
        this.digest = digest;
    }

    /**
     * Keys the HMAC for an init of any form and starts the inner hash
     * 
     * @param theMode
     *            the desired mode: SIGN or VERIFY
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
     *            the desired key length (in bits), 0 for the whole key
     */
    private void initKey(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen, short keyLength)
            throws GBAUException
    {
        byte[] key = GBAUKey.get(adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen, keyAgr, keyAgrOff, keyAgrLen, keyLength);
        digest.reset();
        if (key.length > BLOCK)
        {
            digest.update(key, 0, key.length);
            key = new byte[digest.getDigestSize()];
            digest.doFinal(key, 0);
        }
        innerPad = new byte[BLOCK];
        outerPad = new byte[BLOCK];
        for (short i = 0; i < BLOCK; i++)
        {
            byte k = (i < key.length) ? key[i] : 0;
            innerPad[i] = (byte) (k ^ 0x36);
            outerPad[i] = (byte) (k ^ 0x5C);
        }
        digest.update(innerPad, 0, BLOCK);
        mode = theMode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] domain, short domainOff, short domainLen) throws GBAUException
    {
        initKey(theMode, adfAID, adfAIDOff, adfAIDLen, domain, domainOff, domainLen, null, (short) 0, (short) 0, (short) 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] domain, short domainOff, short domainLen, short keyLength) throws GBAUException
    {
        initKey(theMode, adfAID, adfAIDOff, adfAIDLen, domain, domainOff, domainLen, null, (short) 0, (short) 0, keyLength);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] domain, short domainOff, short domainLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen) throws GBAUException
    {
        initKey(theMode, adfAID, adfAIDOff, adfAIDLen, domain, domainOff, domainLen, keyAgr, keyAgrOff, keyAgrLen, (short) 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(byte theMode, byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] domain, short domainOff, short domainLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen, short keyLength)
            throws GBAUException
    {
        initKey(theMode, adfAID, adfAIDOff, adfAIDLen, domain, domainOff, domainLen, keyAgr, keyAgrOff, keyAgrLen, keyLength);
    }

    /**
     * {@inheritDoc}
     * 
     * @throws CryptoException
     *             with the reason INVALID_INIT before any init
     */
    @Override
    public void update(byte[] inBuff, short inOffset, short inLength) throws GBAUException
    {
        if (mode == 0)
        {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        digest.update(inBuff, inOffset, inLength);
    }

    /**
     * Ends the inner hash with the last input
     * 
     * @param inBuff
     *            the input buffer of the last data
     * @param inOffset
     *            the offset into the input buffer
     * @param inLength
     *            the byte length to be used
     * @return the inner hash
     */
    private byte[] innerHash(byte[] inBuff, short inOffset, short inLength)
    {
        update(inBuff, inOffset, inLength);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return (hash);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws GBAUException
    {
        byte[] hash = innerHash(inBuff, inOffset, inLength);
        return (signPreComputedHash(hash, (short) 0, (short) hash.length, sigBuff, sigOffset));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws GBAUException
    {
        byte[] hash = innerHash(inBuff, inOffset, inLength);
        return (verifyPreComputedHash(hash, (short) 0, (short) hash.length, sigBuff, sigOffset, sigLength));
    }

    /**
     * {@inheritDoc}
     * <p>
     * The hash is the inner hash of the HMAC: input given to update before is dropped, and the
     * inner hash starts again afterwards.
     * 
     * @throws CryptoException
     *             with the reason INVALID_INIT before any init
     */
    @Override
    public short signPreComputedHash(byte[] hashBuff, short hashOffset, short hashLength, byte[] sigBuff, short sigOffset) throws CryptoException
    {
        if (mode == 0)
        {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        digest.reset();
        digest.update(outerPad, 0, BLOCK);
        digest.update(hashBuff, hashOffset, hashLength);
        short length = (short) digest.doFinal(sigBuff, sigOffset);
        digest.update(innerPad, 0, BLOCK);
        return (length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean verifyPreComputedHash(byte[] hashBuff, short hashOffset, short hashLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException
    {
        byte[] mac = new byte[getLength()];
        signPreComputedHash(hashBuff, hashOffset, hashLength, mac, (short) 0);
        return (sigLength == mac.length && Util.arrayCompare(sigBuff, sigOffset, mac, (short) 0, sigLength) == 0);
    }

    /**
     * {@inheritDoc}
     * <p>
     * An HMAC's hash starts with the key block, which never leaves the card: in SIGN mode this is
     * NO_SUCH_ALGORITHM.
     */
    @Override
    public void setInitialDigest(byte[] initialDigestBuf, short initialDigestOffset, short initialDigestLength, byte[] digestedMsgLenBuf, short digestedMsgLenOffset, short digestedMsgLenLength)
            throws CryptoException
    {
        CryptoException.throwIt((mode == Signature.MODE_SIGN) ? CryptoException.NO_SUCH_ALGORITHM : CryptoException.INVALID_INIT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getLength() throws CryptoException
    {
        return ((short) digest.getDigestSize());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getAlgorithm()
    {
        return (algorithm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getMessageDigestAlgorithm()
    {
        return (messageDigestAlgorithm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getCipherAlgorithm()
    {
        return (cipherAlgorithm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getPaddingAlgorithm()
    {
        return (paddingAlgorithm);
    }
}
