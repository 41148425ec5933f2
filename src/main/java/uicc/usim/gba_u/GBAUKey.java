package uicc.usim.gba_u;

import javacard.framework.Util;
import javacard.security.CryptoException;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import usim.USIM;

/**
 * Finds and shapes the key of a GBA_U init: the NAF key that the USIM application holds for a NAF ID
 */
final class GBAUKey
{
    /**
     * No instances
     */
    private GBAUKey()
    {
    }

    /**
     * Returns the key bytes for an init of GBAUCipher or GBAUSignature
     * 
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
     *            the byte array containing key agr bytes, null for none: with them the key is
     *            HMAC-SHA-256 of the NAF key over them
     * @param keyAgrOff
     *            the offset to the kAgr byte array
     * @param keyAgrLen
     *            the byte length of the keyAgr byte array
     * @param keyLength
     *            the desired key length (in bits), 0 for the whole key
     * @return the key bytes
     * @throws CryptoException
     *             with the reason ILLEGAL_VALUE if the key holds fewer bits than keyLength
     */
    static byte[] get(byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen, byte[] keyAgr, short keyAgrOff, short keyAgrLen, short keyLength)
            throws GBAUException, CryptoException
    {
        byte[] key = USIM.getNAFKey(adfAID, adfAIDOff, adfAIDLen, nafID, nafIDOff, nafIDLen);
        if (keyAgr != null)
        {
            HMac hmac = new HMac(new SHA256Digest());
            hmac.init(new KeyParameter(key));
            hmac.update(keyAgr, keyAgrOff, keyAgrLen);
            key = new byte[hmac.getMacSize()];
            hmac.doFinal(key, 0);
        }
        if (keyLength == 0)
        {
            return (key);
        }
        short length = (short) (keyLength / 8);
        if (length > key.length)
        {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        byte[] shaped = new byte[length];
        Util.arrayCopyNonAtomic(key, (short) 0, shaped, (short) 0, length);
        return (shaped);
    }
}
