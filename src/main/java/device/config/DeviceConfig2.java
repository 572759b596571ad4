/*
 * Holds a device configuration as a fixed-size binary image and converts it in both directions.
 * The Section enum lists every field in wire order, each with a byte width and an optional
 * decoder. parse walks those sections in order, slicing the buffer and storing either a decoded
 * object or the raw bytes. toBuffer walks the same order to write them back. The two stay in step
 * only while Section, the fields and both switch statements agree, and copies are made by writing
 * the image and parsing it again.
 */
package device.config;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import function.ByteDecoder;
import model.ConfigData;
import util.ByteCodec;

/**
 * Implements ConfigData through toBuffer, copy and isExpertMode; equals and hashCode cover every
 * field that appears in the byte image.
 */
public class DeviceConfig2 implements ConfigData {
    private int version = 0;
    /**
     * Sum of all section widths, computed when the class loads; the sections with literal widths
     * add up to 936 bytes and the rest comes from the nested types' size constants, and parse
     * rejects any buffer whose capacity differs from this total.
     */
    public static final int SIZE = Section.totalSize();

    private int flashUpdates = 0;
    private String deviceTag = "";
    private NbIotProfile nb1Settings = new NbIotProfile();
    private NtpConfig timeSettings = new NtpConfig();
    private DeviceSettings deviceSettings = new DeviceSettings();
    /**
     * The slot counts 5, 4 and 4 must match the multipliers in Section and the loop bounds in
     * parse, equals and hashCode; parse fills these arrays in place through their getters, which
     * is why the fields can stay final.
     */
    private final CalendarSchedule[] events = CalendarSchedule.createArray(5);
    private final ScanConfig[] collActs = ScanConfig.newArray(4);
    private final UploadSettings[] uploadActs = UploadSettings.createArray(4);
    private DeviceConfig lBusSettings = new DeviceConfig();
    private String endsig = "";

    private NotifyConfig lw2M2M = new NotifyConfig();
    private DeviceIdentity prefilter = new DeviceIdentity();

    /**
     * Not part of the byte image: toBuffer does not write it, equals and hashCode ignore it, and a
     * result of parse or clone starts with it null.
     */
    private TagList connection;

    /**
     * Sections without a decoder are kept as raw byte arrays sized from their Section, so toBuffer
     * writes exactly the section width, and parse replaces each array with a slice of that same
     * width.
     */
    private byte[] padding1 = new byte[Section.padding1.getSize()];
    private byte[] reservedBytes = new byte[Section.reservedBytes.getSize()];
    private byte[] padding2 = new byte[Section.padding2.getSize()];
    private byte[] smsAction = new byte[Section.smsAction.getSize()];
    private byte[] modBusSettings = new byte[Section.modBusSettings.getSize()];
    private byte[] pulseSettings = new byte[Section.pulseSettings.getSize()];
    private byte[] rs485Settings = new byte[Section.rs485Settings.getSize()];
    private byte[] notificationSettings = new byte[Section.notificationSettings.getSize()];
    private byte[] fwuSettings = new byte[Section.fwuSettings.getSize()];
    private byte[] confOverNb1Settings = new byte[Section.confOverNb1Settings.getSize()];

