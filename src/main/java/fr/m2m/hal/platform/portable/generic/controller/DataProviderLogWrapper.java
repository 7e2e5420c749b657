/*
 * Decorates another IDataProvider: each call is forwarded to the wrapped provider with the same
 * arguments and its result is returned unchanged. Most session, acquisition, coder, EEPROM,
 * settings and K7 calls first write a line through LogSettings.printLn, and openSession also logs
 * its arguments. The stream calls (beginStream, endStream, updateStream, checkStream,
 * monitorStream), timerAcquisition, the flash timestamp and version reads, isAcquisitionPaused and
 * isSessionOpened forward without logging. The wrapper keeps no state of its own, so its behaviour
 * and call-order rules are those of the wrapped provider.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataProviderLogWrapper implements IDataProvider
{
	/**
	 * All state lives in this provider; it is not null-checked, so a null makes the first
	 * forwarded call throw NullPointerException.
	 */
	private final IDataProvider dp;
	
	public DataProviderLogWrapper(IDataProvider dp)
	{	
		this.dp = dp;
	}

	/**
	 * Stream calls are forwarded without any log line.
	 */
	public boolean beginStream(ByteBuffer streamBuffer) { return dp.beginStream(streamBuffer); }
	public boolean endStream() { return dp.endStream(); }

	public int updateStream(int nbProcesses) { return dp.updateStream(nbProcesses); }
	public int checkStream() { return dp.checkStream(); }


	@Override
	public boolean monitorStream(FloatBuffer monBuf)
	{
		// Forwarded without logging, unlike the settings and coder calls below.
		return dp.monitorStream(monBuf);
	}
	
	@Override
	public boolean setCoderValues(ByteBuffer buf, int count)
	{
		// The log line is written before delegating, so it appears even when the wrapped call
		// fails or throws.
		LogSettings.printLn();
		return dp.setCoderValues(buf, count);
	}

	@Override
	public boolean getCoderValues(ByteBuffer buf)
	{
		LogSettings.printLn();
		return dp.getCoderValues(buf);
	}

	@Override
	public boolean updateSettings(ByteBuffer buf, int coderCount, int hwCount, ByteBuffer hwBuf, int hwOffset, int swCount)
	{
		LogSettings.printLn();
		// All six arguments go through unchanged; none of them appear in the log line.
		return dp.updateSettings(buf, coderCount, hwCount, hwBuf, hwOffset, swCount);
	}


	@Override
	public EDPCSessionError openSession(int jvmPid, int slot, boolean clearExistingSession)
	{
		// The only method here whose log line includes its arguments.
		LogSettings.printLn("jvmPid="+jvmPid+", slot="+slot+", force="+clearExistingSession);
		return dp.openSession(jvmPid, slot, clearExistingSession);
	}

	@Override
	public boolean closeSession()
	{
		LogSettings.printLn();
		return dp.closeSession();
	}

	@Override
	public boolean startAcquisition()
	{
		LogSettings.printLn();
		return dp.startAcquisition();
	}

	@Override
	public boolean triggerAcquisition()
	{
		LogSettings.printLn();
		return dp.triggerAcquisition();
	}

	@Override
	public boolean setAcquisitionPause(boolean pause)
	{
		LogSettings.printLn();
		// The pause flag is not logged, only the call itself.
		return dp.setAcquisitionPause(pause);
	}
	
	@Override
	public boolean setAcquisitionPauseResumeFromCoderEnable(boolean enable)
	{
		LogSettings.printLn();
		return dp.setAcquisitionPauseResumeFromCoderEnable(enable);
	}

	@Override
	public boolean stopAcquisition()
	{
		LogSettings.printLn();
		return dp.stopAcquisition();
	}

	@Override
	public boolean startStopTimer(boolean start)
	{
		LogSettings.printLn();
		return dp.startStopTimer(start);
	}

	@Override
	public boolean startStopCoder(boolean start)
	{
		LogSettings.printLn();
		return dp.startStopCoder(start);
	}

	@Override
	public boolean resetCoder(int coderId)
	{
		LogSettings.printLn();
		return dp.resetCoder(coderId);
	}

	@Override
	public boolean incrementCoder(int coderId, int count)
	{
		LogSettings.printLn();
		return dp.incrementCoder(coderId, count);
	}

	@Override
	public boolean decrementCoder(int coderId, int count)
	{
		LogSettings.printLn();
		return dp.decrementCoder(coderId, count);
	}
	
	@Override
	public boolean resetStorageManager()
	{
		LogSettings.printLn();
		return dp.resetStorageManager();
	}

	@Override
	public boolean writeEprom(int hwEprom, ByteBuffer bb, int offset, int length)
	{
		LogSettings.printLn();
		// Neither EEPROM write nor read logs the target, offset or length.
		return dp.writeEprom(hwEprom, bb, offset, length);
	}

	@Override
	public boolean readEprom(int hwEprom, ByteBuffer bb, int offset, int length)
	{
		LogSettings.printLn();
		return dp.readEprom(hwEprom, bb, offset, length);
	}

	@Override
	public int timerAcquisition()
	{
		// Not logged, although getTimestamp below is.
		return dp.timerAcquisition();
	}

	@Override
	public int getTimestamp()
	{
		LogSettings.printLn();
		return dp.getTimestamp();
	}

	@Override
	public int getFlashTimestamp(int hwDeprom)
	{
		// Flash timestamp and version reads are forwarded without logging.
		return dp.getFlashTimestamp(hwDeprom);
	}

	@Override
	public int getFlashVersion(int hwDeprom)
	{
		return dp.getFlashVersion(hwDeprom);
	}

	@Override
	public int getTemperature()
	{
		LogSettings.printLn();
		return dp.getTemperature();
	}

	@Override
	public int getVccint()
	{
		LogSettings.printLn();
		return dp.getVccint();
	}

	@Override
	public int getVccaux()
	{
		LogSettings.printLn();
		return dp.getVccaux();
	}
	
	@Override
	public int getVersion()
	{
		LogSettings.printLn();
		return dp.getVersion();
	}

	@Override
	public boolean isAcquisitionStarted()
	{
		LogSettings.printLn();
		return dp.isAcquisitionStarted();
	}

	@Override
	public boolean isAcquisitionPaused()
	{
		// Not logged, while isAcquisitionStarted above is.
		return dp.isAcquisitionPaused();
	}

	@Override
	public boolean isSessionOpened()
	{
		return dp.isSessionOpened();
	}

	@Override
	public boolean K7Reset()
	{
		// Every K7 call logs and then delegates, just like the methods above.
		LogSettings.printLn();
		return dp.K7Reset();
	}

	@Override
	public boolean K7Configure()
	{
		LogSettings.printLn();
		return dp.K7Configure();
	}

	@Override
	public boolean K7Initialize()
	{
		LogSettings.printLn();
		return dp.K7Initialize();
	}

	@Override
	public boolean isK7Ready()
	{
		LogSettings.printLn();
		return dp.isK7Ready();
	}

	@Override
	public int getK7Version()
	{
		LogSettings.printLn();
		return dp.getK7Version();
	}

	@Override
	public int getK7Timestamp()
	{
		LogSettings.printLn();
		return dp.getK7Timestamp();
	}

	@Override
	public int getK7Temperature()
	{
		LogSettings.printLn();
		return dp.getK7Temperature();
	}

	@Override
	public int getK7Vccint()
	{
		LogSettings.printLn();
		return dp.getK7Vccint();
	}

	@Override
	public int getK7Vccaux()
	{
		LogSettings.printLn();
		return dp.getK7Vccaux();
	}

	@Override
	public int getK7Vccbram()
	{
		LogSettings.printLn();
		return dp.getK7Vccbram();
	}
}
