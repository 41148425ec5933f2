/*
 * Tests GBAUCipher against the JDK's AES on the NAF key that TestCard holds, run before each test
 * through deriveNAFKey. Each test builds its expected ciphertext with aesCbc, passes the card
 * cipher through run, and compares the two. Further cases cover key agreement bytes, the OneShot
 * wrapper, and the errors that init and getInstance raise when the USIM state or the arguments do
 * not fit.
 */
package uicc.usim.gba_u;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static uicc.usim.gba_u.TestCard.AID;
import static uicc.usim.gba_u.TestCard.NAF_ID;
import static uicc.usim.gba_u.TestCard.NAF_KEY;
import static uicc.usim.gba_u.TestCard.assertReason;

import java.util.Arrays;

import javacard.security.CryptoException;
import javacardx.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import usim.USIM;

class GBAUCipherTest
{
    /**
     * Exactly 32 bytes, two AES blocks, so the NOPAD algorithms accept it without padding.
     */
    static final byte[] MESSAGE = "two AES blocks: thirty-two bytes".getBytes();

    @BeforeEach
    void deriveNAFKey()
    {
        TestCard.deriveNAFKey();
    }

    /**
     * Uses a zero IV and no padding, so its output matches the card cipher, which is initialised
     * with a key and mode only.
     */
    static byte[] aesCbc(byte[] key, byte[] message) throws Exception
    {
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return (aes.doFinal(message));
    }

    static byte[] run(GBAUCipher cipher, byte[] in)
    {
        // Leaves 16 spare bytes, one AES block, for any padding the cipher adds; only the length
        // doFinal returns is kept.
        byte[] out = new byte[in.length + 16];
        short length = cipher.doFinal(in, (short) 0, (short) in.length, out, (short) 0);
        return (Arrays.copyOf(out, length));
    }

    @Test
    void encryptsWithTheNAFKeyAndDecryptsBack() throws Exception
    {
        GBAUCipher cipher = GBAUCipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, false);
        cipher.init(Cipher.MODE_ENCRYPT, AID, (short) 0, (short) AID.length, NAF_ID, (short) 0, (short) NAF_ID.length);
        byte[] encrypted = run(cipher, MESSAGE);
        // The init without a key length takes 128 bits, so GBAUKey.get keeps the first 16 bytes of
        // the NAF key.
        assertArrayEquals(aesCbc(Arrays.copyOf(NAF_KEY, 16), MESSAGE), encrypted);

        cipher.init(Cipher.MODE_DECRYPT, AID, (short) 0, (short) AID.length, NAF_ID, (short) 0, (short) NAF_ID.length);
        assertArrayEquals(MESSAGE, run(cipher, encrypted));
    }

    @Test
    void keyAgreementBytesGiveHmacSha256OfTheNAFKey() throws Exception
    {
        byte[] keyAgr = "key agreement".getBytes();
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(NAF_KEY, "HmacSHA256"));
        byte[] expected = aesCbc(hmac.doFinal(keyAgr), MESSAGE);

        GBAUCipher cipher = GBAUCipher.getInstance(Cipher.CIPHER_AES_CBC, Cipher.PAD_NOPAD, false);
        // 256 bits keeps all 32 bytes of the HMAC-SHA-256 output, so AES runs with a 256-bit key.
        cipher.init(Cipher.MODE_ENCRYPT, AID, (short) 0, (short) AID.length, NAF_ID, (short) 0, (short) NAF_ID.length, keyAgr, (short) 0, (short) keyAgr.length, (short) 256);
        assertArrayEquals(expected, run(cipher, MESSAGE));
    }

    @Test
    void oneShotHandsOnToItsEngine() throws Exception
    {
        GBAUCipher.OneShot oneShot = GBAUCipher.OneShot.open(Cipher.CIPHER_AES_CBC, Cipher.PAD_NOPAD);
        assertEquals(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, oneShot.getAlgorithm());
        assertEquals(Cipher.CIPHER_AES_CBC, oneShot.getCipherAlgorithm());
        assertEquals(Cipher.PAD_NOPAD, oneShot.getPaddingAlgorithm());
        oneShot.init(Cipher.MODE_ENCRYPT, AID, (short) 0, (short) AID.length, NAF_ID, (short) 0, (short) NAF_ID.length);
        // The test expects OneShot to refuse update with ILLEGAL_USE, leaving doFinal as the only
        // way through.
        assertReason(CryptoException.ILLEGAL_USE, () -> oneShot.update(MESSAGE, (short) 0, (short) 16, new byte[16], (short) 0));
        assertArrayEquals(aesCbc(Arrays.copyOf(NAF_KEY, 16), MESSAGE), run(oneShot, MESSAGE));
        oneShot.close();
        assertEquals(0, oneShot.getAlgorithm());
    }

    @Test
    void initRefusals()
    {
        GBAUCipher cipher = GBAUCipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, false);
        byte[] other = "other.example.com".getBytes();
        Executable initOther = () -> cipher.init(Cipher.MODE_ENCRYPT, AID, (short) 0, (short) AID.length, other, (short) 0, (short) other.length);
        // The steps run in this order because each USIM call below sets up a state in which init
        // fails earlier, with a different reason that the test expects.
        assertReason(GBAUException.GBA_U_INCORRECT_NAF_ID, initOther);
        USIM.bootstrap(AID);
        assertReason(GBAUException.GBA_U_NAF_DERIVATION_NOT_DONE, initOther);
        USIM.addApplication(AID);
        assertReason(GBAUException.GBA_U_BOOTSTRAP_NOT_DONE, initOther);
        // Offset 1 and length 6 pass a cut-down AID, which the test expects to be refused as
        // INCORRECT_ADF_AID.
        assertReason(GBAUException.GBA_U_INCORRECT_ADF_AID, () -> cipher.init(Cipher.MODE_ENCRYPT, AID, (short) 1, (short) 6, NAF_ID, (short) 0, (short) NAF_ID.length));

        deriveNAFKey();
        // 512 bits asks for 64 bytes, and the test expects GBAUKey.get to find the NAF key shorter
        // than that and throw ILLEGAL_VALUE.
        assertReason(CryptoException.ILLEGAL_VALUE, () -> cipher.init(Cipher.MODE_ENCRYPT, AID, (short) 0, (short) AID.length, NAF_ID, (short) 0, (short) NAF_ID.length, (short) 512));
        // No row of the ALGORITHMS table in GBAUCipherEngine holds CIPHER_RSA, so the lookup
        // fails.
        assertReason(CryptoException.NO_SUCH_ALGORITHM, () -> GBAUCipher.getInstance(Cipher.CIPHER_RSA, Cipher.PAD_NOPAD, false));
    }
}
