/*
 * Reads an EEPROM block stored as text of newline-separated decimal shorts. read() fetches the
 * bytes through the data provider, and parseArray turns them into a short array. getData and
 * hasBeenRead then report the result of the last read.
 */
package fr.m2m.hal.platform.portable.generic.eeprom;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A simple Eeprom based on short stored in a NL ('\n') separated String representation. 
 */
public class EepromBlockShortNL extends AEepromBlock
{
    private short[] data;

    public boolean hasBeenRead()
    {
        return this.data != null && this.data.length > 0;
    }

    @Override
    public boolean read()
    {
        final ByteBuffer dataReadOnEeprom = ByteBuffer.allocateDirect(this.getBlockSize());

        final boolean status = this.getDataProvider().readEprom(this.getEepromId(), dataReadOnEeprom, this.getBlockAddress(),
                dataReadOnEeprom.capacity());

        // The buffer is parsed whatever status the provider returned, so data is replaced on every
        // call.
        this.data = EepromBlockShortNL.parseArray(dataReadOnEeprom);
        dataReadOnEeprom.clear();
        return status;
    }

    private static short[] parseArray(final ByteBuffer data)
    {
        data.rewind();
        final byte[] buf = new byte[data.capacity()];
        data.get(buf);

        // Bytes are decoded with the platform default charset over the whole capacity, so any
        // bytes after the last newline join the final token.
        final String str = new String(buf);
        final String[] tokens = str.split("\n");

        // parse string to short !!!
        short[] gainPA = new short[tokens.length];
        int i = 0;
        try
        {
            // Parsing stops at the first token Short.parseShort rejects, including out-of-range
            // numbers. For example, "12\n-3\nx" stops at i=2 and the array is cut to {12, -3}.
            for (; i < gainPA.length; ++i)
            {
                gainPA[i] = Short.parseShort(tokens[i]);
            }
        }
        catch (final NumberFormatException e)
        {
            // stop at the first non numeric token
        }
        // cut array !
        gainPA = (gainPA.length != i ? Arrays.copyOf(gainPA, i) : gainPA);

        return gainPA;
    }

    public short[] getData()
    {
        return this.data;
    }

    public EepromBlockShortNL(final IDataProvider dataProvider, final int eepromId, final int blockAddress,
            final int blockSize)
    {
        super(dataProvider, eepromId, blockAddress, blockSize);
    }
}