    /**
     * Declaration order is the wire order, because parse and toBuffer both iterate values();
     * reordering constants moves fields within the image, and a null parser means the bytes are
     * kept undecoded.
     */
    private enum Section {
        version(1, ByteCodec::bytesToInt),
        padding1(3, null),
        flashUpdates(4, ByteCodec::bytesToInt),
        deviceTag(128, ByteCodec::bytesToString),
        nb1Settings(NbIotProfile.encodedSize, NbIotProfile::fromBytes),
        timeSettings(NtpConfig.size, NtpConfig::fromBytes),
        deviceSettings(DeviceSettings.totalSize, DeviceSettings::fromBytes),
        events(CalendarSchedule.size * 5, CalendarSchedule::fromBytes),
        collActs(ScanConfig.totalSize * 4, ScanConfig::fromBytes),
        uploadActs(UploadSettings.totalSize * 4, UploadSettings::fromBytes),
        smsAction(72, null),
        lBusSettings(DeviceConfig.CONFIG_SIZE, DeviceConfig::fromBytes),
        modBusSettings(8 * 3, null),
        pulseSettings(8 * 3, null),
        rs485Settings(8 * 3, null),
        notificationSettings(8 * 13, null),
        fwuSettings(8 * 11, null),
        confOverNb1Settings(8 * 11, null),
        lw2M2M(NotifyConfig.totalSize, NotifyConfig::fromBytes),
        prefilter(DeviceIdentity.SIZE, DeviceIdentity::parse),
        reservedBytes(8 * 44, null),
        endsig(19, ByteCodec::bytesToString),
        padding2(5, null);

        private final int size;
        private final ByteDecoder<byte[], Serializable> parser;

        public int getSize() {
            return size;
        }

        Section(int size, ByteDecoder<byte[], Serializable> parser) {
            this.size = size;
            this.parser = parser;
        }

        /**
         * Adds the widths of all constants; version, padding1 and flashUpdates alone contribute 1
         * + 3 + 4 = 8 bytes.
         */
        public static int totalSize() {
            int totalSize = 0;
            for (Section c : Section.values()) totalSize += c.getSize();
            return totalSize;
        }
    }

    /**
     * Compares the character count with 127, one less than the 128-byte deviceTag section;
     * setDeviceTag does not call this, and toBuffer cuts any longer encoded tag to 128 bytes.
     */
    public static boolean isShortEnough(String deviceTag) {
        return deviceTag.length() <= 127;
    }

    /**
     * These private setters and the private getters below serve parse, equals and hashCode, which
     * reach the fields of another instance through them.
     */
    private void setConfOverNb1Settings(byte[] confOverNb1Settings) {
        this.confOverNb1Settings = confOverNb1Settings;
    }

