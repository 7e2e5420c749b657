/*
 * Holds gain calibration tables read from EEPROM and applies them. read() loads the
 * conventional-gain table of each card in order, builds a linearizer for every table that reports
 * data, and then loads the PA table. linearizeConvAnalogicGain maps channels 0 and 1 to table 0
 * and channels 2 and 3 to table 1, then corrects the gain through that table's linearizer, or
 * passes it through when none exists yet. linearizePaAnalogicGain copies the PA table into a
 * setter. The constructor only sizes the arrays, so the table entries and gainPaTables must be
 * assigned before read, hasBeenRead, toString or linearizePaAnalogicGain dereference them.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.eeprom.EepromBlockShortNL;
import fr.m2m.hal.platform.portable.generic.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

public abstract class HardwareEpromManager implements IHardwareEpromManager
{
	/**
	 * One table per card, null until assigned; index i pairs with linearizers[i].
	 */
	public final EepromBlockShortNL[] gainConvTables;
	/**
	 * linearizers[i] stays null until read() finds data in table i.
	 */
	private final ConvAnalogicGainLinearizer[] linearizers;

	public EepromBlockShortRaw gainPaTables;

	// ==================================================================================

	public HardwareEpromManager(int numCards)
	{
		// numCards sizes both arrays; channels 2 and 3 use index 1 and so need numCards of at
		// least 2.
		this.gainConvTables = new EepromBlockShortNL[numCards];
		this.linearizers = new ConvAnalogicGainLinearizer[numCards];
	}

	// ==================================================================================
	// ANALOG GAIN LINEARIZER

	@Override
	public double[] linearizeConvAnalogicGain(int channel, double absAnalogGain, double[] linearizedAna)
	{
		// An invalid channel throws before any output is written.
		final int tableIdx = this.getTableIdx(channel);
		// Without a linearizer the gain comes back unchanged with 0 in the second slot, reusing
		// the caller's array when given one, which then needs at least two slots.
		if(this.linearizers[tableIdx] == null)
		{
			if(linearizedAna == null)
			{
				linearizedAna = new double[2];
			}

			linearizedAna[0] = absAnalogGain;
			linearizedAna[1] = 0;
		}
		else
		{
			linearizedAna = this.linearizers[tableIdx].getGainAnaLinerized(absAnalogGain, linearizedAna);
			LogSettings.printLn("ga ="+absAnalogGain+" lin="+linearizedAna[0]+" gn="+linearizedAna[1]);
		}
		return linearizedAna;
	}

	@Override
	public void linearizePaAnalogicGain(IChunkCalibrationPASetter setter)
	{
		int idx;
		// Each PA table entry goes to the same setter index.
		for(idx = 0 ; idx < this.gainPaTables.getData().length ; idx++)
			setter.set_staticParam_pa_gain_value(idx, this.gainPaTables.getData()[idx]);

		// remaining entries are padded with the last table value
		for(int maxIdx = setter.count_staticParam_pa_gain_values() ; idx < maxIdx ; idx++)
			setter.set_staticParam_pa_gain_value(idx, this.gainPaTables.getData()[this.gainPaTables.getData().length - 1]);
	}
	
	/**
	 * Channels 0 and 1 share table 0, channels 2 and 3 share table 1; any other value throws
	 * HALInternalException.
	 */
	private int getTableIdx(int channel)
	{
		int tableIdx;

		switch(channel)
		{
		case 0 :
		case 1 :
			tableIdx = 0;
			break;
		case 2 :
		case 3 :
			tableIdx = 1;
			break;
		default :
			throw new HALInternalException("Invalid conventional channel \""+channel+"\"");
		}
	
		return tableIdx;
	}

	// ==================================================================================
	// EPROM INTERFACE

	@Override
	public boolean read()
	{
		for(int i = 0 ; i < this.gainConvTables.length ; i++)
		{
			// Stops at the first failed table; linearizers built for earlier tables are kept.
			if(!this.gainConvTables[i].read())
				return false;
			if(this.gainConvTables[i].hasBeenRead())
				this.linearizers[i] = new ConvAnalogicGainLinearizer(this.gainConvTables[i].getData());
		}

		// The PA table is read last, so a conventional-table failure leaves it unread.
		if(!this.gainPaTables.read())
			return false;

		return true;
	}

	@Override
	public boolean hasBeenRead()
	{
		// True only when every conventional table and the PA table have been read.
		for(int i = 0 ; i < this.gainConvTables.length ; i++)
			if(!this.gainConvTables[i].hasBeenRead())
				return false;

		if(!this.gainPaTables.hasBeenRead())
			return false;
			
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("EPROM ER infos: ");
		for(int i=0 ; i<this.gainConvTables.length ; i++)
		{
			sb.append("gainUtCompensation #");sb.append(i);sb.append(" = {");
			// Tables with null data print as empty braces.
			if(this.gainConvTables[i].getData() != null)
				for(short gain : this.gainConvTables[i].getData()) {sb.append(" ");sb.append(gain);};
			sb.append(" }");
		}
		sb.append("gainPaCompensation #");sb.append(" = {");
		if(this.gainPaTables.getData() != null)
			for(short gain : this.gainPaTables.getData()) {sb.append(" ");sb.append(gain);};
		sb.append(" }");
			
		return sb.toString();
	}

	// ==================================================================================
	// Analog Gain Linearizer

	private class ConvAnalogicGainLinearizer
	{
		/**
		 * Entry value that marks the end of the usable part of a table.
		 */
		private final static int GAIN_TABLE_MAX = 800;

		private final short[] gainUtCompensationTable;
		private final int lastIndex;

		public ConvAnalogicGainLinearizer(short[] gainUtCompensationTable)
		{
			// last usable index is the one before the first GAIN_TABLE_MAX entry
			int lastUsableIndex = gainUtCompensationTable.length - 1;
			for(int i = 0 ; i < gainUtCompensationTable.length ; i++)
			{
				if(gainUtCompensationTable[i] == ConvAnalogicGainLinearizer.GAIN_TABLE_MAX)
				{
					lastUsableIndex = i - 1;
					break;
				}
			}
			// For example, {10, 20, 40, 800, 800} gives lastIndex 2; a table starting with 800
			// gives -1, and one with no 800 keeps its last index.
			this.lastIndex = lastUsableIndex;
			this.gainUtCompensationTable = gainUtCompensationTable;
		}

		public double[] getGainAnaLinerized(double absAnalogGain, double[] linearizedAna)
		{
			double correctedGain;
			final int floorComp;
			// Only the first decimal is tested, so 2.05 gives (int)20.5 = 20, remainder 0, and is
			// treated as a whole gain.
			int isI = (int)(absAnalogGain * 10);
			isI = isI % 10;
			boolean isInt = isI == 0;

			isI = (int)(absAnalogGain * 10);
			// Integer part of the gain, used as the table index: 1.25 gives 1.
			isI = isI / 10;

			final double floorAnalogGain;
			// At or past the last usable index the last entry is used and the excess is returned:
			// with lastIndex 2, gain 3.5 gives entry 2 and 1.5 in the second slot.
			if(isI >= this.lastIndex)
			{
				floorComp = this.lastIndex;
				isInt = true;
				floorAnalogGain = absAnalogGain - this.lastIndex;
			}
			else
			{
				floorComp = isI;
				floorAnalogGain = 0;
			}

			// Falls back to the uncorrected gain when the index is outside the table, for example
			// lastIndex -1, which gives floorComp -1.
			if(floorComp < 0 || this.gainUtCompensationTable == null || floorComp >= this.gainUtCompensationTable.length || (!isInt && floorComp + 1 >= this.gainUtCompensationTable.length))
			{
				correctedGain = absAnalogGain;
				LogSettings.printLn("Invalid correction table => gain not corrected");
			}
			else if(isInt)
			{
				// Entries are in tenths, so 25 gives 2.5.
				correctedGain = (double)(this.gainUtCompensationTable[floorComp]) / 10.f;
			}
			else
			{
				final double floorGainAnalog = isI;
				final double ceilGainAnalog = floorGainAnalog + 1;
				final double linearAmplRatio = (absAnalogGain - floorGainAnalog) / (ceilGainAnalog - floorGainAnalog);
				final double floorAmpl = (double)(this.gainUtCompensationTable[floorComp]) / 10.f;
				// Interpolates between neighbouring entries and rounds to one decimal: with {10,
				// 20, 40}, gain 1.25 gives 2.0 + 0.25 × (4.0 − 2.0) = 2.5.
				correctedGain = (double)Math.round((floorAmpl + linearAmplRatio * ((this.gainUtCompensationTable[floorComp + 1]) / 10.0 - floorAmpl)) * 10.f) / 10.f;
			}

			if(linearizedAna == null)
				linearizedAna = new double[2];

			linearizedAna[0] = correctedGain;
			// Remainder above the last usable index, 0 inside the table.
			linearizedAna[1] = floorAnalogGain;
			return linearizedAna;
		}
	}
}
