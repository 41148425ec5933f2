import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javacard.security.MessageDigest;
import javacard.security.Signature;
import javacardx.crypto.Cipher;

import uicc.usim.gba_u.GBAUCipher;
import uicc.usim.gba_u.GBAUException;
import uicc.usim.gba_u.GBAUSignature;
import usim.USIM;

/**
 * The library's example: it plays the terminal on the USIM stand-in, then encrypts and MACs a
 * message with the NAF key as an applet would
 */
public final class GBAUExample
{
    /**
     * The ADF AID of the USIM application
     */
    private static final byte[] ADF_AID = HexFormat.of().parseHex("A0000000871002");

    /**
     * No instances
     */
    private GBAUExample()
    {
    }

    /**
     * Runs the example
     * 
     * @param args
     *            the message and the NAF ID, each optional
     */
    public static void main(String[] args)
    {
        byte[] message = ((args.length > 0) ? args[0] : "hello").getBytes(StandardCharsets.UTF_8);
        byte[] nafID = ((args.length > 1) ? args[1] : "naf.example.com").getBytes(StandardCharsets.UTF_8);
        byte[] nafKey = new byte[32];
        for (short i = 0; i < nafKey.length; i++)
        {
            nafKey[i] = (byte) i;
        }
        USIM.addApplication(ADF_AID);
        USIM.bootstrap(ADF_AID);
        USIM.putNAFKey(ADF_AID, "naf.example.com".getBytes(StandardCharsets.UTF_8), nafKey);
        try
        {
            show("", "HMAC-SM3", GBAUCipher.getInstance(Cipher.ALG_AES_CBC_ISO9797_M2, false), GBAUSignature.getInstance(GBAUSignature.ALG_HMAC_SM3, false), message, nafID);
            GBAUCipher.OneShot cipher = GBAUCipher.OneShot.open(Cipher.CIPHER_AES_CBC, Cipher.PAD_ISO9797_M2);
            GBAUSignature.OneShot signature = GBAUSignature.OneShot.open(MessageDigest.ALG_SHA_256, Signature.SIG_CIPHER_HMAC, Cipher.PAD_NULL);
            show("OneShot ", "HMAC-SHA-256", cipher, signature, message, nafID);
            cipher.close();
            signature.close();
        }
        catch (GBAUException e)
        {
            System.out.println("GBAUException reason: " + e.getReason());
        }
    }

    /**
     * Prints a message encrypted and decrypted, its MAC and whether that verifies
     * 
     * @param label
     *            what each line starts with
     * @param macName
     *            the name of the MAC
     * @param cipher
     *            the cipher
     * @param signature
     *            the signature
     * @param message
     *            the message
     * @param nafID
     *            the NAF ID
     */
    private static void show(String label, String macName, GBAUCipher cipher, GBAUSignature signature, byte[] message, byte[] nafID)
    {
        byte[] encrypted = new byte[message.length + 16];
        cipher.init(Cipher.MODE_ENCRYPT, ADF_AID, (short) 0, (short) ADF_AID.length, nafID, (short) 0, (short) nafID.length);
        short length = cipher.doFinal(message, (short) 0, (short) message.length, encrypted, (short) 0);
        System.out.println(label + "encrypted: " + HexFormat.of().formatHex(encrypted, 0, length));
        byte[] decrypted = new byte[length];
        cipher.init(Cipher.MODE_DECRYPT, ADF_AID, (short) 0, (short) ADF_AID.length, nafID, (short) 0, (short) nafID.length);
        length = cipher.doFinal(encrypted, (short) 0, length, decrypted, (short) 0);
        System.out.println(label + "decrypted: " + new String(decrypted, 0, length, StandardCharsets.UTF_8));

        byte[] mac = new byte[signature.getLength()];
        signature.init(Signature.MODE_SIGN, ADF_AID, (short) 0, (short) ADF_AID.length, nafID, (short) 0, (short) nafID.length);
        signature.sign(message, (short) 0, (short) message.length, mac, (short) 0);
        System.out.println(label + macName + ": " + HexFormat.of().formatHex(mac));
        signature.init(Signature.MODE_VERIFY, ADF_AID, (short) 0, (short) ADF_AID.length, nafID, (short) 0, (short) nafID.length);
        System.out.println(label + "verifies: " + signature.verify(message, (short) 0, (short) message.length, mac, (short) 0, (short) mac.length));
    }
}
