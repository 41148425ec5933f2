/*
 * Builds the shared card state for the GBA_U tests. deriveNAFKey adds the application, bootstraps
 * it and stores one NAF key, in that order, because USIM.putNAFKey needs a bootstrapped
 * application. assertReason checks that a call throws CardRuntimeException with the given reason.
 */
package uicc.usim.gba_u;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javacard.framework.CardRuntimeException;

import org.junit.jupiter.api.function.Executable;

import usim.USIM;

/**
 * The card state that the tests share: one application with a NAF key for one NAF ID
 */
final class TestCard
{
    static final byte[] AID = { (byte) 0xA0, 0, 0, 0, (byte) 0x87, 0x10, 0x02 };
    static final byte[] NAF_ID = "naf.example.com".getBytes();
    static final byte[] NAF_KEY = new byte[32];
    static
    {
        for (int i = 0; i < NAF_KEY.length; i++)
        {
            // Gives 1, 8, 15 and so on; at i = 31 the value 218 wraps to -38 as a byte.
            NAF_KEY[i] = (byte) (i * 7 + 1);
        }
    }

    private TestCard()
    {
    }

    static void deriveNAFKey()
    {
        // Resets any earlier state of this application, so each call starts again from no
        // bootstrap.
        USIM.addApplication(AID);
        USIM.bootstrap(AID);
        USIM.putNAFKey(AID, NAF_ID, NAF_KEY);
    }

    static void assertReason(short reason, Executable call)
    {
        assertEquals(reason, assertThrows(CardRuntimeException.class, call).getReason());
    }
}
