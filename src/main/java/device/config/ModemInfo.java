/*
 * Decodes a fixed-layout block of modem status bytes into a ModemInfo value. fromBytes wraps an
 * array and hands it to fromBuffer. fromBuffer walks the private ModemField constants in
 * declaration order, reads each constant's length from the buffer, decodes those bytes with the
 * constant's codec and stores the result through a private setter. Because every setter is
 * private, fields change only during decoding, and callers read them through the public getters.
 * SignalLevel maps the raw signal byte to a level that carries a label resource id.
 */
package device.config;

import java.io.Serializable;
import java.net.URI;
import java.nio.ByteBuffer;

import function.ByteDecoder;
import resources.SelfTestMessages;
import util.ByteCodec;

public class ModemInfo implements Serializable {
	/**
	 * Sum of all ModemField lengths, 144 bytes with the current table; a buffer passed to
	 * fromBuffer needs at least this many bytes remaining.
	 */
	public final static int encodedSize = ModemField.totalLength();

	/**
	 * Create a ModemInfo from raw bytes
	 */
	public static ModemInfo fromBytes(byte[] bytes) {
		// ByteBuffer.wrap starts at position 0, so decoding begins at the array's first byte.
		return fromBuffer(ByteBuffer.wrap(bytes));
	}

	/**
	 * Create a ModemInfo from raw bytes
	 */
	public static ModemInfo fromBuffer(ByteBuffer buf) {
		// A null buffer yields null rather than an empty info. Otherwise the position advances by
		// encodedSize, and ByteBuffer.get throws BufferUnderflowException if fewer bytes remain.
		if(buf == null) return null;
		ModemInfo info = new ModemInfo();
		// Fields are read strictly in enum declaration order, so that order is the byte layout.
		for (ModemField field : ModemField.values()){
			byte[] bytes = new byte[field.getLength()];
			buf.get(bytes);

			// Padding and reserved constants have no codec. Their bytes are consumed but decode to
			// null and match no case below.
			Serializable val = field.codec == null ? null : field.codec.decode(bytes);

			switch (field){
				case unixtime:
					// The int is widened to long before multiplying, so the product is computed in
					// long. For example, 1,700,000,000 seconds becomes 1,700,000,000,000 ms, which
					// an int multiplication would wrap.
					info.setTimestamp(val == null ? 0 : (long) (int) val * 1000);
					break;

				case imei:
					info.setImei((String) val);
					break;

				case imsi:
					info.setImsi((String) val);
					break;

				case iccid:
					info.setIccid((String) val);
					break;

				case operator:
					info.setOperator(val == null ? 0 : (int) val);
					break;

				case cellId:
					info.setCellId(val == null ? 0 : (int) val);
					break;

				case band:
					info.setBand(val == null ? 0 : (int) val);
					break;

				case ecl:
					info.setEcl(val == null ? 0 : (int) val);
					break;

				case ipAddr:
					// A string that URI.create rejects is logged and skipped, leaving ipAddr at
					// its empty-URI default.
					if(val != null) {
						try {
							info.setIpAddr(URI.create((String) val));
						}
						catch (NullPointerException|IllegalArgumentException e){
							e.printStackTrace();
						}
					}
					break;

				case modeRevision:
					info.setModeRevision((String) val);
					break;

				case signalStrength:
					// fromCode maps an unknown code to NO_CONNECTION, but a null decode stores
					// null and replaces the NO_CONNECTION default.
					info.setSignalStrength(val == null ? null : ModemInfo.SignalLevel.fromCode((int) val));
					break;

				case rsrp:
					// Missing values become empty strings, so after decoding the rsrp, rsrq and
					// rssi getters don't return null.
					info.setRsrp(val == null ? "" : (String) val);
					break;

				case rsrq:
					info.setRsrq(val == null ? "" : (String) val);
					break;

				case rssi:
					info.setRssi(val == null ? "" : (String) val);
			}
		}
		return info;
	}

	/**
	 * Each constant pairs a byte length with a decoder, and declaration order defines the offsets.
	 * Inserting or reordering constants shifts every later field and changes encodedSize.
	 */
	private enum ModemField {
		unixtime(4, ByteCodec::bytesToInt),
		imei(16, ByteCodec::bytesToString),
		imsi(16, ByteCodec::bytesToString),
		iccid(21, ByteCodec::bytesToString),
		padding1(3, null),
		operator(4, ByteCodec::bytesToInt),
		cellId(4, ByteCodec::bytesToInt),
		band(1, ByteCodec::bytesToInt),
		ecl(1, ByteCodec::bytesToInt),
		ipAddr(16, ByteCodec::bytesToString),
		modeRevision(16, ByteCodec::bytesToString),
		signalStrength(1, ByteCodec::bytesToInt),
		padding2(1, null),
		rsrp(2, ByteCodec::decodeShortAsString),
		rsrq(2, ByteCodec::decodeShortAsString),
		rssi(2, ByteCodec::decodeShortAsString),
		padding3(2, null),
		reservedBytes(32, null);

