/*
 * Unchecked exception for a rejected value; the two-argument form builds "Invalid value for
 * frameId: 7" from its name and value.
 */
package fr.m2m.hal.exceptions;

public class HALInvalidValueException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HALInvalidValueException(final String message)
    {
        super(message);
    }

    public HALInvalidValueException(final String name, final Object value)
    {
        super("Invalid value for " + name + ": " + value);
    }
}
