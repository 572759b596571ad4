/*
 * Holds NB-IoT network settings (PLMN, LTE bands, APN and power-saving values) and converts them
 * to and from a fixed byte layout. fromBuffer and toBuffer both walk the private ProfileField
 * constants in declaration order, so both sides agree on offsets. toBuffer writes back the padding
 * and reserved bytes that fromBuffer stored. Band turns the 2-byte band field into an EnumSet and
 * back, and the static validators check PLMN and APN text before it is set. Preset recognises
 * profiles equal to one of its fixed configurations, and equals and hashCode cover the same ten
 * fields.
 */
package device.config;

import android.text.TextUtils;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.EnumSet;

import function.ByteDecoder;
import resources.SelfTestMessages;
import util.ByteCodec;
import util.StringValidators;

public class NbIotProfile implements Serializable {
	/**
	 * Sum of ProfileField lengths: 7+1+2+1+32+1+1+1+1+17 = 64 bytes, the size toBuffer allocates
	 * and fromBuffer consumes.
	 */
	public final static int encodedSize = ProfileField.totalLength();

	/**
	 * Returns true if '{@code plmn}' is valid to be set in this profile
	 * @param plmn A PLMN operator code
	 */
	public static boolean isValidPlmn(String plmn) {
		// check length and content
		if (TextUtils.isEmpty(plmn))
			return true;
		// Empty or null input is accepted as an unset PLMN. Any other value must be 5 or 6
		// characters and parse as an int: "12345" passes, "1234" fails on length and "12a45" fails
		// parsing.
		if (plmn.length() >= 5 && plmn.length() <= 6) {
			try {
				Integer.parseInt(plmn);
				return true;
			}
			catch (NumberFormatException e){
				// not numeric
			}
		}
		return false;
	}

	/**
	 * Create a profile from raw bytes
	 */
	public static NbIotProfile fromBytes(byte[] bytes) {
		return fromBuffer(ByteBuffer.wrap(bytes));
	}

	/**
	 * Create a profile from raw bytes
	 */
	public static NbIotProfile fromBuffer(ByteBuffer buf){
		// Null gives null. Otherwise exactly encodedSize bytes are consumed from the current
		// position, and ByteBuffer.get throws BufferUnderflowException if fewer remain.
		if(buf == null) return null;
		NbIotProfile profile = new NbIotProfile();
		for (ProfileField field : ProfileField.values()){
			byte[] bytes = new byte[field.getLength()];
			buf.get(bytes);

			Serializable val = field.codec == null ? null : field.codec.decode(bytes);

			switch (field){
				case plmn:
					profile.setPlmn((String) val);
					break;

				case band:
					// fromBitmask splits the decoded mask into bands, and bits with no Band
					// constant are dropped.
					profile.setBands(val == null ? null : Band.fromBitmask((int) val));
					break;

				case apn:
					profile.setApn((String) val);
					break;

				case psm:
					profile.setPsm((boolean)val);
					break;

				case psmActiveTime:
					profile.setPsmActiveTime(val == null ? 0 : (int) val);
					break;

				case psmTAU:
					profile.setPsmTau(val == null ? 0 : (int) val);
					break;

				case rai:
					profile.setRai(val == null ? 0 : (int) val);
					break;

				case apnAccountIndex:
					profile.setApnAccountIndex(val == null ? 0 : (int) val);
					break;

				case reservedBytes:
					// Reserved and padding bytes are kept raw rather than decoded, so toBuffer can
					// write them back exactly as they were read.
					profile.setReservedBytes(bytes);
					break;

				case padding:
					profile.setPadding(bytes);
					break;
			}
		}
		return profile;
	}

	/**
	 * Empty or null is accepted. Otherwise the APN may have at most 31 characters, one fewer than
	 * the 32-byte apn field, and StringValidators checks the characters.
	 */
	public static boolean isValidApn(String apn){
		// check length and content
		return TextUtils.isEmpty(apn) || apn.length() <= 31 && StringValidators.isValidApnCharacters(apn);
	}

