package uicc.usim.gba_u;

import javacard.framework.CardRuntimeException;

/**
 * CardRuntimeException class used to throw on exceptional conditions
 */
public class GBAUException extends CardRuntimeException
{
    /**
     * GBA_U Bootstrap not done exception
     */
    public static final short GBA_U_BOOTSTRAP_NOT_DONE = (short) 1;

    /**
     * GBA_U NAF Derivation not done exception
     */
    public static final short GBA_U_NAF_DERIVATION_NOT_DONE = (short) 2;

    /**
     * GBA_U Unallowed Access exception
     */
    public static final short GBA_U_UNALLOWED_ACCESS = (short) 3;

    /**
     * GBA_U Incorrect NAF ID exception
     */
    public static final short GBA_U_INCORRECT_NAF_ID = (short) 4;

    /**
     * GBA_U Incorrect ADF AID exception
     */
    public static final short GBA_U_INCORRECT_ADF_AID = (short) 5;

    /**
     * Constructor of GBAUException with an error code as the reason
     * 
     * @param reason
     *            a short value indicating the exception
     */
    public GBAUException(short reason)
    {
        // CardRuntimeException stores the reason, and callers read it back with getReason(). The
        // codes defined in this class run from 1 to 5, but this constructor does not check the
        // value against them.
        super(reason);
    }

    /**
     * Throws an instance of this class with the specified reason code.
     * <p>
     * The object rubric is GBAUException.throwIt().
     * 
     * @param reason
     *            a short value indicating the exception
     */
    public static void throwIt(short reason) throws GBAUException
    {
        throw new GBAUException(reason);
    }
}