		private final ByteDecoder<byte[], Serializable> codec;
		private final int length;

		ModemField(int length, ByteDecoder<byte[], Serializable> codec){
			this.length = length;
			this.codec = codec;
		}

		public static int totalLength(){
			int len = 0;
			for (ModemField f : values())
				len += f.getLength();
			return len;
		}

		public int getLength() {
			return length;
		}
	}

	private long timestamp;
	private String imei = "";
	private String imsi = "";
	private String iccid = "";
	private int operator;
	private int cellId;
	private int band;
	private int ecl;
	private URI ipAddr = URI.create("");
	private String modeRevision = "";
	private SignalLevel signalStrength = SignalLevel.NO_CONNECTION;
	/**
	 * Unlike the fields above, these three have no default and stay null until fromBuffer sets
	 * them.
	 */
	private String rsrp;
	private String rsrq;
	private String rssi;

	public int getBand() {
		return band;
	}

	public int getCellId() {
		return cellId;
	}

	public int getEcl() {
		return ecl;
	}

	public String getIccid() {
		return iccid;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public URI getIpAddr() {
		return ipAddr;
	}

	public String getModeRevision() {
		return modeRevision;
	}

	public int getOperator() {
		return operator;
	}

	public String getRsrp() {
		return rsrp;
	}

	public String getRsrq() {
		return rsrq;
	}

	public String getRssi() {
		return rssi;
	}

	public SignalLevel getSignalStrength() {
		return signalStrength;
	}

	public long getTimestamp() {
		return timestamp;
	}

	private void setBand(int band) {
		this.band = band;
	}

	private void setCellId(int cellId) {
		this.cellId = cellId;
	}

	private void setEcl(int ecl) {
		this.ecl = ecl;
	}

	private void setIccid(String iccid) {
		this.iccid = iccid;
	}

	private void setImei(String imei) {
		this.imei = imei;
	}

	private void setImsi(String imsi) {
		this.imsi = imsi;
	}

	private void setIpAddr(URI ipAddr) {
		this.ipAddr = ipAddr;
	}

	private void setModeRevision(String modeRevision) {
		this.modeRevision = modeRevision;
	}

	private void setOperator(int operator) {
		this.operator = operator;
	}

	private void setRsrp(String rsrp) {
		this.rsrp = rsrp;
	}

	private void setRsrq(String rsrq) {
		this.rsrq = rsrq;
	}

	private void setRssi(String rssi) {
		this.rssi = rssi;
	}

	private void setSignalStrength(SignalLevel signalStrength) {
		this.signalStrength = signalStrength;
	}

	private void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Codes 0 to 3 are graded signal levels, and 240 to 255 are distinct no-connection reasons;
	 * each constant carries the resource id of its label.
	 */
	public enum SignalLevel {
		NO_CONNECTION(SelfTestMessages.signalNoConnection,          0),
		WEAK(SelfTestMessages.signalWeak,                           1),
		MEDIUM(SelfTestMessages.signalMedium,                       2),
		STRONG(SelfTestMessages.signalStrong,                       3),
		NO_CON_SIM_CARD(SelfTestMessages.signalNoSimCard,         240),
		NO_CON_REGDENIED(SelfTestMessages.signalRegDenied,        241),
		NO_CON_TIMEOUT(SelfTestMessages.signalTimeout,            242),
		NO_CON_BATTERY(SelfTestMessages.signalBattery,            243),
		NO_CON_ABORT(SelfTestMessages.signalAbort,                244),
		NO_CON_BOOT(SelfTestMessages.signalBoot,                  245),
		NO_CON_IMEI(SelfTestMessages.signalImei,                  246),
		NO_CON_NORESPONSE(SelfTestMessages.signalNoResponse,      247),
		NO_CON_MAX_RETRIES(SelfTestMessages.signalMaxRetries,     248),
		NO_CON_UNDEFINED(SelfTestMessages.signalUndefined,        255);

		final int code, labelResId;

		SignalLevel(int labelResId, int code) {
			this.labelResId = labelResId;
			this.code = code;
		}

		public int getLabelResId() {
			return labelResId;
		}

		/**
		 * Linear search over all constants. Code 2 yields MEDIUM, while a code matching none, such
		 * as 100, falls back to NO_CONNECTION.
		 */
		public static SignalLevel fromCode(int code){
			for (SignalLevel s : values())
				if(s.code == code) return s;
			return NO_CONNECTION;
		}
	}
}
