/*
 * Wraps another settings object, passing the scalar getters straight through and replacing each
 * salvo with the result of the subclass's overwrite hook.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.overwritter;

import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings that delegate to other settings, each salvo passed through {@link #overwrite}. The
 * salvoes are overwritten once, on the first call to {@link #getSalvoes()}.
 */
public abstract class FullSettingsDataGenericOverwritter implements IFullSettingsDataGeneric {

    private final IFullSettingsDataGeneric data;
    /**
     * Null until the first getSalvoes call that finds a non-null source list; later changes to the
     * source list are not seen.
     */
    private List<ISalvoBase> salvoes;

    protected FullSettingsDataGenericOverwritter(IFullSettingsDataGeneric data) {
        this.data = data;
    }

    protected abstract ISalvoBase overwrite(ISalvoBase salvo);

    @Override
    public double getSamplingFrequency() {
        return this.data.getSamplingFrequency();
    }

    @Override
    public boolean isAlwaysRxModeEnabled() {
        return this.data.isAlwaysRxModeEnabled();
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        // If the source has no salvoes, this returns null and is rechecked on every call.
        if (this.salvoes == null && this.data.getSalvoes() != null) {
            this.salvoes = new ArrayList<>();
            for (ISalvoBase salvo : this.data.getSalvoes()) {
                // Overwrite runs once per salvo, in source order, so the list keeps the source
                // indices.
                this.salvoes.add(overwrite(salvo));
            }
        }
        return this.salvoes;
    }
}
