/*
 * A device tag is made of four fields (ID, manufacturer, version and device type) and converts to
 * an 8-byte binary form and to dash-separated text. Binary reads walk FieldType in declaration
 * order, take each field's byte count from the buffer and decode it with that FieldType's parser;
 * toBuffer writes the fields back in the same order. Text parsing splits on '-' and picks each
 * part by FieldType ordinal, which matches the order toString writes. A tag is valid only if all
 * four fields are valid, and the flag is fixed at construction.
 */
package app.deviceid;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

public class DeviceTag implements Serializable
{
    /**
     * 4 + 2 + 1 + 1 = 8 bytes, summed from FieldType.
     */
    public static final int TAG_LENGTH = FieldType.totalLength();

    private IdField             idField;

    private ManufacturerField   manufacturerField;

    private VersionField        versionField;

    private DeviceTypeField     deviceTypeField;

    private final boolean       valid;

    public DeviceTag()
    {
        this.idField = null;
        this.manufacturerField = null;
        this.versionField = null;
        this.deviceTypeField = null;
        this.valid = false;
    }

    public DeviceTag(IdField idField,
                     ManufacturerField manufacturerField,
                     VersionField versionField,
                     DeviceTypeField deviceTypeField)
    {
        this.idField = idField;
        this.manufacturerField = manufacturerField;
        this.versionField = versionField;
        this.deviceTypeField = deviceTypeField;

        // Any null field throws NullPointerException here. Validity is not part of equals or
        // hashCode.
        this.valid = idField.isValid() && manufacturerField.isValid()
                && versionField.isValid() && deviceTypeField.isValid();
    }


    public static DeviceTag fromBytes(byte[] byteArray)
    {
        return fromBuffer(ByteBuffer.wrap(byteArray));
    }

    public static DeviceTag fromBuffer(ByteBuffer buffer)
    {
        // Checks capacity, not remaining bytes, and reads from the current position. A buffer
        // whose position is past 0 runs out and throws BufferUnderflowException.
        if (buffer.capacity() != FieldType.totalLength())
        {
            throw new IllegalArgumentException(
                    String.format("the byteArray size:%d is not equal %d",
                            buffer.capacity(), FieldType.totalLength()));
        }

        IdField idField = null;
        ManufacturerField manufacturerField = null;
        VersionField versionField = null;
        DeviceTypeField deviceTypeField = null;

        for (FieldType fieldType : FieldType.values())
        {
            byte[] fieldValue = new byte[fieldType.getLength()];
            buffer.get(fieldValue);

            // The parser returns Serializable, so the switch casts it to the concrete field type
            // for this FieldType.
            Serializable baseField = fieldType.parse(fieldValue);
            switch (fieldType)
            {
                case ID:
                    idField = (IdField) baseField;
                    break;
                case MANUFACTURER:
                    manufacturerField = (ManufacturerField) baseField;
                    break;
                case VERSION:
                    versionField = (VersionField) baseField;
                    break;
                case DEVICE_TYPE:
                    deviceTypeField = (DeviceTypeField) baseField;
                    break;
            }
        }

        return new DeviceTag(idField, manufacturerField, versionField, deviceTypeField);
    }

    public static DeviceTag fromString(String value)
    {
        // For "12345678-ABC-01-0A" the ID, manufacturer, version and device type are parts 0 to 3.
        // Fewer than four parts throws ArrayIndexOutOfBoundsException, and extra parts are
        // ignored.
        String[] parts = value.split("-");
        return new DeviceTag(new IdField(parts[FieldType.ID.ordinal()])
                , new ManufacturerField(parts[FieldType.MANUFACTURER.ordinal()])
                , new VersionField(parts[FieldType.VERSION.ordinal()])
                , new DeviceTypeField(parts[FieldType.DEVICE_TYPE.ordinal()]));
    }

    public DeviceTypeField getDeviceType()
    {
        return deviceTypeField;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (!(other instanceof DeviceTag))
        {
            return false;
        }

        DeviceTag device = (DeviceTag) other;
        return Objects.equals(idField, device.idField)
                && Objects.equals(manufacturerField, device.manufacturerField)
                && Objects.equals(versionField, device.versionField)
                && Objects.equals(deviceTypeField, device.deviceTypeField);
    }

    public IdField getId()
    {
        return idField;
    }

    public ManufacturerField getManufacturer()
    {
        return manufacturerField;
    }

    public VersionField getVersion()
    {
        return versionField;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getId(), getManufacturer(), getVersion(), getDeviceType());
    }

    public boolean isValid()
    {
        return valid;
    }

    public ByteBuffer toBuffer()
    {
        ByteBuffer buffer = ByteBuffer.allocate(TAG_LENGTH);

        // Fields go in FieldType order, the layout fromBuffer reads. The buffer is then rewound to
        // position 0 through the Buffer type, which binds the call to Buffer.rewind on Java 8 as
        // well as on later runtimes.
        buffer.put(idField.toBytes());
        buffer.put(manufacturerField.toBytes());
        buffer.put(versionField.toBytes());
        buffer.put(deviceTypeField.toBytes());

        ((Buffer) buffer).rewind();

        return buffer;
    }

    @Override
    public String toString()
    {
        // String.valueOf prints a null ID as "null" and starts the concatenation. With non-null
        // fields, the output splits back into the same four texts in fromString.
        return String.valueOf(idField)
                + '-'
                + manufacturerField
                + '-'
                + versionField
                + '-'
                + deviceTypeField;
    }

}
