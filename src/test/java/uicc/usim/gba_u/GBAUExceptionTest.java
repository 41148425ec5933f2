/*
 * Checks that GBAUException.throwIt raises a GBAUException whose getReason returns the reason that
 * was passed in.
 */
package uicc.usim.gba_u;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class GBAUExceptionTest
{
    @Test
    void throwItRaisesTheReasonGiven()
    {
        GBAUException e = assertThrows(GBAUException.class, () -> GBAUException.throwIt(GBAUException.GBA_U_INCORRECT_NAF_ID));
        assertEquals(GBAUException.GBA_U_INCORRECT_NAF_ID, e.getReason());
    }
}
