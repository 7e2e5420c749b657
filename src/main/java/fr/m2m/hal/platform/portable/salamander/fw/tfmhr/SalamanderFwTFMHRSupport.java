/*
 * Salamander TFM support variant that turns on HR specialization by calling the
 * SalamanderFwTFMSupport constructor with its final flag set to true, forwarding every other
 * argument unchanged.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfmhr;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.SalamanderFwTFMSupport;

import java.io.File;

public class SalamanderFwTFMHRSupport extends SalamanderFwTFMSupport
{

	/**
	 * @implNote This implementation have support HR Specialization
	 */
	public SalamanderFwTFMHRSupport (File fwFile, ISettingsAjuster sAjuster,
	                                 IDataProvider dataProvider, IPlatformProperties iPlatformProperties,
	                                 boolean emulationMode, IHardwareEpromManager epromManager)
	{
		// The literal true is the only value this subclass adds; the parent constructor decides
		// what the HR flag changes.
		super(fwFile, sAjuster, dataProvider, iPlatformProperties, emulationMode, epromManager, true);
	}

}
