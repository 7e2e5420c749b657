/*
 * Extends the Gekko standard buffer writer for a 64-channel PA layout in which channels share 16
 * reception entries through a multiplexer. Each receive channel toggles a bit in a 64-bit
 * pg_mux_ch mask split into two 32-bit params. The mask is checked so that no two enabled channels
 * fall on the same position modulo 16. Per-timeslot summed-channel and reception-delay state is
 * folded modulo 16. resetMuxConstraint must be called before the dynamic setters, because both
 * state arrays start null and would throw NullPointerException.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

public class MantisFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {

    private final int RECEPTION_APERTURE_MAX = 16;
    private final int pg_mux_ch_lsb_sizeInBit;
    private final int pg_mux_ch_msb_sizeInBit;

    private int[] sum_active_ch;
    private double[][] st_reception_delay_ch;

    public MantisFwStandardSettingsBufferWriter(IBufferMapperSupport support) {
        super(support, Tools.EPAType.PA_64);

        pg_mux_ch_lsb_sizeInBit = support.getParamSizeInBit("pg_mux_ch_lsb");
        pg_mux_ch_msb_sizeInBit = support.getParamSizeInBit("pg_mux_ch_msb");
        // The lsb/msb split at 32 and the four 16-bit groups in checkMuxConfiguration only cover
        // all 64 channels if both params are exactly 32 bits wide.
        if(pg_mux_ch_lsb_sizeInBit != 32 || pg_mux_ch_msb_sizeInBit != 32) {
            throw new HALInternalException("pg_mux_ch lsb and msb must be stored on 32 bits each !");
        }
    }

    public void resetMuxConstraint(int totalTimeslot) {
        sum_active_ch = new int[totalTimeslot];
        st_reception_delay_ch = new double[totalTimeslot][RECEPTION_APERTURE_MAX];
    }

    public void set_staticParam_conv_er_switch(boolean er_switch_hv_enabled) {
        // The stored flag is the inverse of the argument: enabled writes false.
        getBufferMapperSupport().setBoolean("conv_er_switch", 0, !er_switch_hv_enabled);
    }

    private void set_dynamicParam_pg_mux_ch(int timeslotIdx, int channelIdx, boolean enabled) {
        // Channels 0-31 go to the lsb param; channels 32-63 go to msb after subtracting 32, and 64
        // or above throws.
        boolean isLsb = channelIdx < pg_mux_ch_lsb_sizeInBit;
        if(!isLsb) {
            channelIdx -= pg_mux_ch_lsb_sizeInBit;
            if (channelIdx >= pg_mux_ch_msb_sizeInBit) {
                throw new HALInvalidValueException("pg_mux_ch.channelIdx", channelIdx);
            }
        }

        int lsbValue = getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb", timeslotIdx);
        int msbValue = getBufferMapperSupport().getSignedParam("pg_mux_ch_msb", timeslotIdx);
        int value = isLsb ? lsbValue : msbValue;

        if(enabled) {
            // Setting bit 31 makes the stored signed value negative.
            value |= 1 << channelIdx;
        } else {
            value &= ~(1 << channelIdx);
        }
        if(isLsb) {
            lsbValue = value;
        } else {
            msbValue = value;
        }

        // The check runs on the candidate values before anything is written, so a rejected change
        // leaves both params unchanged.
        checkMuxConfiguration(lsbValue, msbValue);

        getBufferMapperSupport().setSignedValue(isLsb ? "pg_mux_ch_lsb" : "pg_mux_ch_msb", timeslotIdx, value);
    }

    private void checkMuxConfiguration(int lsb, int msb) {
        // The 64 bits are cut into four 16-bit groups, and any bit set in two groups is a
        // conflict; channels 5 and 21 both enabled give lsb 0x00200020, where lsb_low and lsb_high
        // share bit 5, so it throws.
        int lsb_low  = (lsb & 0x0000FFFF) >> 0;
        int lsb_high = (lsb & 0xFFFF0000) >> 16;
        int msb_low  = (msb & 0x0000FFFF) >> 0;
        int msb_high = (msb & 0xFFFF0000) >> 16;
        if ((lsb_low & lsb_high) != 0 ||
                (lsb_low & msb_low) != 0 ||
                (lsb_low & msb_high) != 0 ||
                (lsb_high & msb_low) != 0 ||
                (lsb_high & msb_high) != 0 ||
                (msb_low & msb_high) != 0) {
            throw new HALInvalidMuxValueException(String.format("Mux configuration invalid! (MSB=0x%08x LSB=0x%08x)", msb, lsb));
        }
    }

    @Override
    public void set_dynamicParam_sum_active_ch(int timeslotIdx, int channelIdx, boolean enabled) {
        // Operator precedence makes this 1 << (channelIdx % 16); channel 21 gives bit 5.
        int mask = 1 << channelIdx % RECEPTION_APERTURE_MAX;
        if(enabled) {
            // Bits are never cleared, so the parent receives true for an entry if any channel
            // folded onto it was enabled earlier in the same timeslot.
            sum_active_ch[timeslotIdx] |= mask;
        }

        super.set_dynamicParam_sum_active_ch(timeslotIdx, channelIdx % RECEPTION_APERTURE_MAX, (sum_active_ch[timeslotIdx] & mask) != 0);

        // The mux bit uses the unfolded channel index, so the 64-channel conflict check sees the
        // real channel.
        set_dynamicParam_pg_mux_ch(timeslotIdx, channelIdx, enabled);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(int timeslotIdx, int channelIdx, double value, double ut_to_os_coeff) {
        channelIdx = channelIdx % RECEPTION_APERTURE_MAX;
        if(value > 0) {
            // A second positive delay on the same folded entry in one timeslot throws. A zero or
            // negative value records nothing and resends the stored delay; for example, delay 0 on
            // channel 21 after 3.2 on channel 5 writes 3.2 to entry 5.
            if(st_reception_delay_ch[timeslotIdx][channelIdx] > 0) {
                throw new HALSettingsGeneratorDataInvalidException("Reception delay laws does not respect mux constraints.");
            }
            st_reception_delay_ch[timeslotIdx][channelIdx] = value;
        }
        super.set_dynamicParam_st_reception_delay_ch(timeslotIdx, channelIdx, st_reception_delay_ch[timeslotIdx][channelIdx], ut_to_os_coeff);
    }

    public void set_staticParam_pg_rx_override(boolean alwaysRxModeEnabled) {
        getBufferMapperSupport().setBoolean("pg_rx_override", 0, alwaysRxModeEnabled);
    }

}
