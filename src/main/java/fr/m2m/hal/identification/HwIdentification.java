package fr.m2m.hal.identification;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Identification of the hardware the library runs on, read from /proc/cpuinfo. The system
 * property hal.cpuinfo names another file.
 */
public class HwIdentification
{
    private static final HwIdentification INSTANCE = new HwIdentification();

    private HwIdentification()
    {
    }

    public static HwIdentification get()
    {
        return INSTANCE;
    }

    /**
     * @return the value of the "CPU revision" line, or -1 when there is none.
     */
    public int getCPURevision()
    {
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("hal.cpuinfo", "/proc/cpuinfo"))))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                final int separator = line.indexOf(':');
                if (separator > 0 && line.substring(0, separator).trim().equals("CPU revision"))
                {
                    return Integer.decode(line.substring(separator + 1).trim());
                }
            }
        }
        catch (final IOException | NumberFormatException e)
        {
            // no readable revision
        }
        return -1;
    }
}
