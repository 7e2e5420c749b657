/*
 * Static helpers over generic settings data; the private constructor prevents instances.
 */
package fr.m2m.tools;

import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class SettingsGeneratorDataTools
{
    private SettingsGeneratorDataTools()
    {
    }

    /**
     * Sum of the timeslot counts of every salvo, 0 without salvoes.
     */
    public static int totalTimeslotCount(final IFullSettingsDataGeneric data)
    {
        int count = 0;
        // A null salvo list yields 0 instead of an exception; an empty list also yields 0.
        if (data.getSalvoes() != null)
        {
            for (final ISalvoBase salvo : data.getSalvoes())
            {
                // Counts add up across salvoes, e.g. salvoes with 3 and 5 timeslots give 8.
                count += salvo.getTimeslotCount();
            }
        }
        return count;
    }
}