	/**
	 * A enum of the LTE bands
	 */
	public enum Band {
		/**
		 * Each constant owns one bit, rising in declaration order from bit 0 up to bit 15 for
		 * SIXTYSIX, so any combined mask fits the 2-byte band field.
		 */
		ONE(0b1),                    // 1
		TWO(0b10),                   // 2
		THREE(0b100),                // 3
		FOUR(0b1000),                // 4
		FIVE(0b10000),               // 5
		EIGHT(0b100000),             // 8
		TWELVE(0b1000000),           // 12
		THIRTEEN(0b10000000),        // 13
		SEVENTEEN(0b100000000),      // 17
		EIGHTTEEN(0b1000000000),     // 18
		NINETEEN(0b10000000000),     // 19
		TWENTY(0b100000000000),      // 20
		TWENTYFIVE(0b1000000000000),
		TWENTYSIX(0b10000000000000),
		TWENTYEIGHT(0b100000000000000),
		SIXTYSIX(0b1000000000000000);

		final int value;

		Band(int value) {
			this.value = value;
		}

		/**
		 * A band is included when its single bit is set in the mask. For example, 2080 (bits 5 and
		 * 11) gives {EIGHT, TWENTY}, and 0 gives an empty set.
		 */
		public static EnumSet<Band> fromBitmask(int bitmask) {
			EnumSet<Band> set = EnumSet.noneOf(Band.class);
			for (Band band : Band.values())
				if ((band.getValue() & bitmask) == band.getValue())
					set.add(band);
			return set;
		}

