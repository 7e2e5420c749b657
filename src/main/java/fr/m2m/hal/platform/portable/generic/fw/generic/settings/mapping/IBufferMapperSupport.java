/*
 * Buffer mapper that also reports a parameter's bit width and writes booleans.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

public interface IBufferMapperSupport extends IBufferMapper
{
    int getParamSizeInBit(String paramName);

    void setBoolean(String paramName, int index, boolean value);
}
