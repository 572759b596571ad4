/*
 * Decodes a fixed-layout binary status block from a device into a status record. The StatusField
 * constants list the fields in byte order. fromBuffer walks them once, slicing and decoding each
 * with its converter, then passes the value to a private setter or drops it. Nested blocks go to
 * ModemInfo, SessionStats, DeviceStats and VoltageReport. The first flag word maps to StatusFlag
 * and the self-test code to SelfTestResult. Callers read the result through getters; only the
 * status flags and offsetMillis have public setters.
 */
package device.config;

import util.ByteCodec;
import function.ByteDecoder;
import resources.SelfTestMessages;
import model.StatusRecord;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.EnumSet;

public class DeviceStatus implements StatusRecord
{
	/**
	 * Gives the block layout: order is byte order, length is the slice size, and a null converter
	 * marks filler. The fixed lengths add up to 160, so size is 160 plus ModemInfo.encodedSize,
	 * SessionStats.STATS_SIZE and DeviceStats.totalSize.
	 */
	private static enum StatusField
	{
		version( 1, ByteCodec::bytesToInt ),
		articleNumber( 16, ByteCodec::bytesToString ),
		fwVersionMajor( 1, ByteCodec::bytesToInt ),
		fwVersionMinor( 1, ByteCodec::bytesToInt ),
		fwVersionPatch( 1, ByteCodec::bytesToInt ),
		unixtime( 4, ByteCodec::bytesToInt ),
		battVoltage( 4, ByteCodec::bytesToInt ),
		temp( 1, ByteCodec::bytesToSignedInt ),
		minTemp( 1, ByteCodec::bytesToSignedInt ),
		maxTemp( 1, ByteCodec::bytesToSignedInt ),
		padding1( 1, null ),
		statusflag0( 4, ByteCodec::bytesToInt ),
		statusflag1( 4, ByteCodec::decodeRaw ),
		resetCounter( 4, ByteCodec::bytesToInt ),
		padding2( 4, null ),
		nb1Info( ModemInfo.encodedSize, ModemInfo::fromBytes ),
		lastUploadStatus( SessionStats.STATS_SIZE, SessionStats::fromBytes ),
		statistic( DeviceStats.totalSize, DeviceStats::fromBytes ),
		watchdog( 24, ByteCodec::decodeRaw ),
		debugflags( 4, ByteCodec::bytesToInt ),
		messageCounterLbus( 4, ByteCodec::decodeRaw ),
		setTimeUnixTimestamp( 4, ByteCodec::decodeRaw ),
		selfTestReport( 1, ByteCodec::bytesToInt ),
		reservedBytes1( 3, null ),
		battDepassSlotA( 8, VoltageReport::fromBytes ),
		battDepassSlotB( 8, VoltageReport::fromBytes ),
		reservedBytes2( 32, null ),
		endSignature( 19, ByteCodec::bytesToString ),
		padding3( 5, null );

		private final int length;
		private final ByteDecoder<byte[], Serializable> converter;

		private StatusField(
			int length,
			ByteDecoder<byte[], Serializable> converter
		)
		{
			this.length = length;
			this.converter = converter;
		}

		public static int totalLength()
		{
			int result = 0;

			for ( StatusField field : values() )
			{
				result += field.getLength();
			}

			return result;
		}

		public int getLength()
		{
			return length;
		}
	}

	public static enum StatusFlag
	{
		BATTERY_LOW_FLAG( 0x0001 ),
		BATTERY_CRITICAL_FLAG( 0x0002 ),
		BATTERY_EOL_FLAG( 0x0004 ),
		BC66_VOLTAGE_DROP( 0x0008 ),
		POWER_FAIL( 0x0010 ),
		DUP_FLT_OVERFLOW( 0x0020 ),
		RESERVED_2( 0x0040 ),
		RESERVED_3( 0x0080 ),
		SW_ERROR_FLAG( 0x0100 ),
		HW_ERROR_FLAG( 0x0200 );

		private final int mask;

		private StatusFlag( int mask )
		{
			this.mask = mask;
		}

