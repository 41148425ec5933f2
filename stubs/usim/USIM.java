/*
 * Stand-in for the card's USIM applications: the device that runs GBA_U bootstrapping and NAF
 * derivation when the terminal asks it to is not rebuilt here. This class only keeps, for each
 * application (by ADF AID), whether a bootstrap was done and the NAF key of each NAF ID derived
 * since, so that the GBA_U API can find its keys.
 */
package usim;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import uicc.usim.gba_u.GBAUException;

/**
 * Stand-in for the USIM applications of the card and their GBA_U state
 */
public final class USIM
{
    /**
     * NAF keys by NAF ID, for each application by ADF AID; null while the application has not been
     * bootstrapped
     */
    private static final Map<ByteBuffer, Map<ByteBuffer, byte[]>> APPLICATIONS = new HashMap<>();

    /**
     * No instances: the card has one set of applications
     */
    private USIM()
    {
    }

    /**
     * Adds an application, or resets one, to the state before any bootstrap
     * 
     * @param adfAID
     *            the ADF AID of the application
     */
    public static void addApplication(byte[] adfAID)
    {
        APPLICATIONS.put(ByteBuffer.wrap(adfAID.clone()), null);
    }

    /**
     * Runs a bootstrap for an application: the NAF keys of the last bootstrap are dropped
     * 
     * @param adfAID
     *            the ADF AID of the application
     */
    public static void bootstrap(byte[] adfAID)
    {
        APPLICATIONS.replace(ByteBuffer.wrap(adfAID), new HashMap<>());
    }

    /**
     * Stores the key that a NAF derivation leaves for a NAF ID in a bootstrapped application
     * 
     * @param adfAID
     *            the ADF AID of the application
     * @param nafID
     *            the NAF ID
     * @param key
     *            the NAF key
     */
    public static void putNAFKey(byte[] adfAID, byte[] nafID, byte[] key)
    {
        APPLICATIONS.get(ByteBuffer.wrap(adfAID)).put(ByteBuffer.wrap(nafID.clone()), key.clone());
    }

    /**
     * Returns a copy of the NAF key that an application holds for a NAF ID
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
     * @return the NAF key
     * @throws GBAUException
     *             with the reason GBA_U_INCORRECT_ADF_AID, GBA_U_BOOTSTRAP_NOT_DONE,
     *             GBA_U_NAF_DERIVATION_NOT_DONE or GBA_U_INCORRECT_NAF_ID
     */
    public static byte[] getNAFKey(byte[] adfAID, short adfAIDOff, short adfAIDLen, byte[] nafID, short nafIDOff, short nafIDLen) throws GBAUException
    {
        ByteBuffer application = ByteBuffer.wrap(adfAID, adfAIDOff, adfAIDLen);
        if (!APPLICATIONS.containsKey(application))
        {
            GBAUException.throwIt(GBAUException.GBA_U_INCORRECT_ADF_AID);
        }
        Map<ByteBuffer, byte[]> nafKeys = APPLICATIONS.get(application);
        if (nafKeys == null)
        {
            GBAUException.throwIt(GBAUException.GBA_U_BOOTSTRAP_NOT_DONE);
        }
        if (nafKeys.isEmpty())
        {
            GBAUException.throwIt(GBAUException.GBA_U_NAF_DERIVATION_NOT_DONE);
        }
        byte[] key = nafKeys.get(ByteBuffer.wrap(nafID, nafIDOff, nafIDLen));
        if (key == null)
        {
            GBAUException.throwIt(GBAUException.GBA_U_INCORRECT_NAF_ID);
        }
        return (key.clone());
    }
}
