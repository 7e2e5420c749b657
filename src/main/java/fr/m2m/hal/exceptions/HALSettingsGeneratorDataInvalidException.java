/*
 * Unchecked runtime exception that carries only the message passed to its constructor.
 */
package fr.m2m.hal.exceptions;

public class HALSettingsGeneratorDataInvalidException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HALSettingsGeneratorDataInvalidException(final String message)
    {
        super(message);
    }
}