		/**
		 * Adds each flag whose mask bits are all set in the word and ignores bits that no flag
		 * covers. For example, 0x0203 yields BATTERY_LOW_FLAG, BATTERY_CRITICAL_FLAG and
		 * HW_ERROR_FLAG, while 0x1000 yields an empty set.
		 */
		public static EnumSet<StatusFlag> fromMask( int statusFlags )
		{
			EnumSet<StatusFlag> result = EnumSet.noneOf( StatusFlag.class );

			for ( StatusFlag value : StatusFlag.values() )
			{
				if ( ( value.getMask() & statusFlags ) == value.getMask() )
				{
					result.add( value );
				}
			}

			return result;
		}

		public int getMask()
		{
			return mask;
		}
	}

	public static enum SelfTestResult
	{
		SELFTEST_NO_ERROR( 0, SelfTestMessages.noError ),
		SELFTEST_FAIL_EEPROM( 1, SelfTestMessages.failEeprom ),
		SELFTEST_FAIL_VARIANT( 2, SelfTestMessages.failVariant ),
		SELFTEST_FAIL_SETTINGS( 3, SelfTestMessages.failSettings ),
		SELFTEST_FAIL_WHITELIST( 4, SelfTestMessages.failWhitelist ),
		SELFTEST_FAIL_NDEF( 5, SelfTestMessages.failNdef ),
		SELFTEST_FAIL_CREDENTIALS( 6, SelfTestMessages.failCredentials ),
		SELFTEST_FAIL_MODEM( 7, SelfTestMessages.failModem ),
		SELFTEST_FAIL_STORAGE( 8, SelfTestMessages.failStorage ),
		SELFTEST_FAIL_WMBUS( 9, SelfTestMessages.failWmbus ),
		SELFTEST_FAIL_BATTERY( 10, SelfTestMessages.failBattery ),
		SELFTEST_FAIL_UNKNOWN( 0xFF, SelfTestMessages.failUnknown );

		final int code;
		final int messageId;

		private SelfTestResult( int code, int messageId )
		{
			this.code = code;
			this.messageId = messageId;
		}

		/**
		 * Searches the constants in order by code. Any code without a constant, such as 11, maps
		 * to SELFTEST_FAIL_UNKNOWN, the same constant that 0xFF matches directly.
		 */
		public static SelfTestResult fromCode( int code )
		{
			for ( SelfTestResult result : SelfTestResult.values() )
			{
				if ( result.code == code )
				{
					return result;
				}
			}

			return SelfTestResult.SELFTEST_FAIL_UNKNOWN;
		}

		public int getMessageId()
		{
			return messageId;
		}

		public int getCode()
		{
			return code;
		}
	}

	/**
	 * The byte length of a full block, fixed once in the static block; fromBuffer needs at least
	 * this many remaining bytes.
	 */
	public static final int size;

	private int fwVersionMajor;
	private int fwVersionMinor;
	private int fwVersionPatch;
	private int battVoltage;
	private int temp;
	private int minTemp;
	private int maxTemp;
	private int debugFlags;
	private long offsetMillis;
	private String articleNumber = "";
	/**
	 * These defaults are what fromBuffer returns for a short buffer: empty flags, fresh nested
	 * objects and an unknown self-test result.
	 */
	private EnumSet<StatusFlag> statusFlags = EnumSet.noneOf( StatusFlag.class );
	private ModemInfo nb1Info = new ModemInfo();
	private SessionStats lastUploadStatus = new SessionStats();
	private DeviceStats statistic = new DeviceStats();
	private SelfTestResult selfTestReport = SelfTestResult.SELFTEST_FAIL_UNKNOWN;
	private VoltageReport battDepassSlotA = new VoltageReport();

	static
	{
		size = StatusField.totalLength();
	}

	public DeviceStatus()
	{
	}

	private void setStatistic( DeviceStats statistic )
	{
		this.statistic = statistic;
	}

	private void applyEndSignature( String endSignature )
	{
		// nothing to do
	}

	private void setFwVersionMajor( int fwVersionMajor )
	{
		this.fwVersionMajor = fwVersionMajor;
	}

