/*
 * Builds a byte layout of firmware parameters from two mapping files, then reads and writes each
 * parameter instance as bits inside that layout. The constructor sizes the direct buffer from the
 * group counts and parameter lists and writes every default. Setters and getters locate a word
 * through Field.position and isolate its bits with Field.mask, leaving the word's other bits
 * untouched. Unknown names and out-of-range indexes throw HALInvalidValueException, except in
 * countParam, which answers 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings buffer laid out from groups.csv and settings.csv. Groups follow the groups.csv order,
 * instance after instance; within an instance each parameter of the group takes one 32-bit
 * little-endian word, its value at bits [offsetBits, offsetBits + nbBits).
 */
public class BufferMapperSupport implements IBufferMapperSupport {
    private final Map<String, Field> fields = new HashMap<>();
    private final ByteBuffer buffer;

    public BufferMapperSupport(File groupsFile, File settingsFile) {
        // The settings file gives each group's parameter entries, looked up by lower-case group
        // name.
        final MappingFileReader reader = new MappingFileReader(settingsFile.getPath());
        int sizeInBytes = 0;
        try (BufferedReader br = new BufferedReader(new FileReader(groupsFile))) {
            reader.initialize();
            br.readLine(); // header

            String line;
            while ((line = br.readLine()) != null) {
                // Each line is name;count. A line without a ';' or with a non-numeric count throws
                // an unchecked exception that is not wrapped.
                final String[] tokens = line.split(";");
                final int count = Integer.parseInt(tokens[1].trim());
                final List<MappingFileReader.SettingEntry> entries = reader.getEntries().get(tokens[0].trim().toLowerCase());
                // A group with no entries in the settings file takes no space in the buffer.
                if (entries == null) {
                    continue;
                }

                // Instance i of parameter j is word i * k + j of the group, k being its parameter count.
                final int stride = entries.size() * 4;
                for (int j = 0; j < entries.size(); j++) {
                    final MappingFileReader.SettingEntry entry = entries.get(j);
                    // Example: a group of 3 parameters with a count of 2, starting at byte 0, has
                    // a stride of 12; instance 1 of its second parameter sits at 0 + 1 * 4 + 1 *
                    // 12 = 16.
                    final Mapping mapping = new Mapping(entry.paramName, sizeInBytes + j * 4, entry.offsetBits, entry.nbBits);
                    // A parameter name met again in a later group replaces the earlier field,
                    // while the earlier group's bytes stay counted.
                    this.fields.put(entry.paramName, new Field(mapping, count, stride, entry.values));
                }
                sizeInBytes += count * stride;
            }
        } catch (IOException e) {
            throw new HALInternalException("Fail to read settings mapping: " + e.getMessage());
        }

        // Sent to native code: direct and little-endian.
        this.buffer = ByteBuffer.allocateDirect(sizeInBytes).order(ByteOrder.LITTLE_ENDIAN);
        // The direct buffer starts zeroed, so bits that belong to no field stay 0 after the
        // defaults are written.
        this.reset();
    }

    @Override
    public void setUnsignedValue(String paramName, int index, int value) {
        // The value is shifted and masked, so bits above nbBits are dropped; with 4 bits, both
        // 0x1F and -1 are stored as 0xF.
        this.write(this.field(paramName, index), index, value);
    }

    @Override
    public int getUnsignedParam(String paramName, int index) {
        final Field field = this.field(paramName, index);
        final int shift = field.mapping.offsetInBits;
        // Example: offset 4, 8 bits and word 0x00000AB0 give 0xAB.
        return (int) ((this.buffer.getInt(field.position(index)) & field.mask()) >>> shift);
    }

    @Override
    public void setSignedValue(String paramName, int index, int value) {
        this.write(this.field(paramName, index), index, value);
    }

    /**
     * The field is shifted to the top of the word, then back down arithmetically.
     */
    @Override
    public int getSignedParam(String paramName, int index) {
        final Field field = this.field(paramName, index);
        final int word = this.buffer.getInt(field.position(index));
        // Example: offset 4, 4 bits and word 0xF0; shifting left by 24 gives 0xF0000000, and
        // shifting right by 28 gives -1.
        return (word << (32 - field.mapping.offsetInBits - field.mapping.nbBits)) >> (32 - field.mapping.nbBits);
    }

    @Override
    public int round(double value, double step) {
        // Math.round rounds halves up: 2.5 with step 1 gives 3, and -2.5 gives -2.
        return (int) Math.round(value / step);
    }

    @Override
    public int countParam(String paramName) {
        final Field field = this.fields.get(paramName);
        return field == null ? 0 : field.count;
    }

    @Override
    public ByteBuffer getBuffer() {
        return this.buffer;
    }

    /**
     * Index i takes default i; past the last default, the last one repeats.
     */
    @Override
    public void reset() {
        for (Field field : this.fields.values()) {
            for (int i = 0; i < field.count; i++) {
                // Example: defaults {5, 7} on a count of 4 write 5, 7, 7, 7; an empty defaults
                // array throws.
                this.write(field, i, field.defaults[Math.min(i, field.defaults.length - 1)]);
            }
        }
    }

    @Override
    public int getParamSizeInBit(String paramName) {
        // Index 0 is checked, so a parameter with a count of 0 throws here.
        return this.field(paramName, 0).mapping.nbBits;
    }

    @Override
    public void setBoolean(String paramName, int index, boolean value) {
        this.write(this.field(paramName, index), index, value ? 1 : 0);
    }


    private Field field(String paramName, int index) {
        final Field field = this.fields.get(paramName);
        if (field == null) {
            throw new HALInvalidValueException("Unknown settings parameter <" + paramName + ">");
        }
        if (index < 0 || index >= field.count) {
            throw new HALInvalidValueException(paramName + ".index", index);
        }
        return field;
    }

    /**
     * Only the field's bits of the word change.
     */
    private void write(Field field, int index, int value) {
        final int position = field.position(index);
        final long mask = field.mask();
        final long word = this.buffer.getInt(position);
        this.buffer.putInt(position, (int) ((word & ~mask) | (((long) value << field.mapping.offsetInBits) & mask)));
    }

    private static class Field {
        private final Mapping mapping;
        private final int count;
        private final int stride;
        private final int[] defaults;

        private Field(Mapping mapping, int count, int stride, int[] defaults) {
            this.mapping = mapping;
            this.count = count;
            this.stride = stride;
            this.defaults = defaults;
        }

        private int position(int index) {
            return this.mapping.offsetInBytes + index * this.stride;
        }

        /**
         * Computed on a long so that a 32-bit field needs no special case.
         */
        private long mask() {
            // Example: 4 bits at offset 8 give 0xF00, and 32 bits at offset 0 give 0xFFFFFFFF
            // without overflowing.
            return ((1L << this.mapping.nbBits) - 1) << this.mapping.offsetInBits;
        }
    }
}
