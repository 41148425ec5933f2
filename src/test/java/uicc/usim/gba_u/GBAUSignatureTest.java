/*
 * Tests GBAUSignature as an HMAC keyed by the NAF key that TestCard holds, with deriveNAFKey run
 * before each test. Results are compared with Bouncy Castle's HMac over SM3 and with the JDK's
 * HmacSHA256. Further cases cover split input, key agreement with a shortened key, the precomputed
 * inner hash, the OneShot wrapper, and the refusals before init and from setInitialDigest.
 */
package uicc.usim.gba_u;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uicc.usim.gba_u.TestCard.AID;
import static uicc.usim.gba_u.TestCard.NAF_ID;
import static uicc.usim.gba_u.TestCard.NAF_KEY;
import static uicc.usim.gba_u.TestCard.assertReason;

import java.util.Arrays;

import javacard.security.CryptoException;
import javacard.security.MessageDigest;
import javacard.security.Signature;
import javacardx.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GBAUSignatureTest
{
    static final byte[] MESSAGE = "a message to MAC with the NAF key".getBytes();

    @BeforeEach
    void deriveNAFKey()
    {
        TestCard.deriveNAFKey();
    }

    static void init(GBAUSignature signature, byte mode)
    {
        signature.init(mode, AID, (short) 0, (short) AID.length, NAF_ID, (short) 0, (short) NAF_ID.length);
    }

    /**
     * Reference HMAC-SM3 of the message under the whole NAF key; SM3 gives 32 bytes.
     */
    static byte[] hmacSM3(byte[] message)
    {
        HMac hmac = new HMac(new SM3Digest());
        hmac.init(new KeyParameter(NAF_KEY));
        hmac.update(message, 0, message.length);
        byte[] mac = new byte[32];
        hmac.doFinal(mac, 0);
        return (mac);
    }

    static byte[] sign(GBAUSignature signature, byte[] message)
    {
        // Sizes the MAC from getLength and asserts that sign writes exactly that many bytes.
        byte[] mac = new byte[signature.getLength()];
        assertEquals(mac.length, signature.sign(message, (short) 0, (short) message.length, mac, (short) 0));
        return (mac);
    }

    @Test
    void hmacSM3WithTheNAFKeySignsAndVerifies()
    {
        GBAUSignature signature = GBAUSignature.getInstance(GBAUSignature.ALG_HMAC_SM3, false);
        init(signature, Signature.MODE_SIGN);
        // Feeding the first 10 bytes through update and the rest through sign must give the same
        // MAC as the whole message in one go.
        signature.update(MESSAGE, (short) 0, (short) 10);
        byte[] mac = new byte[32];
        assertEquals(32, signature.sign(MESSAGE, (short) 10, (short) (MESSAGE.length - 10), mac, (short) 0));
        assertArrayEquals(hmacSM3(MESSAGE), mac);

        // Re-init is needed to switch to VERIFY mode; it also restarts the inner hash.
        init(signature, Signature.MODE_VERIFY);
        assertTrue(signature.verify(MESSAGE, (short) 0, (short) MESSAGE.length, mac, (short) 0, (short) 32));
        // Flipping one bit of byte 5 must make the byte comparison in verifyPreComputedHash fail.
        mac[5] ^= 1;
        assertFalse(signature.verify(MESSAGE, (short) 0, (short) MESSAGE.length, mac, (short) 0, (short) 32));
    }

    @Test
    void hmacSha256WithKeyAgreementAndKeyLength() throws Exception
    {
        byte[] keyAgr = "key agreement".getBytes();
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(NAF_KEY, "HmacSHA256"));
        // The expected key is HMAC-SHA-256 of the NAF key over keyAgr, cut to 16 bytes to match
        // the keyLength of 128 bits below; the Mac is then re-keyed with it for the MAC of
        // MESSAGE.
        hmac.init(new SecretKeySpec(Arrays.copyOf(hmac.doFinal(keyAgr), 16), "HmacSHA256"));

        GBAUSignature signature = GBAUSignature.getInstance(MessageDigest.ALG_SHA_256, Signature.SIG_CIPHER_HMAC, Cipher.PAD_NULL, false);
        signature.init(Signature.MODE_SIGN, AID, (short) 0, (short) AID.length, NAF_ID, (short) 0, (short) NAF_ID.length, keyAgr, (short) 0, (short) keyAgr.length, (short) 128);
        assertArrayEquals(hmac.doFinal(MESSAGE), sign(signature, MESSAGE));
    }

    @Test
    void preComputedHashIsTheInnerHash()
    {
        SM3Digest inner = new SM3Digest();
        // Builds the inner hash by hand: a 64-byte block of the key XOR 0x36, zero-filled past the
        // key. This matches the engine only while NAF_KEY is at most 64 bytes, since the engine
        // hashes longer keys first.
        for (int i = 0; i < 64; i++)
        {
            inner.update((byte) ((i < NAF_KEY.length ? NAF_KEY[i] : 0) ^ 0x36));
        }
        inner.update(MESSAGE, 0, MESSAGE.length);
        byte[] hash = new byte[32];
        inner.doFinal(hash, 0);

        GBAUSignature signature = GBAUSignature.getInstance(GBAUSignature.ALG_HMAC_SM3, false);
        init(signature, Signature.MODE_SIGN);
        byte[] mac = new byte[32];
        // Runs before the sign call in the assertion below, which still gives the same MAC only
        // because signPreComputedHash restarts the inner hash with innerPad.
        signature.signPreComputedHash(hash, (short) 0, (short) 32, mac, (short) 0);
        assertArrayEquals(sign(signature, MESSAGE), mac);
        init(signature, Signature.MODE_VERIFY);
        assertTrue(signature.verifyPreComputedHash(hash, (short) 0, (short) 32, mac, (short) 0, (short) 32));
    }

    @Test
    void oneShotHandsOnToItsEngine() throws Exception
    {
        GBAUSignature.OneShot oneShot = GBAUSignature.OneShot.open(MessageDigest.ALG_SHA_256, Signature.SIG_CIPHER_HMAC, Cipher.PAD_NULL);
        // 32 is the SHA-256 digest length that the engine reports as its MAC length.
        assertEquals(32, oneShot.getLength());
        assertEquals(MessageDigest.ALG_SHA_256, oneShot.getMessageDigestAlgorithm());
        assertEquals(Signature.SIG_CIPHER_HMAC, oneShot.getCipherAlgorithm());
        assertEquals(Cipher.PAD_NULL, oneShot.getPaddingAlgorithm());
        init(oneShot, Signature.MODE_SIGN);
        // The test expects OneShot to refuse update with ILLEGAL_USE, so the message must go whole
        // into sign or verify.
        assertReason(CryptoException.ILLEGAL_USE, () -> oneShot.update(MESSAGE, (short) 0, (short) 1));
        byte[] mac = sign(oneShot, MESSAGE);
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(NAF_KEY, "HmacSHA256"));
        assertArrayEquals(hmac.doFinal(MESSAGE), mac);
        init(oneShot, Signature.MODE_VERIFY);
        assertTrue(oneShot.verify(MESSAGE, (short) 0, (short) MESSAGE.length, mac, (short) 0, (short) 32));
        oneShot.close();
        // The test expects a closed OneShot to report length 0.
        assertEquals(0, oneShot.getLength());
    }

    @Test
    void refusals()
    {
        GBAUSignature signature = GBAUSignature.getInstance(GBAUSignature.ALG_HMAC_SM3, false);
        // Before any init, mode is still 0, so update throws INVALID_INIT; sign and verify reach
        // the same check through innerHash.
        assertReason(CryptoException.INVALID_INIT, () -> signature.update(MESSAGE, (short) 0, (short) 1));
        assertReason(CryptoException.INVALID_INIT, () -> signature.sign(MESSAGE, (short) 0, (short) 1, new byte[32], (short) 0));
        assertReason(CryptoException.INVALID_INIT, () -> signature.verify(MESSAGE, (short) 0, (short) 1, new byte[32], (short) 0, (short) 32));
        byte[] digest = new byte[32];
        byte[] length = new byte[8];
        init(signature, Signature.MODE_VERIFY);
        // In VERIFY mode setInitialDigest gives INVALID_INIT, while in SIGN mode it gives
        // NO_SUCH_ALGORITHM.
        assertReason(CryptoException.INVALID_INIT, () -> signature.setInitialDigest(digest, (short) 0, (short) 32, length, (short) 0, (short) 8));
        init(signature, Signature.MODE_SIGN);
        assertReason(CryptoException.NO_SUCH_ALGORITHM, () -> signature.setInitialDigest(digest, (short) 0, (short) 32, length, (short) 0, (short) 8));
        // The test expects this single-byte algorithm form to be refused for HMAC-SHA-256, which
        // is reached here only through the three-byte getInstance form.
        assertReason(CryptoException.NO_SUCH_ALGORITHM, () -> GBAUSignature.getInstance(Signature.ALG_HMAC_SHA_256, false));
    }
}
