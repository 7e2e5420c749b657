/*
 * Rewrites salvoes for the Mantis standard firmware. A salvo whose emission transducer is phased
 * array is returned as it is. Any other salvo is wrapped so that its reception transducer reads as
 * its emission transducer.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.overwritter.FullSettingsDataGenericOverwritter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.overwritter.SalvoOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Mantis settings where each conventional (UT) salvo receives on its emission transducer: the E/R
 * switch routes the reception.
 */
public class MantisFwStandardDataGenericOverwritter extends FullSettingsDataGenericOverwritter {

    public MantisFwStandardDataGenericOverwritter(IFullSettingsDataGeneric data) {
        super(data);
    }

    @Override
    protected ISalvoBase overwrite(ISalvoBase salvo) {
        // Only the emission transducer is tested, so a phased-array emitter keeps whatever
        // reception transducer the salvo already had.
        if (salvo.getTransducerEmission().isPhasedArray()) {
            return salvo;
        }
        return new SalvoOverwritter(salvo) {
            @Override
            public ITransducerBase getTransducerReception() {
                // The wrapper asks the wrapped salvo on each call instead of copying the value.
                return this.salvo.getTransducerEmission();
            }
        };
    }
}
