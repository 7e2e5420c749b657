package fr.m2m.hal.platform.portable.generic.eeprom;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * A simple Eeprom based on short stored in raw byte stream of short values.
 * 
 * A CRC is added on the last 4 bytes of the stored data !<br/>
 * 1. Storage part
 * <ul>
 * <li>data : block = data + CRC32 (4 bytes)</li>
 * </ul>
 * 2. Read part
 * <ul>
 * <li>return data to array of short</li>
 * <li>extract real data region : find where unused data starts !!! (unused data = 0xFFFF)</li>
 * <li>check crc</li>
 * </ul>
 * 
 * @see #getData()
 * 
 */
public class EepromBlockShortRaw extends AEepromBlock
{
    private short[] data;
    private final File gainPAFile;

    /**
     * Has this EEPROM been already read ?
     * 
     * @return a boolean
     */
    public boolean hasBeenRead()
    {
        return (this.data != null && this.data.length > 0);
    }

    /**
     * Read eeprom data. The resulting data will be automatically parsed in order to check their integrity.
     * 
     * @return true if the action was ok or false otherwise.
     */
    @Override
    public boolean read()
    {
        // Only capacity / 2 shorts are copied below, so an odd last byte of the block is never
        // read.
        final ByteBuffer dataReadOnEeprom = ByteBuffer.allocateDirect(this.getBlockSize());
        // Native order applies to both the shorts and the stored CRC int, so a block written in
        // the other byte order fails the CRC check.
        dataReadOnEeprom.order(ByteOrder.nativeOrder());

        if (!this.getDataProvider().readEprom(this.getEepromId(), dataReadOnEeprom, this.getBlockAddress(),
                dataReadOnEeprom.capacity()))
        {
            // On provider failure data keeps its previous value, which is null before any
            // successful read.
            return false; // nothing to do...
        }

        final ShortBuffer shortView = dataReadOnEeprom.asShortBuffer();
        // copy data ...
        this.data = new short[dataReadOnEeprom.capacity() / 2]; // short = 2 bytes
        shortView.get(this.data);

        // find unused data ...
        int usageSize = 0;
        // Stops at the first 0xFFFF word and treats the rest as unused, so a stored value of -1
        // ends the data region early.
        for (usageSize = 0; (usageSize < this.data.length) && (this.data[usageSize] != (short) 0xFFFF); ++usageSize)
        {
            // nothing to do...
        }

        // find data size WITHOUT CRC
        // -> to compute crc we must exclude the CRC !!! so compute size until the latest data read part !
        int realBlocUsageSize = 0;
        if (usageSize >= this.data.length)
        {
            // special case: data occupy the entire eeprom block
            realBlocUsageSize = (this.data.length * 2);
            realBlocUsageSize -= 4; // remove 4 bytes of CRC (short -> bytes)
        }
        else
        {
            // E.g. usageSize 10 shorts = 20 bytes: bytes 16-19 hold the CRC and bytes 0-15 are
            // checked, so realBlocUsageSize is 16.
            realBlocUsageSize = (usageSize * 2);
            realBlocUsageSize -= 4; // remove 4 bytes of CRC (short -> bytes)
        }

        // if realBlocUsageSize <= 0 then it forces the same process as "crc error" !
        if (realBlocUsageSize > 0)
        {
            // verify block integrity -> verify its CRC !
            dataReadOnEeprom.rewind();
            // extract crc
            final int read_crc = dataReadOnEeprom.getInt(realBlocUsageSize);
            // limit buffer to the data part
            dataReadOnEeprom.limit(realBlocUsageSize);
            // compute crc from the data part of the block
            final CRC32 crc32 = new CRC32();
            // The absolute getInt above does not move position, so this covers bytes 0 up to the
            // limit only.
            crc32.update(dataReadOnEeprom);
            // CRC32 yields an unsigned 32-bit value in a long; the cast keeps its low 32 bits to
            // match the int read from the block.
            final int computed_crc = (int) crc32.getValue();

            dataReadOnEeprom.clear(); // after init data region !

            if (read_crc != computed_crc)
            {
                LogSettings.printLn(String.format("[EEPROM] Id=%d at adr=0x%08X is corrupted !", this.getEepromId(),
                        this.getBlockAddress()));
                LogSettings.printLn(String.format("[EEPROM] dataSize=%d (+crc); Crc read==0x%08X; Crc expected==0x%08X",
                        realBlocUsageSize, read_crc, computed_crc));
                // On mismatch the whole array is rebuilt from the file, and read() still returns
                // true.
                this.loadDefaultCalibrationValuesFromFile();
            }
            else
            {
                LogSettings.printLn(String.format("[EEPROM] Id=%d at adr=0x%08X is loaded (CRC=0x%08X)", this.getEepromId(),
                        this.getBlockAddress(), read_crc));
                // pad data: repeat the last short-data over the rest of the block (crc included)
                final short defaultValue = this.data[(realBlocUsageSize / 2) - 1];
                // With 16 data bytes, shorts 0-7 are kept and short 7 is copied from index 8 on,
                // overwriting the CRC words and the 0xFFFF tail.
                for (int k = (realBlocUsageSize / 2); k < this.data.length; ++k)
                {
                    this.data[k] = defaultValue;
                }
            }
        }
        else
        {
            this.loadDefaultCalibrationValuesFromFile();
        } // EndIf: crc error ! -> special processing

        // True whenever the provider read succeeded, whether the data came from the block or from
        // the file.
        return true;
    }

    /**
     * @return a short[]
     */
    public short[] getData()
    {
        return this.data;
    }

    /**
     * Build short Array from gainPA file and update internal data buffer !
     */
    private void loadDefaultCalibrationValuesFromFile()
    {
        // Starts as all 0xFFFF so lines not present in the file leave that value unless filled
        // below.
        this.data = new short[(this.getBlockSize() / 2)];

        // Only digits are matched, so a minus sign is not part of a value.
        final Pattern p = Pattern.compile("[0-9]*");
        Arrays.fill(this.data, (short) 0xFFFF);
        int idx = 0;

        try (Scanner s = new Scanner(new BufferedReader(new FileReader(this.gainPAFile))))
        {
            while (s.hasNextLine())
            {
                final String value = s.findInLine(p);

                // Each line must yield a short, and the file may hold no more than blockSize / 2
                // lines.
                this.data[idx] = Short.parseShort(value);

                // Skips the rest of the line so each line gives exactly one value.
                s.nextLine();
                ++idx;
            }
        }
        catch (final FileNotFoundException e)
        {
            // A missing file escapes read() as an unchecked exception instead of a false return.
            throw new RuntimeException(e);
        }

        // fill the last parts with latest data !
        if ((idx < this.data.length) && (idx > 0))
        {
            final short latestData = this.data[idx - 1];
            for (; idx < this.data.length; ++idx)
            {
                this.data[idx] = latestData;
            }
        } // end if: fill same data...
    }

    public EepromBlockShortRaw(final IDataProvider dataProvider, final int eepromId, final int blockAddress,
            final int blockSize, final File gainPAFile)
    {
        super(dataProvider, eepromId, blockAddress, blockSize);
        this.gainPAFile = gainPAFile;
    }
}
