/*
 * Holds one calendar-based schedule and converts it to and from a fixed 40-byte binary block. The
 * ScheduleField constants set the block layout. Their declaration order is the byte order, and
 * their lengths add up to size. Both fromBuffer and toBuffer walk ScheduleField.values() in that
 * order, decoding or encoding one slice per field. The recurrence sets for months, weeks,
 * weekdays, days of month and hours are EnumSets packed into bit fields through EnumBits. Padding
 * and reserved bytes are kept raw, so a decoded block re-encodes with them unchanged, and equals
 * and hashCode include them.
 */
package device.config;

import util.ByteCodec;
import function.ByteDecoder;
import device.util.EnumBits;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class CalendarSchedule implements Serializable
{
	public static enum Month
	{
		JANUARY,
		FEBRUARY,
		MARCH,
		APRIL,
		MAY,
		JUNE,
		JULY,
		AUGUST,
		SEPTEMBER,
		OCTOBER,
		NOVEMBER,
		DECEMBER;
	}

	public static enum WeekOfMonth
	{
		FIRST,
		SECOND,
		THIRD,
		FOURTH,
		FIFTH;
	}

	public static enum DayOfWeek
	{
		MONDAY,
		TUESDAY,
		WEDNESDAY,
		THURSDAY,
		FRIDAY,
		SATURDAY,
		SUNDAY;
	}

	public static enum DayOfMonth
	{
		FIRST,
		SECOND,
		THIRD,
		FOURTH,
		FIFTH,
		SIXTH,
		SEVENTH,
		EIGHTH,
		NINTH,
		TENTH,
		ELEVENTH,
		TWELFTH,
		THIRTEENTH,
		FOURTEENTH,
		FIFTEENTH,
		SIXTEENTH,
		SEVENTEENTH,
		EIGHTTEENTH,
		NINETEENTH,
		TWENTIETH,
		TWENTY_FIRST,
		TWENTY_SECOND,
		TWENTY_THIRD,
		TWENTY_FOURTH,
		TWENTY_FIFTH,
		TWENTY_SIXTH,
		TWENTY_SEVENTH,
		TWENTY_EIGHTH,
		TWENTY_NINTH,
		THIRTIETH,
		THIRTY_FIRST,
		LAST_DAY_OF_MONTH;

		/**
		 * Returns a new list each call holding 29 of the 32 days: FIRST, FIFTEENTH and
		 * LAST_DAY_OF_MONTH are left out. The list follows declaration order, so SECOND comes
		 * first and THIRTY_FIRST last.
		 */
		public static List<DayOfMonth> getSelectableDaysOfMonth()
		{
			List<DayOfMonth> result = new ArrayList<>();

			for ( DayOfMonth day : values() )
			{
				if ( ( day != FIRST ) && ( day != FIFTEENTH ) && ( day != LAST_DAY_OF_MONTH ) )
				{
					result.add( day );
				}
			}

			return result;
		}
	}

	public static enum HourOfDay
	{
		ZERO,
		ONE,
		TWO,
		THREE,
		FOUR,
		FIVE,
		SIX,
		SEVEN,
		EIGHT,
		NINE,
		TEN,
		ELEVEN,
		TWELVE,
		THIRTEEN,
		FOURTEEN,
		FIFTEEN,
		SIXTEEN,
		SEVENTEEN,
		EIGHTTEEN,
		NINETEEN,
		TWENTY,
		TWENTYONE,
		TWENTYTWO,
		TWENTYTHREE;
	}

	/**
	 * Accepts a decimal string from 0 to 1440 inclusive, and also the empty string, which parseInt
	 * rejects and the catch turns into true. "1440" gives true, while "1441" and "-1" fail the
	 * range test. "abc" gives false, and so does null, because parseInt throws
	 * NumberFormatException for it and the null check then fails.
	 */
	public static boolean isValidMinuteOfDay( String value )
	{
		try
		{
			int minuteOfDay = Integer.parseInt( value );

			if ( ( minuteOfDay >= 0 ) && ( minuteOfDay <= 1440 ) )
			{
				return true;
			}
		}
		catch ( NumberFormatException ex )
		{
			return ( value != null ) && ( value.length() == 0 );
		}

		return false;
	}

	/**
	 * Gives the wire layout of the block: order is byte order, length is the slice size, and a
	 * null converter marks a raw field kept as bytes. Adding, removing or resizing a constant
	 * changes size and shifts every later field, for both decoding and encoding.
	 */
	private static enum ScheduleField
	{
		eventType( 1, ByteCodec::bytesToInt ),
		eventAction( 1, ByteCodec::bytesToInt ),
		monthsOfYear( 2, ByteCodec::bytesToLong ),
		weeksOfMonth( 1, ByteCodec::bytesToLong ),
		daysOfWeek( 1, ByteCodec::bytesToLong ),
		padding( 2, null ),
		daysOfMonth( 4, ByteCodec::bytesToLong ),
		startHour( 1, ByteCodec::bytesToInt ),
		startMinute( 1, ByteCodec::bytesToInt ),
		startSecond( 1, ByteCodec::bytesToInt ),
		perHour( 1, ByteCodec::bytesToInt ),
		hoursOfDay( 4, ByteCodec::bytesToLong ),
		jitter( 4, ByteCodec::bytesToInt ),
		reservedBytes( 16, null );

		private final int length;
		private final ByteDecoder<byte[], Serializable> converter;

		private ScheduleField(
			int length,
			ByteDecoder<byte[], Serializable> converter
		)
		{
			this.length = length;
			this.converter = converter;
		}

		/**
		 * Sums every field length: 1+1+2+1+1+2+4+1+1+1+1+4+4+16 gives 40.
		 */
		public static int totalLength()
		{
			int result = 0;

			for ( ScheduleField field : values() )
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

	public static final int size;

	/**
	 * The defaults describe an empty schedule, with empty sets, zero times and perHour 1;
	 * fromBuffer overwrites every field.
	 */
	private EventType eventType = EventType.EVENT_INVALID;
	private int eventAction = 0;
	private EnumSet<Month> monthsOfYear = EnumSet.noneOf( Month.class );
	private EnumSet<WeekOfMonth> weeksOfMonth = EnumSet.noneOf( WeekOfMonth.class );
	private EnumSet<DayOfWeek> daysOfWeek = EnumSet.noneOf( DayOfWeek.class );
	private EnumSet<DayOfMonth> daysOfMonth = EnumSet.noneOf( DayOfMonth.class );
	private int startHour = 0;
	private int startMinute = 0;
	private int perHour = 1;
	private EnumSet<HourOfDay> hoursOfDay = EnumSet.noneOf( HourOfDay.class );
	private int jitter = 0;
	private int startSecond = 0;
	/**
	 * The raw arrays are sized to their field lengths, so a default instance encodes to exactly
	 * size bytes.
	 */
	private byte[] padding = new byte[ScheduleField.padding.length];
	private byte[] reservedBytes = new byte[ScheduleField.reservedBytes.length];

	static
	{
		size = ScheduleField.totalLength();
	}

	public CalendarSchedule()
	{
		// nothing to do
	}

	private void setPadding( byte[] padding )
	{
		this.padding = padding;
	}

	private void setReservedBytes( byte[] reservedBytes )
	{
		this.reservedBytes = reservedBytes;
	}

	public static CalendarSchedule fromBytes( byte[] data )
	{
		return CalendarSchedule.fromBuffer( ByteBuffer.wrap( data ) );
	}

	/**
	 * Fills each slot with its own default instance rather than leaving nulls; a negative size
	 * throws NegativeArraySizeException.
	 */
	public static CalendarSchedule[] createArray( int size )
	{
		CalendarSchedule[] result = new CalendarSchedule[size];

		for ( int i = 0; i < size; ++i )
		{
			result[i] = new CalendarSchedule();
		}

		return result;
	}

	/**
	 * Reads one slice per field from the current position and advances it 40 bytes. If fewer bytes
	 * remain, ByteBuffer.get throws BufferUnderflowException partway through.
	 */
	public static CalendarSchedule fromBuffer( ByteBuffer buffer )
	{
		if ( buffer == null )
		{
			return null;
		}

		CalendarSchedule result = new CalendarSchedule();

		for ( ScheduleField field : ScheduleField.values() )
		{
			byte[] data = new byte[field.getLength()];
			buffer.get( data );
			// This stays null for padding and reservedBytes, whose cases store the raw slice
			// instead.
			Serializable value = null;

			if ( field.converter != null )
			{
				value = field.converter.decode( data );
			}

			switch ( field )
			{
				case daysOfMonth:
					// Bit fields are cast to Long to match their bytesToLong converters. A null
					// decode stores a null set, and equals and hashCode call methods on these sets
					// without null checks.
					result.setDaysOfMonth( value != null ? EnumBits.toEnumSet( DayOfMonth.class, (Long) value ) : null );
					break;
				case daysOfWeek:
					result.setDaysOfWeek( value != null ? EnumBits.toEnumSet( CalendarSchedule.DayOfWeek.class, (Long) value ) : null );
					break;
				case eventAction:
					result.setEventAction( value != null ? (Integer) value : 0 );
					break;
				case eventType:
					result.setEventType( value != null ? EventType.fromCode( (Integer) value ) : null );
					break;
				case hoursOfDay:
					result.setHoursOfDay( value != null ? EnumBits.toEnumSet( HourOfDay.class, (Long) value ) : null );
					break;
				case jitter:
					result.setJitter( value != null ? (Integer) value : 0 );
					break;
				case monthsOfYear:
					result.setMonthsOfYear( value != null ? EnumBits.toEnumSet( Month.class, (Long) value ) : null );
					break;
				case perHour:
					// A null decode gives 0 here, unlike the constructor default of 1.
					result.setPerHour( value != null ? (Integer) value : 0 );
					break;
				case reservedBytes:
					result.setReservedBytes( data );
					break;
				case startHour:
					result.setStartHour( value != null ? (Integer) value : 0 );
					break;
				case startMinute:
					result.setStartMinute( value != null ? (Integer) value : 0 );
					break;
				case startSecond:
					result.setStartSecond( value != null ? (Integer) value : 0 );
					break;
				case weeksOfMonth:
					result.setWeeksOfMonth( value != null ? EnumBits.toEnumSet( CalendarSchedule.WeekOfMonth.class, (Long) value ) : null );
					break;
				case padding:
					result.setPadding( data );
					break;
			}
		}

		return result;
	}

	private byte[] getPadding()
	{
		return padding;
	}

	private byte[] getReservedBytes()
	{
		return reservedBytes;
	}

	public void setMonthsOfYear( EnumSet<Month> monthsOfYear )
	{
		this.monthsOfYear = monthsOfYear;
	}

	public void setPerHour( int perHour )
	{
		this.perHour = perHour;
	}

	public void setStartHour( int startHour )
	{
		this.startHour = startHour;
	}

	public void setStartMinute( int startMinute )
	{
		this.startMinute = startMinute;
	}

	public void setStartSecond( int startSecond )
	{
		this.startSecond = startSecond;
	}

	public void setWeeksOfMonth( EnumSet<WeekOfMonth> weekOfMonth )
	{
		this.weeksOfMonth = weekOfMonth;
	}

	public EnumSet<DayOfMonth> getDaysOfMonth()
	{
		return daysOfMonth;
	}

	@Override
	public boolean equals( Object obj )
	{
		// Compares every encoded field, including the raw padding and reserved bytes. Event types
		// go through getEventType, so a null type and EVENT_INVALID compare equal.
		if ( obj instanceof CalendarSchedule == false )
		{
			return false;
		}

		CalendarSchedule other = (CalendarSchedule) obj;

		return ( other.getEventType() == getEventType() )
			&& ( other.getEventAction() == eventAction )
			&& ( other.getMonthsOfYear().equals( monthsOfYear ) )
			&& ( other.getWeeksOfMonth().equals( weeksOfMonth ) )
			&& ( other.getDaysOfWeek().equals( daysOfWeek ) )
			&& Arrays.equals( other.getPadding(), getPadding() )
			&& ( other.getDaysOfMonth().equals( daysOfMonth ) )
			&& ( other.getStartHour() == startHour )
			&& ( other.getStartMinute() == startMinute )
			&& ( other.getStartSecond() == startSecond )
			&& ( other.getPerHour() == perHour )
			&& ( other.getHoursOfDay().equals( hoursOfDay ) )
			&& ( other.getJitter() == jitter )
			&& Arrays.equals( other.getReservedBytes(), getReservedBytes() );
	}

	public EnumSet<DayOfWeek> getDaysOfWeek()
	{
		return daysOfWeek;
	}

	public int getEventAction()
	{
		return eventAction;
	}

	/**
	 * Maps a null type to EVENT_INVALID, so equals, hashCode and toBuffer never see null here.
	 */
	public EventType getEventType()
	{
		return eventType != null ? eventType : EventType.EVENT_INVALID;
	}

	@Override
	public int hashCode()
	{
		// Combines the same fields as equals with the 17/31 scheme, so equal schedules hash alike;
		// every set must be non-null.
		int result = 17;
		result = 31 * result + getEventType().hashCode();
		result = 31 * result + getEventAction();
		result = 31 * result + getMonthsOfYear().hashCode();
		result = 31 * result + getWeeksOfMonth().hashCode();
		result = 31 * result + getDaysOfWeek().hashCode();
		result = 31 * result + Arrays.hashCode( getPadding() );
		result = 31 * result + getDaysOfMonth().hashCode();
		result = 31 * result + getStartHour();
		result = 31 * result + getStartMinute();
		result = 31 * result + getStartSecond();
		result = 31 * result + getPerHour();
		result = 31 * result + getHoursOfDay().hashCode();
		result = 31 * result + getJitter();
		result = 31 * result + Arrays.hashCode( getReservedBytes() );
		return result;
	}

	public EnumSet<HourOfDay> getHoursOfDay()
	{
		return hoursOfDay;
	}

	public int getJitter()
	{
		return jitter;
	}

	public EnumSet<Month> getMonthsOfYear()
	{
		return monthsOfYear;
	}

	public int getPerHour()
	{
		return perHour;
	}

	public ByteBuffer toBuffer()
	{
		// Padding and reserved arrays are later written untrimmed, so each must keep its field
		// length for the 40-byte layout to hold.
		ByteBuffer result = ByteBuffer.allocate( size );

		for ( ScheduleField field : ScheduleField.values() )
		{
			switch ( field )
			{
				case daysOfMonth:
					// Arrays.copyOf keeps the first field.length bytes of the encoding and
					// zero-fills a shorter one, so each slice is exactly its field length.
					result.put( Arrays.copyOf( ByteCodec.longToBytes( EnumBits.toBits( DayOfMonth.class, getDaysOfMonth() ), field.length ), field.length ) );
					break;
				case daysOfWeek:
					result.put( Arrays.copyOf( ByteCodec.longToBytes( EnumBits.toBits( CalendarSchedule.DayOfWeek.class, getDaysOfWeek() ), field.length ), field.length ) );
					break;
				case eventAction:
					result.put( Arrays.copyOf( ByteCodec.intToBytes( getEventAction() ), field.length ) );
					break;
				case eventType:
					// Encodes through getEventType, so a null type is written as EVENT_INVALID's
					// code.
					result.put( Arrays.copyOf( ByteCodec.intToBytes( getEventType().getCode() ), field.length ) );
					break;
				case hoursOfDay:
					result.put( Arrays.copyOf( ByteCodec.longToBytes( EnumBits.toBits( HourOfDay.class, getHoursOfDay() ), field.length ), field.length ) );
					break;
				case jitter:
					result.put( Arrays.copyOf( ByteCodec.intToBytes( getJitter() ), field.length ) );
					break;
				case monthsOfYear:
					result.put( Arrays.copyOf( ByteCodec.longToBytes( EnumBits.toBits( Month.class, getMonthsOfYear() ), field.length ), field.length ) );
					break;
				case perHour:
					result.put( Arrays.copyOf( ByteCodec.intToBytes( getPerHour() ), field.length ) );
					break;
				case reservedBytes:
					result.put( getReservedBytes() );
					break;
				case startHour:
					result.put( Arrays.copyOf( ByteCodec.intToBytes( getStartHour() ), field.length ) );
					break;
				case startMinute:
					result.put( Arrays.copyOf( ByteCodec.intToBytes( getStartMinute() ), field.length ) );
					break;
				case startSecond:
					result.put( Arrays.copyOf( ByteCodec.intToBytes( getStartSecond() ), field.length ) );
					break;
				case weeksOfMonth:
					result.put( Arrays.copyOf( ByteCodec.longToBytes( EnumBits.toBits( CalendarSchedule.WeekOfMonth.class, getWeeksOfMonth() ), field.length ), field.length ) );
					break;
				case padding:
					result.put( getPadding() );
					break;
				default:
					// Every constant has its own case; a field added without one gets zeros of its
					// length, which keeps later fields aligned.
					result.put( new byte[field.getLength()] );
					break;
			}
		}

		( (Buffer) result ).flip();
		// The flip before this sets position 0 and limit 40, so callers read the block from its
		// start.
		return result;
	}

	public int getStartHour()
	{
		return startHour;
	}

	public int getStartMinute()
	{
		return startMinute;
	}

	public int getStartSecond()
	{
		return startSecond;
	}

	public EnumSet<WeekOfMonth> getWeeksOfMonth()
	{
		return weeksOfMonth;
	}

	public void setDaysOfMonth( EnumSet<DayOfMonth> daysOfMonth )
	{
		this.daysOfMonth = daysOfMonth;
	}

	public void setDaysOfWeek( EnumSet<DayOfWeek> daysOfWeek )
	{
		this.daysOfWeek = daysOfWeek;
	}

	public void setEventAction( int eventAction )
	{
		this.eventAction = eventAction;
	}

	public void setEventType( EventType eventType )
	{
		this.eventType = eventType;
	}

	/**
	 * Stores the caller's set itself, so later changes to it show up in equals, hashCode and
	 * toBuffer.
	 */
	public void setHoursOfDay( EnumSet<HourOfDay> hoursOfDay )
	{
		this.hoursOfDay = hoursOfDay;
	}

	public void setJitter( int jitter )
	{
		this.jitter = jitter;
	}
}
