/*
 * Unchecked, message only; thrown when a firmware properties file cannot be read.
 */
package fr.m2m.hal.exceptions;

public class HALInternalException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HALInternalException(final String message)
    {
        super(message);
    }
}
