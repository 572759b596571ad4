/*
 * Decodes an 8-byte voltage measurement record into voltages without load, at start and at end, a
 * duration and a temperature, each widened to long. VoltageField gives the sizes and decoders in
 * wire order, and VOLTAGE_SIZE is their sum. fromBuffer checks the size, then reads the fields in
 * that order into a new report through private setters.
 */
package device.config;

import java.io.Serializable;
import java.nio.ByteBuffer;
import function.ByteDecoder;
import util.ByteCodec;

public class VoltageReport implements Serializable
{
    /**
     * Declaration order sets the offsets: the three 2-byte voltages at 0, 2 and 4, duration at 6
     * and temp at 7. Only temp uses bytesToSignedInt.
     */
    private enum VoltageField
    {
        voltageWithoutLoad(2, ByteCodec::bytesToInt),
        voltageStart(2, ByteCodec::bytesToInt),
        voltageEnd(2, ByteCodec::bytesToInt),

        duration(1, ByteCodec::bytesToInt),
        temp(1, ByteCodec::bytesToSignedInt);

        private final int                                     size;
        private final ByteDecoder<byte[], Serializable>     parser;

        VoltageField(int size, ByteDecoder<byte[], Serializable> parser)
        {
            this.size = size;
            this.parser = parser;
        }

        public int getSize()
        {
            return size;
        }

        public static int totalSize()
        {
            int sum = 0;
            for(VoltageField field: VoltageField.values())
                sum += field.getSize();
            return sum;
        }
    }

    private long noLoadVoltage;
    private long startVoltage;
    private long endVoltage;
    private long duration;
    private long temperature;

    /**
     * 2 + 2 + 2 + 1 + 1 = 8.
     */
    public static final int VOLTAGE_SIZE = VoltageField.totalSize();

    /**
     * Creator from ByteS
     *
     * @param buffer source buffer
     * @return voltage report
     */
    public static VoltageReport fromBytes(byte[] buffer)
    {
        // A null array makes ByteBuffer.wrap throw NullPointerException, so fromBuffer returns
        // null only for a null ByteBuffer.
        return fromBuffer(ByteBuffer.wrap(buffer));
    }

    /**
     * Creator from Buffer
     * @param bytes    source bytes
     * @return voltage report, empty if the size does not match
     */
    public static VoltageReport fromBuffer(ByteBuffer bytes)
    {
        if(bytes == null)
            return null;
        VoltageReport report = new VoltageReport();
        // Checks capacity, not remaining bytes. A larger buffer yields an all-zero report even
        // when it is positioned at a valid record, and an 8-byte buffer whose position is past 0
        // makes get throw BufferUnderflowException.
        if(bytes.capacity() != VOLTAGE_SIZE)
            return report;
        for(VoltageField field: VoltageField.values())
        {
            byte[] buffer = new byte[field.getSize()];
            // Each get advances the position by the field size, so the fields are consumed back to
            // back.
            bytes.get(buffer);
            Serializable value = null;
            if(field.parser != null)
                value = field.parser.decode(buffer);
            switch(field)
            {
                case voltageWithoutLoad:
                    // The ternary mixes int and long, so the decoded int widens to long, and 0 is
                    // used when a parser yields null.
                    report.setNoLoadVoltage(value != null ? (int) value : 0L);
                    break;

                case voltageStart:
                    report.setVoltageStart(value != null ? (int) value : 0L);
                    break;

                case voltageEnd:
                    report.setVoltageEnd(value != null ? (int) value : 0L);
                    break;

                case duration:
                    report.setDuration(value != null ? (int) value : 0L);
                    break;

                case temp:
                    // The value from bytesToSignedInt keeps its sign when widened, so a negative
                    // temperature stays negative.
                    report.setTemperature(value != null ? (int) value : 0L);
                    break;
            }
        }
        return report;
    }

    //**** Setters *******************************************************************************************************************/

    private void setDuration(long duration)
    {
        this.duration = duration;
    }

    private void setTemperature(long temperature)
    {
        this.temperature = temperature;
    }

    private void setVoltageEnd(long endVoltage)
    {
        this.endVoltage = endVoltage;
    }

    private void setVoltageStart(long startVoltage)
    {
        this.startVoltage = startVoltage;
    }

    private void setNoLoadVoltage(long noLoadVoltage)
    {
        this.noLoadVoltage = noLoadVoltage;
    }

    //**** Getters ******************************************************************************************************************/

    public long getDuration()
    {
        return duration;
    }

    public long getTemperature()
    {
        return temperature;
    }

    public long getVoltageEnd()
    {
        return endVoltage;
    }

    public long getVoltageStart()
    {
        return startVoltage;
    }

    public long getNoLoadVoltage()
    {
        return noLoadVoltage;
    }
}