	private void setFwVersionMinor( int fwVersionMinor )
	{
		this.fwVersionMinor = fwVersionMinor;
	}

	private void setFwVersionPatch( int fwVersionPatch )
	{
		this.fwVersionPatch = fwVersionPatch;
	}

	private void setLastUploadStatus( SessionStats lastUploadStatus )
	{
		this.lastUploadStatus = lastUploadStatus;
	}

	private void setMaxTemp( int maxTemp )
	{
		this.maxTemp = maxTemp;
	}

	private void setMinTemp( int minTemp )
	{
		this.minTemp = minTemp;
	}

	private void setNb1Info( ModemInfo nb1Info )
	{
		this.nb1Info = nb1Info;
	}

	private void applyResetCounter( int resetCounter )
	{
		// nothing to do
	}

	private void setSelfTestReport( SelfTestResult report )
	{
		this.selfTestReport = report;
	}

	private void setTemp( int temp )
	{
		this.temp = temp;
	}

	private void applyUnixtime( long millis )
	{
		// nothing to do
	}

	/**
	 * When enough bytes remain, consumes exactly size bytes from the current position. Ignored and
	 * filler fields are read too, so each later slice starts at its own offset.
	 */
	public static DeviceStatus fromBuffer( ByteBuffer buffer )
	{
		if ( buffer == null )
		{
			return null;
		}

		DeviceStatus result = new DeviceStatus();

		// A buffer with fewer bytes left than the full block yields an instance holding only
		// default values, and nothing is read from it.
		if ( buffer.remaining() < size )
		{
			return result;
		}

		for ( StatusField field : StatusField.values() )
		{
			byte[] data = new byte[field.getLength()];
			buffer.get( data );
			// The value stays null for filler fields. The cases below substitute 0, a fresh object
			// or SELFTEST_FAIL_UNKNOWN when a decode yields null.
			Serializable value = null;

			if ( field.converter != null )
			{
				value = field.converter.decode( data );
			}

			switch ( field )
			{
				case articleNumber:
					// The cast has no null check, so a null decode replaces the empty default with
					// null.
					result.setArticleNumber( (String) value );
					break;
				case fwVersionMajor:
					result.setFwVersionMajor( value != null ? (Integer) value : 0 );
					break;
				case fwVersionMinor:
					result.setFwVersionMinor( value != null ? (Integer) value : 0 );
					break;
				case fwVersionPatch:
					result.setFwVersionPatch( value != null ? (Integer) value : 0 );
					break;
				case unixtime:
					// Widens to long before scaling seconds to milliseconds, since 2,000,000,000
					// seconds times 1000 would overflow an int.
					result.applyUnixtime( value != null ? (long) (Integer) value * 1000 : 0 );
					break;
				case battVoltage:
					result.setBattVoltage( value != null ? (Integer) value : 0 );
					break;
				case temp:
					result.setTemp( value != null ? (Integer) value : 0 );
					break;
				case minTemp:
					result.setMinTemp( value != null ? (Integer) value : 0 );
					break;
				case maxTemp:
					result.setMaxTemp( value != null ? (Integer) value : 0 );
					break;
				case statusflag0:
					// A null decode stores null flags, which getBatteryState would then
					// dereference.
					result.setStatusFlags( value != null ? StatusFlag.fromMask( (Integer) value ) : null );
					break;
				case resetCounter:
					result.applyResetCounter( value != null ? (Integer) value : 0 );
					break;
				case nb1Info:
					result.setNb1Info( value != null ? (ModemInfo) value : new ModemInfo() );
					break;
				case lastUploadStatus:
					result.setLastUploadStatus( value != null ? (SessionStats) value : new SessionStats() );
					break;
				case statistic:
					result.setStatistic( value != null ? (DeviceStats) value : new DeviceStats() );
					break;
				case selfTestReport:
					result.setSelfTestReport( value != null ? SelfTestResult.fromCode( (Integer) value ) : SelfTestResult.SELFTEST_FAIL_UNKNOWN );
					break;
				case battDepassSlotA:
					result.setBattDepassSlotA( value != null ? (VoltageReport) value : new VoltageReport() );
					break;
				case battDepassSlotB:
					result.applyBattDepassSlotB( value != null ? (VoltageReport) value : new VoltageReport() );
					break;
				case debugflags:
					result.setDebugFlags( value != null ? (Integer) value : 0 );
					break;
				case endSignature:
					result.applyEndSignature( (String) value );
					break;
				// These fields are read but not stored; they are listed so every StatusField
				// constant has a case.
				case version:
					// fall through
				case statusflag1:
					// fall through
				case reservedBytes1:
					// fall through
				case reservedBytes2:
					// fall through
				case padding1:
					// fall through
				case padding2:
					// fall through
				case padding3:
					// fall through
				case setTimeUnixTimestamp:
					// fall through
				case watchdog:
					// fall through
				case messageCounterLbus:
					// ignore these values
					break;
			}
		}

		return result;
	}