    private void setDeviceSettings(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    private void setEndsig(String endsig) {
        this.endsig = endsig;
    }

    private void setVersion(int version) {
        this.version = version;
    }

    private void setFwuSettings(byte[] fwuSettings) {
        this.fwuSettings = fwuSettings;
    }

    private void setLBusSettings(DeviceConfig lBusSettings) {
        this.lBusSettings = lBusSettings;
    }

    private void setModBusSettings(byte[] modBusSettings) {
        this.modBusSettings = modBusSettings;
    }

    private void setNb1Settings(NbIotProfile nb1Settings) {
        this.nb1Settings = nb1Settings;
    }

    private void setNotificationSettings(byte[] notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    private void setFlashUpdates(int flashUpdates) {
        this.flashUpdates = flashUpdates;
    }

    private void setPadding1(byte[] padding1) {
        this.padding1 = padding1;
    }

    private void setPadding2(byte[] padding2) {
        this.padding2 = padding2;
    }

    private void setPulseSettings(byte[] pulseSettings) {
        this.pulseSettings = pulseSettings;
    }

    private void setReservedBytes(byte[] reservedBytes) {
        this.reservedBytes = reservedBytes;
    }

    private void setRs485Settings(byte[] rs485Settings) {
        this.rs485Settings = rs485Settings;
    }

    private void setSmsAction(byte[] smsAction) {
        this.smsAction = smsAction;
    }

    private void setTimeSettings(NtpConfig timeSettings) {
        this.timeSettings = timeSettings;
    }

    private byte[] getConfOverNb1Settings() {
        return confOverNb1Settings;
    }

    private String getEndsig() {
        return endsig;
    }

    private int getVersion() {
        return version;
    }

    private byte[] getFwuSettings() {
        return fwuSettings;
    }

    private byte[] getModBusSettings() {
        return modBusSettings;
    }

    private byte[] getNotificationSettings() {
        return notificationSettings;
    }

    private int getFlashUpdates() {
        return flashUpdates;
    }

    private byte[] getPadding1() {
        return padding1;
    }

    private byte[] getPulseSettings() {
        return pulseSettings;
    }

    private byte[] getReservedBytes() {
        return reservedBytes;
    }

    private byte[] getRs485Settings() {
        return rs485Settings;
    }

    private byte[] getSmsAction() {
        return smsAction;
    }

    private byte[] getPadding2() {
        return padding2;
    }

    public NotifyConfig getLw2M2M() {
        return lw2M2M;
    }

    public NtpConfig getTimeSettings() {
        return timeSettings;
    }

    /**
     * Returns the live array, so changing its elements changes this configuration and what
     * toBuffer writes.
     */
    public UploadSettings[] getUploadActs() {
        return uploadActs;
    }

    public void setConnection(TagList connection) {
        this.connection = connection;
    }

    /**
     * No length check is done here; toBuffer zero-pads or cuts the encoded tag to the 128-byte
     * section.
     */
    public void setDeviceTag(String tag) {
        this.deviceTag = tag;
    }

    public void setPrefilter(DeviceIdentity prefilter) {
        this.prefilter = prefilter;
    }

    @Override
    public DeviceConfig2 clone() {
        // Makes a deep copy by round trip: toBuffer writes the whole image and parse rebuilds
        // every nested object and byte array from it, while connection is not carried over.
        return parse(toBuffer());
    }

    /**
     * Reads the sections in Section order from the buffer's current position, so the buffer is
     * expected at position 0. Returns null when the buffer is null or its capacity is not exactly
     * SIZE; the capacity, not the remaining byte count, is what gets checked.
     */
    public static DeviceConfig2 parse(ByteBuffer buffer) {
        if (buffer == null) return null;

        DeviceConfig2 config = new DeviceConfig2();

        // The config built just above is dropped when the size does not match.
        if(buffer.capacity() != SIZE) return null;

        for (Section section : Section.values()) {
            // A fresh array is made for each section, so the raw sections stored below share no
            // storage with each other or with the buffer.
            byte[] data = new byte[section.getSize()];
            buffer.get(data);

            Serializable parsed = null;

            // Raw sections leave parsed null and are stored from data instead.
            if(section.parser != null)
                parsed = section.parser.decode(data);

            // Each case stores into the new config through its setter, except the three array
            // sections, which are written slot by slot into the final arrays.
            switch (section) {
                case version:
                    // The decoder result is an Integer, unboxed by the cast; a null result falls
                    // back to 0.
                    config.setVersion(parsed != null ? (int) parsed : 0);
                    break;
                case padding1:
                    config.setPadding1(data);
                    break;
                case flashUpdates:
                    config.setFlashUpdates(parsed != null ? (int) parsed : 0);
                    break;
                case deviceTag:
                    // Object-valued sections store whatever the decoder returned, null included,
                    // with no default put in its place.
                    config.setDeviceTag((String) parsed);
                    break;
                case nb1Settings:
                    config.setNb1Settings((NbIotProfile) parsed);
                    break;
                case timeSettings:
                    config.setTimeSettings((NtpConfig) parsed);
                    break;
                case deviceSettings:
                    config.setDeviceSettings((DeviceSettings) parsed);
                    break;
                case events:
                    // Each slot is decoded from its own slice: slot i spans bytes i*CalendarSchedule.size up
                    // to (i+1)*CalendarSchedule.size. For example, slot 2 with a size of 10 spans bytes 20 to
                    // 29. A null result keeps the default element from createArray.
                    for (int i = 0; i < 5; i++) {
                        CalendarSchedule s = (CalendarSchedule) section.parser.decode(Arrays.copyOfRange(data, i * CalendarSchedule.size, CalendarSchedule.size * (i + 1)));
                        if (s != null)
                            config.getEvents()[i] = s;
                    }
                    break;
                case collActs:
                    // Same slicing as for events, with ScanConfig.totalSize bytes per slot
                    // and four slots.
                    for (int i = 0; i < 4; i++) {
                        ScanConfig s = (ScanConfig) section.parser
                                .decode(Arrays.copyOfRange(data, i * ScanConfig.totalSize, ScanConfig.totalSize * (i + 1)));
                        if (s != null)
                            config.getCollActs()[i] = s;
                    }
                    break;
                case uploadActs:
                    // Same slicing again, four slots of UploadSettings.totalSize bytes each; a
                    // slot that decodes to null keeps the default element created by
                    // UploadSettings.createArray.
                    for (int i = 0; i < 4; i++) {
                        UploadSettings s = (UploadSettings) section.parser
                                .decode(Arrays.copyOfRange(data, i * UploadSettings.totalSize, UploadSettings.totalSize * (i + 1)));
                        if (s != null)
                            config.getUploadActs()[i] = s;
                    }
                    break;
                case smsAction:
                    config.setSmsAction(data);
                    break;
                case lBusSettings:
                    config.setLBusSettings((DeviceConfig) parsed);
                    break;
                case modBusSettings:
                    config.setModBusSettings(data);
                    break;
                case pulseSettings:
                    config.setPulseSettings(data);
                    break;
                case rs485Settings:
                    config.setRs485Settings(data);
                    break;
                case notificationSettings:
                    config.setNotificationSettings(data);
                    break;
                case fwuSettings:
                    config.setFwuSettings(data);
                    break;
                case confOverNb1Settings:
                    config.setConfOverNb1Settings(data);
                    break;
                case lw2M2M:
                    config.setLw2M2M((NotifyConfig) parsed);
                    break;
                case prefilter:
                    config.setPrefilter((DeviceIdentity) parsed);
                    break;
                case reservedBytes:
                    config.setReservedBytes(data);
                    break;
                case endsig:
                    config.setEndsig((String) parsed);
                    break;
                case padding2:
                    config.setPadding2(data);
                    break;
            }

        }

        // Every section has now been read, so the buffer position has advanced by exactly SIZE
        // bytes.
        return config;
    }

    public void setLw2M2M(NotifyConfig lw2M2M) {
        this.lw2M2M = lw2M2M;
    }

    public ScanConfig[] getCollActs() {
        return collActs;
    }

    @Override
    public ConfigData copy() {
        // Delegates to clone, so ConfigData copies are the same write-and-parse deep copy.
        return this.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. Array slots are compared
        // first, then the scalar, object and raw-byte sections, with Arrays.equals comparing raw
        // sections by content.
        if (!(obj instanceof DeviceConfig2))
            return false;

        DeviceConfig2 c = (DeviceConfig2) obj;

        for (int i = 0; i < 5; i++)
            if (!c.getEvents()[i].equals(events[i]))
                return false;

        for (int i = 0; i < 4; i++) {
            if (!c.getCollActs()[i].equals(collActs[i]))
                return false;

            if (!c.getUploadActs()[i].equals(uploadActs[i]))
                return false;
        }

        return c.getVersion() == this.version
                && Arrays.equals(c.getPadding1(), this.getPadding1())
                && c.getFlashUpdates() == flashUpdates
                && c.getDeviceTag().equals(deviceTag)
                && c.getNb1Settings().equals(nb1Settings)
                && c.getTimeSettings().equals(timeSettings)
                && c.getDeviceSettings().equals(deviceSettings)
                && Arrays.equals(c.getSmsAction(), this.getSmsAction())
                && c.getLBusSettings().equals(lBusSettings)
                && Arrays.equals(c.getModBusSettings(), this.getModBusSettings())
                && Arrays.equals(c.getPulseSettings(), this.getPulseSettings())
                && Arrays.equals(c.getRs485Settings(), this.getRs485Settings())
                && Arrays.equals(c.getNotificationSettings(), this.getNotificationSettings())
                && Arrays.equals(c.getFwuSettings(), this.getFwuSettings())
                && Arrays.equals(c.getConfOverNb1Settings(), this.getConfOverNb1Settings())
                && c.getLw2M2M().equals(lw2M2M)
                && c.getPrefilter().equals(prefilter)
                && Arrays.equals(c.getReservedBytes(), this.getReservedBytes())
                && c.getEndsig().equals(endsig)
                && Arrays.equals(c.getPadding2(), this.getPadding2());
    }

    public TagList getConnection() {
        return connection;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public String getDeviceTag() {
        return deviceTag;
    }

    @Override
    public int hashCode() {
        // Mixes in the same fields that equals compares, using the 31 multiplier, so equal
        // configurations hash equally even though the terms come in a different order.
        int hash = 17;
        hash = 31 * hash + getVersion();
        hash = 31 * hash + Arrays.hashCode(getPadding1());
        hash = 31 * hash + getFlashUpdates();
        hash = 31 * hash + getDeviceTag().hashCode();
        hash = 31 * hash + getNb1Settings().hashCode();
        hash = 31 * hash + getTimeSettings().hashCode();
        hash = 31 * hash + getDeviceSettings().hashCode();
        hash = 31 * hash + Arrays.hashCode(getSmsAction());
        hash = 31 * hash + getLBusSettings().hashCode();
        hash = 31 * hash + getLw2M2M().hashCode();
        hash = 31 * hash + getPrefilter().hashCode();
        hash = 31 * hash + Arrays.hashCode(getModBusSettings());
        hash = 31 * hash + Arrays.hashCode(getPulseSettings());
        hash = 31 * hash + Arrays.hashCode(getRs485Settings());
        hash = 31 * hash + Arrays.hashCode(getNotificationSettings());
        hash = 31 * hash + Arrays.hashCode(getFwuSettings());
        hash = 31 * hash + Arrays.hashCode(getConfOverNb1Settings());
        hash = 31 * hash + Arrays.hashCode(getReservedBytes());
        hash = 31 * hash + getEndsig().hashCode();
        hash = 31 * hash + Arrays.hashCode(getPadding2());

        // The array slots come last: events first, then collActs and uploadActs interleaved slot
        // by slot.
        for (int i = 0; i < 5; i++)
            hash = 31 * hash + getEvents()[i].hashCode();

        for (int i = 0; i < 4; i++) {
            hash = 31 * hash + getCollActs()[i].hashCode();
            hash = 31 * hash + getUploadActs()[i].hashCode();
        }

        return hash;
    }

    public CalendarSchedule[] getEvents() {
        return events;
    }

    @Override
    public boolean isExpertMode() {
        // Returns true as soon as any event uses a selectable day of month, a non-zero jitter,
        // every day of month, a getPerHour above 1 or any hour of day. It also returns true when
        // collActs[0] has an rxDuration above 1800, RSSI bounds other than 127 and -108, or useDLL
        // set. Only collActs[0] is inspected among the scan slots.
        for (CalendarSchedule action : getEvents()) {
            if (!Collections.disjoint(action.getDaysOfMonth(), CalendarSchedule.DayOfMonth.getSelectableDaysOfMonth()))
                return true;
            if (action.getJitter() != 0)
                return true;
            if (action.getDaysOfMonth().size() == CalendarSchedule.DayOfMonth.values().length)
                return true;
            // The rxDuration test sits inside the loop but reads only collActs[0], so it gives the
            // same answer on each of the five passes.
            if (action.getPerHour() > 1 || action.getHoursOfDay().size() != 0 || getCollActs()[0].getRxDuration() > 1800)
                return true;
        }

        if (getCollActs()[0].getMaxRssi() != 127 || getCollActs()[0].getMinRssi() != -108)
            return true;
        return getCollActs()[0].isUseDLL();
    }

    public DeviceConfig getLBusSettings() {
        return lBusSettings;
    }

    @Override
    public ByteBuffer toBuffer() {
        // Allocates exactly SIZE bytes; each section must write precisely its width, or later
        // sections shift and a put can throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        for (Section section : Section.values()) {
            switch (section) {
                case version:
                    // Numbers are encoded by ByteCodec.intToBytes and then cut or zero-padded to
                    // the section width with Arrays.copyOf, so version keeps only the first byte
                    // of that encoding and flashUpdates the first four.
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getVersion()), section.getSize()));
                    break;
                case padding1:
                    buffer.put(getPadding1());
                    break;
                case flashUpdates:
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getFlashUpdates()), section.getSize()));
                    break;
                case deviceTag:
                    // Strings are encoded with the platform default charset and fitted to the
                    // width: a tag "abc" becomes those 3 bytes followed by 125 zeros, and a longer
                    // tag is cut at 128 bytes.
                    buffer.put(Arrays.copyOf(getDeviceTag().getBytes(), section.getSize()));
                    break;
                case nb1Settings:
                    // put(ByteBuffer) copies the nested buffer's remaining bytes, so each nested
                    // toBuffer must return exactly its Section width with position at the start.
                    buffer.put(getNb1Settings().toBuffer());
                    break;
                case timeSettings:
                    buffer.put(getTimeSettings().toBuffer());
                    break;
                case deviceSettings:
                    buffer.put(getDeviceSettings().toByteBuffer());
                    break;
                case events:
                    // Loops over the actual array length, which matches the Section multiplier
                    // because the arrays are final and created with 5 and 4 slots.
                    for (int i = 0; i < getEvents().length; i++)
                        buffer.put(getEvents()[i].toBuffer());
                    break;
                case collActs:
                    for (int i = 0; i < getCollActs().length; i++)
                        buffer.put(getCollActs()[i].toBuffer());
                    break;
                case uploadActs:
                    for (int i = 0; i < getUploadActs().length; i++)
                        buffer.put(getUploadActs()[i].toBuffer());
                    break;
                case smsAction:
                    buffer.put(getSmsAction());
                    break;
                case lBusSettings:
                    buffer.put(getLBusSettings().toBuffer());
                    break;
                case modBusSettings:
                    buffer.put(getModBusSettings());
                    break;
                case pulseSettings:
                    buffer.put(getPulseSettings());
                    break;
                case rs485Settings:
                    buffer.put(getRs485Settings());
                    break;
                case notificationSettings:
                    buffer.put(getNotificationSettings());
                    break;
                case fwuSettings:
                    buffer.put(getFwuSettings());
                    break;
                case confOverNb1Settings:
                    buffer.put(getConfOverNb1Settings());
                    break;
                case lw2M2M:
                    buffer.put(getLw2M2M().toBuffer());
                    break;
                case prefilter:
                    buffer.put(getPrefilter().serialize());
                    break;
                case reservedBytes:
                    buffer.put(getReservedBytes());
                    break;
                case endsig:
                    buffer.put(Arrays.copyOf(getEndsig().getBytes(), section.getSize()));
                    break;
                case padding2:
                    buffer.put(getPadding2());
                    break;
                // Every constant has its own case, so this branch is not reached; a section added
                // without a case would be written as zeros.
                default:
                    buffer.put(new byte[section.getSize()]);
            }
        }
        ((Buffer) buffer).flip();
        // The buffer was flipped just above, so position is 0 and limit is SIZE, ready to be read
        // or passed to parse. Calling flip through Buffer keeps the call resolvable on Java 8,
        // where ByteBuffer does not override flip.
        return buffer;
    }

    public NbIotProfile getNb1Settings() {
        return nb1Settings;
    }

    public DeviceIdentity getPrefilter() {
        return prefilter;
    }
}
