/*
 * Delegating salvo whose getters forward to the wrapped salvo, so an anonymous subclass can change
 * only a few values. The TFM generator uses it this way to change the timeslot count and timeslot
 * lookup while keeping everything else. Getters from the base salvo work on any wrapped salvo. The
 * TFM-only getters first cast the wrapped salvo through tfm().
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.overwritter;

import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;

import java.util.List;

/**
 * A salvo that delegates every getter to another one; subclasses override what they change. The
 * TFM getters need a TFM salvo behind.
 */
public class SalvoOverwritter implements ISalvoTFM {

    /**
     * Protected so that subclasses overriding a getter can still reach the original value, for
     * example the undecimated timeslot count.
     */
    protected final ISalvoBase salvo;

    public SalvoOverwritter(ISalvoBase salvo) {
        this.salvo = salvo;
    }

    /**
     * The cast runs on each call and throws ClassCastException when the wrapped salvo is not an
     * ISalvoTFM, so a plain salvo may only be asked for its base getters.
     */
    private ISalvoTFM tfm() {
        return (ISalvoTFM) this.salvo;
    }

    @Override public ITransducerEmission getTransducerEmission() { return this.salvo.getTransducerEmission(); }
    @Override public ITransducerBase getTransducerReception() { return this.salvo.getTransducerReception(); }
    /**
     * A subclass that changes this count should also override getTimeslot so that indices
     * 0..count-1 still map to real timeslots.
     */
    @Override public int getTimeslotCount() { return this.salvo.getTimeslotCount(); }
    @Override public ITimeslotBase getTimeslot(int index) { return this.salvo.getTimeslot(index); }
    @Override public ETfmEnvelopeMode getEnvelopeMode() { return tfm().getEnvelopeMode(); }
    @Override public float[] getEnvelopeFilterCoef() { return tfm().getEnvelopeFilterCoef(); }
    @Override public int getPixelXCount() { return tfm().getPixelXCount(); }
    @Override public int getPixelYCount() { return tfm().getPixelYCount(); }
    @Override public int getTofXCount() { return tfm().getTofXCount(); }
    @Override public int getTofYCount() { return tfm().getTofYCount(); }
    @Override public int getTCGFirstColumn() { return tfm().getTCGFirstColumn(); }
    @Override public List<ITCGCurve> getTCGCurves() { return tfm().getTCGCurves(); }
    @Override public double getDt() { return tfm().getDt(); }
    @Override public double getFirstNumericGainOnSum() { return tfm().getFirstNumericGainOnSum(); }
    @Override public double getSecondNumericGainOnSum() { return tfm().getSecondNumericGainOnSum(); }
    @Override public boolean isBoostEnabled() { return tfm().isBoostEnabled(); }
    @Override public boolean isEchoDynXEnabled() { return tfm().isEchoDynXEnabled(); }
    @Override public boolean isEchoDynZEnabled() { return tfm().isEchoDynZEnabled(); }
    @Override public boolean isPixelDataEnabled() { return tfm().isPixelDataEnabled(); }
    @Override public int getEmissionDecimator() { return tfm().getEmissionDecimator(); }
}
