/*
 * Models a 24-byte identity filter made of four one-byte type codes and four packed three-letter
 * manufacturer codes, with reserved gaps between them. IdentityField gives the wire order and
 * widths. parse slices a byte array by those fields and decodes each into strings, and serialize
 * packs the strings back, leaving the reserved bytes zero. An entry that is null or empty is
 * written as all 0xff bytes and reads back as an empty string.
 */
package device.config;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import function.ByteDecoder;
import util.ByteCodec;

public class DeviceIdentity implements Serializable {
    public static final int SIZE = IdentityField.totalSize();
    /**
     * Two 0xff bytes mark an empty manufacturer slot, both when packing and when unpacking.
     */
    private static final byte[] EMPTY_MARKER = new byte[]{(byte) 0xff, (byte) 0xff};

    private String[] dType;
    private String[] manufacturer;

    public DeviceIdentity() {
        // One string for each dType byte, four entries in all.
        this.dType = new String[IdentityField.dType.getSize()];
        // Two bytes per manufacturer entry, so the 8-byte field holds 4 entries.
        this.manufacturer = new String[IdentityField.manufacturer.getSize() / 2];
    }

    /**
     * Expects at least SIZE bytes; the reserved fields are read past and thrown away, so their
     * content does not survive a later serialize.
     */
    public static DeviceIdentity parse(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        DeviceIdentity identity = new DeviceIdentity();
        for (IdentityField field : IdentityField.values()) {
            byte[] array = new byte[field.getSize()];
            buffer.get(array);

            String[] parsed = null;

            if (field.decoder != null)
                parsed = field.decoder.decode(array);

            switch (field) {
                case dType:
                    identity.dType = parsed;
                    break;
                case manufacturer:
                    identity.manufacturer = parsed;
                    break;
            }
        }
        return identity;
    }

    /**
     * Parses each entry as hexadecimal into a single byte, so "1A" becomes 0x1A, while null or
     * empty entries become 0xff.
     */
    private byte[] packDType(String[] strings) {
        ByteBuffer buffer = ByteBuffer.allocate(strings.length);
        for (String string : strings)
            if (string != null && string.length() != 0)
                buffer.put(((byte) Integer.parseInt(string, 16)));
            else
                buffer.put(((byte) 0xff));
        return buffer.array();
    }

    /**
     * Packs three letters into 15 bits over two bytes, low byte first, storing each letter as its
     * code minus 64. Entries need at least three ASCII characters, and only the first three are
     * used. For "ABC" (values 1, 2 and 3) the bytes are 0x43 and 0x04.
     */
    private byte[] packManufacturer(String[] strings) {
        ByteBuffer buffer = ByteBuffer.allocate(strings.length * 2);
        for (String string : strings)
            if (string != null && string.length() != 0) {
                byte[] b = string.getBytes(StandardCharsets.US_ASCII);
                buffer
                        .put(new byte[]{
                                (byte) ((b[2] - 64 & 0x1f) | ((b[1] - 64 & 0x07) << 5)),
                                (byte) (((b[0] - 64 & 0x1f) << 2) | ((b[1] - 64 & 0x18) >> 3))
                        });
            } else
                buffer.put(EMPTY_MARKER);
        return buffer.array();
    }

    static String[] decodeDType(byte[] b) {
        return unpackDType(b);
    }

    static String[] decodeManufacturer(byte[] b) {
        return unpackManufacturer(b);
    }

    private static String[] unpackDType(byte[] bytes) {
        String[] ret = new String[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            if (bytes[i] != (byte) 0xff)
                ret[i] = ByteCodec.byteToHex(bytes[i]);
            else
                ret[i] = "";
        return ret;
    }

    /**
     * Reverses packManufacturer: the bytes 0x43 and 0x04 yield the values 1, 2 and 3, which plus
     * 64 give "ABC", and the empty marker yields an empty string.
     */
    private static String[] unpackManufacturer(byte[] bytes) {
        String[] ret = new String[bytes.length / 2];
        for (int i = 0; i < bytes.length; i += 2)
            if (!Arrays.equals(Arrays.copyOfRange(bytes, i, i + 2), EMPTY_MARKER)) {
                byte[] b = new byte[3];
                int high = i + 1;
                b[0] = ((byte) ((((bytes[high] & 0x7c) >> 2) + 64)));
                b[1] = ((byte) ((((bytes[high] & 0x03) << 3) | (bytes[i] & 0xe0) >> 5) + 64));
                b[2] = ((byte) (((bytes[i] & 0x1f) + 64)));
                ret[i / 2] = (new String(b, StandardCharsets.US_ASCII));
            } else
                ret[i / 2] = ("");
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeviceIdentity))
            return false;

        DeviceIdentity i = (DeviceIdentity) obj;

        for (int j = 0; j < dType.length; j++)
            if (!Objects.equals(i.dType[j], dType[j]))
                return false;

        for (int j = 0; j < manufacturer.length; j++)
            if (!Objects.equals(i.manufacturer[j], manufacturer[j]))
                return false;

        return true;
    }

    public String[] getManufacturer() {
        return manufacturer;
    }

    public String[] getDType() {
        return dType;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + Arrays.hashCode(this.manufacturer);
        result = 31 * result + Arrays.hashCode(this.dType);
        return result;
    }

    public ByteBuffer serialize() {
        // Reserved fields are skipped by moving the position forward, which leaves the zeros from
        // allocate in place; the buffer is flipped at the end so reading starts at position 0.
        ByteBuffer buf = ByteBuffer.allocate(SIZE);
        for (IdentityField field : IdentityField.values()) {
            switch (field) {
                case dType:
                    buf.put(packDType(dType));
                    break;
                case manufacturer:
                    buf.put(packManufacturer(manufacturer));
                    break;
                case reserved1:
                case reserved2:
                    ((Buffer) buf).position(buf.position() + field.getSize());
            }
        }
        ((Buffer) buf).flip();
        return buf;
    }

    /**
     * Declaration order is the wire order used by both parse and serialize: dType 4, reserved1 4,
     * manufacturer 8 and reserved2 8 bytes, 24 in all.
     */
    enum IdentityField {
        dType(4, DeviceIdentity::decodeDType),
        reserved1(4, null),
        manufacturer(8, DeviceIdentity::decodeManufacturer),
        reserved2(8, null);

        private final int size;
        private final ByteDecoder<byte[], String[]> decoder;

        IdentityField(int size, ByteDecoder<byte[], String[]> decoder) {
            this.size = size;
            this.decoder = decoder;
        }

        public int getSize() {
            return size;
        }

        public static int totalSize() {
            int size = 0;
            for (IdentityField field : values()) {
                size += field.getSize();
            }
            return size;
        }
    }
}
