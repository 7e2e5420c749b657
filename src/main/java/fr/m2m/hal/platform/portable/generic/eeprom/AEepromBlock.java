/*
 * Base for one EEPROM block. It holds the data provider, EEPROM id, start address and byte size,
 * all fixed at construction. Subclasses implement read() to fetch and decode the block through
 * that provider.
 */
package fr.m2m.hal.platform.portable.generic.eeprom;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public abstract class AEepromBlock
{
    /**
     * Nothing in this class applies this value; the size passed to the constructor is the one
     * used.
     */
    public static final int DEFAULT_BLOCK_SIZE = 256;

    private final IDataProvider dataProvider;
    private final int eepromId;
    private final int blockAddress;
    private final int blockSize;

    public AEepromBlock(final IDataProvider dataProvider, final int eepromId, final int blockAddress,
            final int blockSize)
    {
        this.dataProvider = dataProvider;
        this.eepromId = eepromId;
        this.blockAddress = blockAddress;
        this.blockSize = blockSize;
    }

    public abstract boolean read();

    public IDataProvider getDataProvider()
    {
        return this.dataProvider;
    }

    public int getEepromId()
    {
        return this.eepromId;
    }

    public int getBlockAddress()
    {
        return this.blockAddress;
    }

    public int getBlockSize()
    {
        return this.blockSize;
    }
}
