package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.nio.ByteBuffer;

/**
 * Named parameters of a settings buffer. Each parameter has one instance per index of its group.
 * An unknown name or an index out of range throws HALInvalidValueException.
 */
public interface IBufferMapper
{
    void setUnsignedValue(String paramName, int index, int value);

    int getUnsignedParam(String paramName, int index);

    void setSignedValue(String paramName, int index, int value);

    int getSignedParam(String paramName, int index);

    /**
     * @return Math.round(value / step).
     */
    int round(double value, double step);

    /**
     * @return the instance count of the parameter, 0 for an unknown name.
     */
    int countParam(String paramName);

    ByteBuffer getBuffer();

    /**
     * Writes every parameter's default value back.
     */
    void reset();
}
