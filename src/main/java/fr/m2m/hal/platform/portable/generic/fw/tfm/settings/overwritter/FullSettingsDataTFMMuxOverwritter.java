package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.overwritter.FullSettingsDataGenericOverwritter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.overwritter.SalvoOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;

/**
 * TFM settings as the device acquires them behind a reception multiplexer: a timeslot that
 * receives on more channels than the device receives at once is acquired once per multiplexer
 * pass, so it is reported once per pass.
 */
public class FullSettingsDataTFMMuxOverwritter extends FullSettingsDataGenericOverwritter {

    private final int muxReceptionMax;
    private final int receptionMax;

    /**
     * @param muxReceptionMax
     *            channels reached through the multiplexer.
     * @param receptionMax
     *            channels received at once.
     */
    public FullSettingsDataTFMMuxOverwritter(IFullSettingsDataGeneric data, int muxReceptionMax, int receptionMax) {
        super(data);
        this.muxReceptionMax = muxReceptionMax;
        this.receptionMax = receptionMax;
    }

    @Override
    protected ISalvoBase overwrite(ISalvoBase salvo) {
        final List<ITimeslotBase> timeslots = new ArrayList<>();
        for (int i = 0; i < salvo.getTimeslotCount(); i++) {
            ITimeslotBase timeslot = salvo.getTimeslot(i);
            int receptionCount = Math.min(timeslot.getReceptionActiveChannels().size(), this.muxReceptionMax);
            for (int pass = 0; pass < (receptionCount + this.receptionMax - 1) / this.receptionMax; pass++) {
                timeslots.add(timeslot);
            }
        }
        return new SalvoOverwritter(salvo) {
            @Override
            public int getTimeslotCount() {
                return timeslots.size();
            }

            @Override
            public ITimeslotBase getTimeslot(int index) {
                return timeslots.get(index);
            }
        };
    }
}
