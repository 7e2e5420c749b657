/*
 * Properties subclass whose getters take an enum constant, use its name as the key and trim the
 * value before parsing; a missing key raises IllegalArgumentException naming the key.
 */
package fr.m2m.capture.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Properties read through enum constants: each constant's name is the key. A missing key throws.
 */
public class PropertiesHelper extends Properties
{
    private static final long serialVersionUID = 1L;

    public static enum NumericFormat
    {
        DECIMAL,
        HEXADECIMAL
    }

    public int getInt(final Enum<?> key)
    {
        return this.getInt(key, NumericFormat.DECIMAL);
    }

    /**
     * A hexadecimal value may start with 0x and may use all 32 bits.
     */
    public int getInt(final Enum<?> key, final NumericFormat format)
    {
        final String value = this.getValue(key);
        if (format == NumericFormat.HEXADECIMAL)
        {
            // Parsed as a long and then narrowed, so FFFFFFFF gives -1, where Integer.parseInt
            // with radix 16 would throw.
            final String digits = value.startsWith("0x") || value.startsWith("0X") ? value.substring(2) : value;
            return (int) Long.parseLong(digits, 16);
        }
        // Decimal goes through Integer.parseInt, so a value above 2147483647 throws
        // NumberFormatException.
        return Integer.parseInt(value);
    }

    public double getDouble(final Enum<?> key)
    {
        return Double.parseDouble(this.getValue(key));
    }

    /**
     * Comma separated integers.
     */
    public List<Integer> getIntList(final Enum<?> key)
    {
        final List<Integer> result = new ArrayList<>();
        for (final String token : this.getValue(key).split(","))
        {
            // Each token is trimmed: "1, 2,3" gives [1, 2, 3], and an empty token throws
            // NumberFormatException.
            result.add(Integer.valueOf(token.trim()));
        }
        return result;
    }

    private String getValue(final Enum<?> key)
    {
        final String value = this.getProperty(key.name());
        if (value == null)
        {
            throw new IllegalArgumentException("Missing property \"" + key.name() + "\"");
        }
        return value.trim();
    }
}