	private void setArticleNumber( String articleNumber )
	{
		this.articleNumber = articleNumber;
	}

	private void setBattDepassSlotA( VoltageReport battDepassSlotA )
	{
		this.battDepassSlotA = battDepassSlotA;
	}

	private void applyBattDepassSlotB( VoltageReport battDepassSlotB )
	{
		// nothing to do
	}

	private void setBattVoltage( int battVoltage )
	{
		this.battVoltage = battVoltage;
	}

	private void setDebugFlags( int debugFlags )
	{
		this.debugFlags = debugFlags;
	}

	/**
	 * Stores the set as given; a null set makes getBatteryState throw NullPointerException.
	 */
	public void setStatusFlags( EnumSet<StatusFlag> statusFlags )
	{
		this.statusFlags = statusFlags;
	}

	/**
	 * This is the only way offsetMillis changes, since decoding leaves it at 0.
	 */
	public void setOffsetMillis( long offsetMillis )
	{
		this.offsetMillis = offsetMillis;
	}

	public String getArticleNumber()
	{
		return articleNumber;
	}

	public VoltageReport getBattDepassSlotA()
	{
		return battDepassSlotA;
	}

	public int getBattVoltage()
	{
		return battVoltage;
	}

	/**
	 * Reports the most severe battery flag present, checking end of life, then critical, then low.
	 * LOW and CRITICAL together give "critical", and no battery flag gives "good".
	 */
	public String getBatteryState()
	{
		if ( statusFlags.contains( StatusFlag.BATTERY_EOL_FLAG ) )
		{
			return "end of life";
		}

		if ( statusFlags.contains( StatusFlag.BATTERY_CRITICAL_FLAG ) )
		{
			return "critical";
		}

		if ( statusFlags.contains( StatusFlag.BATTERY_LOW_FLAG ) )
		{
			return "low";
		}

		return "good";
	}

	public int getDebugFlags()
	{
		return debugFlags;
	}

	/**
	 * Holds a fresh default DeviceStats when the buffer was short or the slice decoded to null.
	 */
	public DeviceStats getStatistic()
	{
		return statistic;
	}

	public int getFwVersionMajor()
	{
		return fwVersionMajor;
	}

	public int getFwVersionMinor()
	{
		return fwVersionMinor;
	}

	public int getFwVersionPatch()
	{
		return fwVersionPatch;
	}

	public SessionStats getLastUploadStatus()
	{
		return lastUploadStatus;
	}

	public int getMaxTemp()
	{
		return maxTemp;
	}

	public int getMinTemp()
	{
		return minTemp;
	}

	public ModemInfo getNb1Info()
	{
		return nb1Info;
	}

	/**
	 * Stays SELFTEST_FAIL_UNKNOWN unless a full block was decoded.
	 */
	public SelfTestResult getSelfTestReport()
	{
		return selfTestReport;
	}

	/**
	 * Returns the stored set itself, not a copy, so changes to it affect getBatteryState.
	 */
	public EnumSet<StatusFlag> getStatusFlags()
	{
		return statusFlags;
	}

	public int getTemp()
	{
		return temp;
	}

	public long getOffsetMillis()
	{
		return offsetMillis;
	}
}
