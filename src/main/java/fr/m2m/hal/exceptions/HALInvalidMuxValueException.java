/*
 * Unchecked runtime exception that carries only the message it is given.
 */
package fr.m2m.hal.exceptions;

public class HALInvalidMuxValueException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HALInvalidMuxValueException(final String message)
    {
        super(message);
    }
}
