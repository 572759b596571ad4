/*
 * Decodes a fixed 16-byte activity log entry into a timestamp in milliseconds and an ActivityType.
 * RecordField lists the fields in wire order with their byte sizes and decoders, and their sum
 * gives RECORD_SIZE. fromBytes walks those fields over the input and maps each decoded value onto
 * a new record through private setters, so callers can only read the result.
 */
package device.config;

import java.io.Serializable;
import java.nio.ByteBuffer;
import function.ByteDecoder;
import resources.SelfTestMessages;
import util.ByteCodec;

public class ActivityRecord implements Serializable
{
    /**
     * Declaration order is the byte layout, because values() returns constants in that order:
     * unixtime at offset 0, activity at 4, reserved from 5 to 15. A null parser means those bytes
     * are read only to move past them.
     */
    private enum RecordField
    {
        unixtime(4, ByteCodec::bytesToInt),
        activity(1, ByteCodec::bytesToInt),
        reserved(11, null);
        private final int                                       size;
        private final ByteDecoder<byte[], Serializable>       parser;

        RecordField(int size, ByteDecoder<byte[], Serializable> parser)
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
            for(RecordField field: values())
                sum += field.getSize();
            return sum;
        }
    }

    /**
     * Maps a one-byte activity code to a constant and to a message resource id for its display
     * name; codes between the listed ones, such as 0x06, have no constant.
     */
    public enum ActivityType
    {
        NB1_LINK_TEST(SelfTestMessages.activity_nb1_link_test, 0x01),
        COLLECT(SelfTestMessages.activity_collect, 0x02),
        UPLOAD(SelfTestMessages.activity_upload, 0x03),
        BUILD_RSL(SelfTestMessages.activity_build_rsl, 0x04),
        GET_TIME_VIA_NTP(SelfTestMessages.activity_get_time_via_ntp, 0x05),

        JSON_CFG(SelfTestMessages.activity_json_cfg, 0x60),

        FW_UPDATE_INIT(SelfTestMessages.activity_fw_update_init, 0x70),
        FW_UPDATE_VERIFY(SelfTestMessages.activity_fw_update_verify, 0x71),

        IDLE(SelfTestMessages.activity_idle, 0xFF),
        ;

        final int nameResId;
        final int code;

        ActivityType(int typeNameResourceId, int code)
        {
            this.nameResId = typeNameResourceId;
            this.code = code;
        }

        /**
         * Linear scan over all constants that returns null for an unlisted code, so getActivity
         * can yield null.
         */
        public static ActivityType fromCode(int code)
        {
            for(ActivityType activityType: values())
                if(activityType.code == code)
                    return activityType;
            return null;
        }

        // returns the type name resource id
        public int getNameResId()
        {
            return nameResId;
        }
    }

    private long         timestamp;
    private ActivityType activity;

    /**
     * Computed once from RecordField, so resizing a field there changes the required input length,
     * here 4 + 1 + 11 = 16.
     */
    public static final int RECORD_SIZE = RecordField.totalSize();

    //**** Static methods *****************************************************************************************************************/

    public static ActivityRecord fromBytes(byte[] buffer)
    {
        // ByteBuffer.wrap throws NullPointerException for a null array, so a null input ends in an
        // exception rather than a result.
        ByteBuffer bytes = ByteBuffer.wrap(buffer);
        ActivityRecord record = new ActivityRecord();
        // Any length other than RECORD_SIZE yields an empty record with timestamp 0 and a null
        // activity instead of an exception.
        if(bytes.capacity() != RECORD_SIZE)
            return record;
        for(RecordField field: RecordField.values())
        {
            byte[] buf = new byte[field.getSize()];
            // Each get fills the fresh array and advances the position by its size, so the fields
            // are consumed back to back.
            bytes.get(buf);
            Serializable value = null;
            if(field.parser != null)
                value = field.parser.decode(buf);
            switch(field)
            {
                case unixtime:
                    // The field holds seconds, and multiplying as long gives milliseconds without
                    // int overflow: 100 becomes 100000. The cast unboxes the decoder's result and
                    // needs it to be an Integer.
                    record.setTimestamp(value != null? 1000L * (int)value: 0);
                    break;

                case activity:
                    record.setActivity(value != null? ActivityType.fromCode((int)value): null);
                    break;

                case reserved:
                    break;
            }
        }
        return record;
    }

    //**** Setters ******************************************************************************************************************/

    private void setActivity(ActivityType activity)
    {
        this.activity = activity;
    }

    private void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    //**** Getters *******************************************************************************************************************/

    public ActivityType getActivity()
    {
        return activity;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
