/*
 * Immutable holder for one named parameter's location: a byte offset, a bit offset and a width in
 * bits. It exposes them as public final fields and as matching getters, and the constructor stores
 * its arguments unchecked.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

public class Mapping {
    public final String paramName;

    public final int offsetInBytes;
    public final byte offsetInBits;
    public final byte nbBits;

    public Mapping(String paramName, int offsetInBytes, byte offsetInBits, byte nbBits) {
        this.paramName = paramName;
        this.offsetInBytes = offsetInBytes;
        this.offsetInBits = offsetInBits;
        this.nbBits = nbBits;
    }

    public String getParamName() {
        return paramName;
    }

    public int getOffsetInBytes() {
        return offsetInBytes;
    }

    public byte getOffsetInBits() {
        return offsetInBits;
    }

    public byte getNbBits() {
        return nbBits;
    }
}
