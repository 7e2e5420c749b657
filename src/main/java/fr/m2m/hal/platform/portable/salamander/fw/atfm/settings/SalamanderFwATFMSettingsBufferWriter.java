/*
 * Writes Salamander ATFM settings onto the Gekko 128-channel PA buffer layout and adds a
 * 128-channel mux mask. Each channel that is switched on is recorded in a per-salvo 64-bit mask
 * for the summing stage. It is also set in one of four 32-bit mux words, which are checked so that
 * a position is never active in both 64-channel halves. resetMuxConstraint must be called before
 * any channel is set.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

public class SalamanderFwATFMSettingsBufferWriter extends GekkoGenericFwATFMSettingsBufferWriter {

	/**
	 * Channel indices are folded modulo this value for the summing mask, so channels 5 and 69
	 * share bit 5.
	 */
	private final int RECEPTION_APERTURE_MAX = 64;

	/**
	 * One 64-bit accumulated mask per salvo; it stays null until resetMuxConstraint, so a set call
	 * before that fails.
	 */
	private long sum_active_ch[];


	public SalamanderFwATFMSettingsBufferWriter(IBufferMapperSupport mapper) {
		super(mapper, Tools.EPAType.PA_128);
	}

	public void resetMuxConstraint(int countOfSalvos) {
		sum_active_ch = new long[countOfSalvos];
	}

	/**
	 * Example: setBit(0b0100, 0, true) gives 0b0101, and setBit(0b0101, 2, false) gives 0b0001.
	 */
	private static int setBit(int val, int index, boolean b) {
		if(b) {
			return val | (0x01 << index);
		} else {
			return val & ~(0x01 << index);
		}
	}

	/**
	 * Reads all four words so the combined check sees the new bit, but writes back only the one
	 * word that changed.
	 */
	private void set_dynamicParam_pg_mux_ch(int salvoIndex, int ptIndex, boolean active) {
		int pg_mux_ch_lsb, pg_mux_ch_msb, pg_mux_ch_lsb1, pg_mux_ch_msb1;
		pg_mux_ch_lsb  = getBufferMapper().getSignedParam("pg_mux_ch_lsb",  salvoIndex);
		pg_mux_ch_msb  = getBufferMapper().getSignedParam("pg_mux_ch_msb",  salvoIndex);
		pg_mux_ch_lsb1 = getBufferMapper().getSignedParam("pg_mux_ch_lsb1", salvoIndex);
		pg_mux_ch_msb1 = getBufferMapper().getSignedParam("pg_mux_ch_msb1", salvoIndex);
		String setterName = null;
		int newVal;

		// Index 70 falls in the third band, so it sets bit 70 - 64 = 6 of pg_mux_ch_lsb1.
		if(ptIndex < 32) {
			setterName = "pg_mux_ch_lsb";
			pg_mux_ch_lsb = setBit(pg_mux_ch_lsb, ptIndex - 0*32, active); newVal = pg_mux_ch_lsb;
		} else if(ptIndex < 64) {
			setterName = "pg_mux_ch_msb";
			pg_mux_ch_msb = setBit(pg_mux_ch_msb, ptIndex - 1*32, active); newVal = pg_mux_ch_msb;
		} else if(ptIndex < 96) {
			setterName = "pg_mux_ch_lsb1";
			pg_mux_ch_lsb1 = setBit(pg_mux_ch_lsb1, ptIndex - 2*32, active); newVal = pg_mux_ch_lsb1;
		} else if(ptIndex < 128) {
			setterName = "pg_mux_ch_msb1";
			pg_mux_ch_msb1 = setBit(pg_mux_ch_msb1, ptIndex - 3*32, active); newVal = pg_mux_ch_msb1;
		} else {
			throw new HALInvalidValueException("pg_mux_ch.channelIdx", ptIndex);
		}

		// The check runs before the write, so a conflicting bit is never stored in the buffer.
		checkMuxConfiguration(pg_mux_ch_lsb, pg_mux_ch_msb, pg_mux_ch_lsb1, pg_mux_ch_msb1);
		getBufferMapper().setSignedValue(setterName, salvoIndex, newVal);
	}

	// A mux position may not be active in both the 1..64 and the 65..128 halves at once
	private void checkMuxConfiguration(int pg_mux_ch_lsb, int pg_mux_ch_msb, int pg_mux_ch_lsb1, int pg_mux_ch_msb1) {
		// lsb is compared bitwise with lsb1 and msb with msb1; channels 5 and 69 both active give
		// bit 5 in both words and throw.
		boolean isActive65to128 = (pg_mux_ch_lsb & pg_mux_ch_lsb1) != 0 || (pg_mux_ch_msb & pg_mux_ch_msb1) != 0;
		if(isActive65to128) {
			throw new HALInvalidMuxValueException(String.format("Mux configuration invalid! (1to64 MSB=0x%08x LSB=0x%08x ; 65to128 MSB=0x%08x LSB=0x%08x)", pg_mux_ch_lsb, pg_mux_ch_msb, pg_mux_ch_lsb1, pg_mux_ch_msb1));
		}
	}

	@Override
	public void set_dynamicParam_sum_active_ch(int salvoIndex, int ptIndex, boolean active) {
		// Channel 70 maps to bit 70 % 64 = 6.
		final long bit = 0x01L << (ptIndex%RECEPTION_APERTURE_MAX);
		// Bits are only ever added here, so once a folded position is active in a salvo, later
		// inactive calls still pass true to the superclass.
		if(active) sum_active_ch[salvoIndex] = sum_active_ch[salvoIndex] | bit;
		super.set_dynamicParam_sum_active_ch(salvoIndex, ptIndex%RECEPTION_APERTURE_MAX, (sum_active_ch[salvoIndex] & bit)!=0);

		// The mux bit uses the unfolded index and is cleared when active is false, unlike the
		// summing mask.
		set_dynamicParam_pg_mux_ch(salvoIndex, ptIndex, active);
	}
}
