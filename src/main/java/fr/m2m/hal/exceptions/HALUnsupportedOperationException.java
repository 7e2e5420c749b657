/*
 * Unchecked, with no message or cause; IFwTools documents it for non-TFM firmware.
 */
package fr.m2m.hal.exceptions;

public class HALUnsupportedOperationException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HALUnsupportedOperationException()
    {
        super();
    }
}
