/*
 * Wire layout of a device tag: each constant gives a field's byte count and the decoder from bytes
 * to that field. Declaration order is both the byte order in the buffer and the part index in the
 * dashed text, so reordering the constants changes both formats.
 */
package app.deviceid;

import java.io.Serializable;

import function.ByteDecoder;

public enum FieldType
{
    ID(4, IdField::fromBytes),
    MANUFACTURER(2, ManufacturerField::fromBytes),
    VERSION(1, VersionField::fromBytes),
    DEVICE_TYPE(1, DeviceTypeField::fromBytes);

    private final int length;
    private final ByteDecoder<byte[], Serializable> parser;

    FieldType(int length, ByteDecoder<byte[], Serializable> parser)
    {
        this.length = length;
        this.parser = parser;
    }

    public static int totalLength()
    {
        int length = 0;
        for (FieldType fieldType : values())
        {
            length += fieldType.getLength();
        }

        return length;
    }

    public Serializable parse(byte[] byteArray)
    {
        return parser.decode(byteArray);
    }

    public int getLength()
    {
        return length;
    }
}
