/*
 * Firmware properties contract: load reads the two files, and the getters report what it read.
 */
package fr.m2m.hal.fw.properties;

import java.io.File;

public interface IHALFirmwareProperties
{
    void load(File propertiesFile, File versionFile);

    int getFwVersion();

    int getFwTimestamp();

    int getFrameVersion();

    int getFrameSizeMax();

    double getPAPipeDelay();
}