		/**
		 * ORs each band's bit together, the inverse of fromBitmask: {EIGHT, TWENTY} gives 32 |
		 * 2048 = 2080, and an empty set gives 0. The set must not be null, because iterating it
		 * would throw.
		 */
		public static int toBitmask(EnumSet<Band> set) {
			int bitmask = 0;
			for (Band band : set)
				bitmask |= band.getValue();

			return bitmask;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Declaration order is the byte layout read by fromBuffer and written by toBuffer. Changing
	 * the order or a length alters both of them and encodedSize together.
	 */
	private enum ProfileField {
		plmn(7, ByteCodec::bytesToString),
		padding(1, ByteCodec::bytesToBoolean),
		band(2, ByteCodec::bytesToInt),
		psm(1, ByteCodec::bytesToBoolean),
		apn(32, ByteCodec::bytesToString),
		psmActiveTime(1, ByteCodec::bytesToInt),
		psmTAU(1, ByteCodec::bytesToInt),
		rai(1, ByteCodec::bytesToInt),
		apnAccountIndex(1, ByteCodec::bytesToInt),
		reservedBytes(17, null);

		private final ByteDecoder<byte[], Serializable> codec;
		private final int length;

		ProfileField(int length, ByteDecoder<byte[], Serializable> codec) {
			this.length = length;
			this.codec = codec;
		}

		public static int totalLength(){
			int len = 0;
			for (ProfileField p : values())
				len += p.getLength();
			return len;
		}

		public int getLength() {
			return length;
		}
	}

	private String plmn = "";
	private EnumSet<Band> bands = EnumSet.noneOf(Band.class);
	private boolean psm = false;
	private String apn = "";
	private int psmActiveTime = 0;
	private int psmTAU = 0;
	private int rai = 0;
	private int apnAccountIndex = 0;
	/**
	 * These arrays are zero-filled and sized to their field lengths, so a profile built in code
	 * encodes zeros there. toBuffer relies on these arrays having exactly those lengths.
	 */
	private byte[] padding = new byte[ProfileField.padding.getLength()];
	private byte[] reservedBytes = new byte[ProfileField.reservedBytes.getLength()];

	private byte[] getPadding() {
		return padding;
	}

	public String getApn() {
		return apn;
	}

	public int getApnAccountIndex() {
		return apnAccountIndex;
	}

	public EnumSet<Band> getBands() {
		return bands;
	}

	public String getPlmn() {
		return plmn;
	}

	private int getPsmActiveTime() {
		return psmActiveTime;
	}

	private int getPsmTau() {
		return psmTAU;
	}

	public int getRai() {
		return rai;
	}

	private byte[] getReservedBytes() {
		return reservedBytes;
	}

	public boolean isPsm() {
		return psm;
	}

	public ByteBuffer toBuffer(){
		// Each field writes exactly its own length, so every later field lands at a fixed offset.
		ByteBuffer buf = ByteBuffer.allocate(encodedSize);
		for (ProfileField field : ProfileField.values()){
			switch (field){
				// Strings are encoded with the platform default charset, then truncated or
				// zero-padded to the field length by Arrays.copyOf. For example, "12345" fills 5
				// of the 7 bytes and leaves 2 zeros, and a null string writes all zeros.
				case plmn:
					if(this.getPlmn() != null)
						buf.put(Arrays.copyOf(this.getPlmn().getBytes(), field.length));
					else
						buf.put(new byte[field.length]);
					break;

				case band:
					// intToSizedBytes sizes the mask to the field, and the extra copyOf ensures
					// exactly 2 bytes reach the buffer whatever length it returns.
					buf.put(Arrays.copyOf(ByteCodec.intToSizedBytes(NbIotProfile.Band.toBitmask(this.getBands()),field.length),field.length));
					break;

				case apn:
					if(this.getApn() != null)
						buf.put(Arrays.copyOf(this.getApn().getBytes(), field.length));
					else
						buf.put(new byte[field.length]);
					break;

				case psm:
					if(this.isPsm())
						buf.put((byte)1);
					else
						buf.put((byte)0);
					break;

				case psmActiveTime:
					// Arrays.copyOf keeps only the first field.length bytes of intToBytes' result,
					// one byte here. Which part of the int survives follows the byte order
					// intToBytes uses.
					buf.put(Arrays.copyOf(ByteCodec.intToBytes(this.getPsmActiveTime()),field.length));
					break;

				case psmTAU:
					buf.put(Arrays.copyOf(ByteCodec.intToBytes(this.getPsmTau()),field.length));
					break;

				case rai:
					buf.put(Arrays.copyOf(ByteCodec.intToBytes(this.getRai()),field.length));
					break;

				case apnAccountIndex:
					buf.put(Arrays.copyOf(ByteCodec.intToBytes(this.getApnAccountIndex()),field.length));
					break;

				case reservedBytes:
					// Written as stored. These arrays come from the defaults or from fromBuffer,
					// and both are sized to the field length.
					buf.put(this.getReservedBytes());
					break;

				case padding:
					buf.put(this.getPadding());
					break;

				default:
					// A constant without its own case is zero-filled to its length, so the total
					// stays encodedSize.
					buf.put(new byte[field.getLength()]);
			}
		}
		((Buffer) buf).flip();
		// The flip above sets the limit to the bytes written and the position to 0, so the caller
		// reads the returned buffer from its first byte.
		return buf;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setApnAccountIndex(int apnAccountIndex) {
		this.apnAccountIndex = apnAccountIndex;
	}

	public void setBands(EnumSet<Band> bands) {
		this.bands = bands;
	}

	private void setPadding(byte[] padding) {
		this.padding = padding;
	}

	public void setPlmn(String plmn) {
		this.plmn = plmn;
	}

	private void setPsmActiveTime(int psmActiveTime) {
		this.psmActiveTime = psmActiveTime;
	}

	private void setPsmTau(int psmTAU) {
		this.psmTAU = psmTAU;
	}

	public void setPsm(boolean psm) {
		this.psm = psm;
	}

	public void setRai(int rai) {
		this.rai = rai;
	}

	private void setReservedBytes(byte[] reservedBytes) {
		this.reservedBytes = reservedBytes;
	}

	@Override
	public int hashCode() {
		// Folds the same ten fields as equals, in the same order, with the 31-multiplier scheme.
		// Booleans contribute 1231 or 1237 as Boolean.hashCode does, and byte arrays are hashed by
		// content.
		return (((((((((527 + getPlmn().hashCode())
				* 31 + Arrays.hashCode(getPadding()))
				* 31 + getBands().hashCode())
				* 31 + (isPsm() ? 1231 : 1237))
				* 31 + getApn().hashCode())
				* 31 + getPsmActiveTime())
				* 31 + getPsmTau())
				* 31 + getRai())
				* 31 + getApnAccountIndex())
				* 31 + Arrays.hashCode(getReservedBytes());
	}

	@Override
	public boolean equals(Object obj) {
		// Null and other types return false. Padding and reserved bytes count too, so two profiles
		// with equal settings but different reserved bytes are unequal.
		if (!(obj instanceof NbIotProfile))
			return false;
		NbIotProfile newobj = (NbIotProfile) obj;
		return newobj.getPlmn().equals(plmn)
				&& Arrays.equals(newobj.getPadding(), getPadding())
				&& newobj.getBands().equals(bands)
				&& newobj.isPsm() == psm
				&& newobj.getApn().equals(apn)
				&& newobj.getPsmActiveTime() == psmActiveTime
				&& newobj.getPsmTau() == psmTAU
				&& newobj.getRai() == rai
				&& newobj.getApnAccountIndex() == apnAccountIndex
				&& Arrays.equals(newobj.getReservedBytes(), getReservedBytes());
	}

	/**
	 * Enumeration of some default APNs and preset configurations
	 */
	public enum Preset {
		/**
		 * Custom has no PLMN, bands or APN. presetFor never matches against it and returns it as
		 * the fallback.
		 */
		Custom(SelfTestMessages.presetCustom,    null,      null, null),
		DeutscheTelekom(SelfTestMessages.presetDeutscheTelekom, "26201", EnumSet.of(Band.EIGHT),        "internet.nbiot.telekom.de"),
		Once(           SelfTestMessages.presetOnce,  "",      EnumSet.of(Band.EIGHT, Band.THREE, Band.TWENTY), "iot.1nce.net"),
		Vodafone(       SelfTestMessages.presetVodafone,  "26202", EnumSet.of(Band.TWENTY),       "nb.inetd.gdsp");

		public final int nameResId;
		public final String plmn;
		public final EnumSet<Band> bands;
		public final String apn;

		Preset(int nameResId, String plmn, EnumSet<Band> bands, String apn){
			this.nameResId = nameResId;
			this.plmn = plmn;
			this.bands = bands;
			this.apn = apn;
		}

		/**
		 * Checks the three non-Custom presets in order and returns the first whose PLMN, band set
		 * and APN all equal the profile's; EnumSet equality ignores insertion order. A preset with
		 * an empty PLMN matches only a profile whose PLMN is the empty string.
		 */
		public static Preset presetFor(NbIotProfile profile){
			if(DeutscheTelekom.plmn.equals(profile.getPlmn()) && DeutscheTelekom.bands.equals(profile.getBands()) && DeutscheTelekom.apn.equals(profile.getApn())) return Preset.DeutscheTelekom;
			if(Once.plmn.equals(profile.getPlmn()) && Once.bands.equals(profile.getBands()) && Once.apn.equals(profile.getApn())) return Preset.Once;
			if(Vodafone.plmn.equals(profile.getPlmn()) && Vodafone.bands.equals(profile.getBands()) && Vodafone.apn.equals(profile.getApn())) return Preset.Vodafone;
			return Preset.Custom;
		}

		@Override
		public String toString() {
			// Returns the label's resource id as decimal text, not the resolved label.
			return String.valueOf(nameResId);
		}
	}
}
