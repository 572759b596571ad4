/*
 * Decodes a fixed 64-byte block of session statistics: a timestamp, an upload status, a session
 * id, a duration, a byte count and packet counters. StatsField lists the fields in wire order with
 * their sizes and decoders, and STATS_SIZE is their sum. fromBuffer reads the fields in that order
 * into a new instance through private setters, leaving callers only getters.
 */
package device.config;

import java.io.Serializable;
import java.nio.ByteBuffer;
import function.ByteDecoder;
import util.ByteCodec;

/*################################################# session statistics #############################################################################*/
public class SessionStats implements Serializable
{

    /**
     * Offsets follow declaration order: unixtime 0, ul_status 4, padding 6, sessionId 8, duration
     * 12, byteCount 16, numPktsToSend 20, numPktsSend 24, numPktsLost 28, reserved 32 to 63. A
     * null parser marks bytes that are only skipped.
     */
    private enum StatsField
    {
        unixtime(4, ByteCodec::bytesToInt),

        ul_status(2, ByteCodec::bytesToInt),
        padding(2, null),

        sessionId(4, ByteCodec::bytesToInt),
        duration(4, ByteCodec::bytesToInt),

        byteCount(4, ByteCodec::bytesToInt),

        numPktsToSend(4, ByteCodec::bytesToInt),
        numPktsSend(4, ByteCodec::bytesToInt),
        numPktsLost(4, ByteCodec::bytesToInt),

        reserved(32, null);

        private final int                                       size;
        private final ByteDecoder<byte[], Serializable>       parser;

        StatsField(int size, ByteDecoder<byte[], Serializable> parser)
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
            for(StatsField field: StatsField.values())
                sum += field.getSize();
            return sum;
        }
    }

    private long timestamp;
    /**
     * Null when the status field yields no decoded value.
     */
    private StatusCode ulStatus;
    /** The status as received, also a code that StatusCode does not list */
    private int ulStatusCode;
    private long sessionId;
    private long duration;
    private long byteCount;
    private long numPktsToSend;
    private long numPktsSend;

    /**
     * 4 + 2 + 2 + 4 × 6 + 32 = 64 bytes.
     */
    public static final int STATS_SIZE = StatsField.totalSize();

    //************** Static methods *****************************************************************************************************/

    /**
     * Creator from ByteS
     *
     * @param buffer source buffer
     * @return session statistics
     */
    public static SessionStats fromBytes(byte[] buffer)
    {
        // A null array makes ByteBuffer.wrap throw NullPointerException before fromBuffer can
        // return null.
        return fromBuffer(ByteBuffer.wrap(buffer));
    }

    /**
     * Creator from Buffer
     * @param bytes    source bytes
     * @return session statistics
     */
    public static SessionStats fromBuffer(ByteBuffer bytes)
    {
        if(bytes == null)
            return null;
        SessionStats stats = new SessionStats();
        // The switch below lists fields out of order, but the loop runs in declaration order, and
        // that order decides the read offsets. There is no length check, so fewer than 64
        // remaining bytes makes get throw BufferUnderflowException.
        for(StatsField field: StatsField.values())
        {
            byte[] buffer = new byte[field.getSize()];
            bytes.get(buffer);
            Serializable value = null;
            if(field.parser != null)
                value = (field.parser.decode(buffer));
            switch (field)
            {
                case unixtime:
                    // Seconds become milliseconds, and multiplying as long avoids int overflow:
                    // 100 becomes 100000.
                    stats.setTimestamp(value != null ? 1000L*(int)value : 0L);
                    break;
                case byteCount:
                    // The ternary mixes int and long, so the decoded int widens to long by sign
                    // extension and a negative int stays negative.
                    stats.setByteCount(value != null ? (int) value : 0L);
                    break;
                case duration:
                    stats.setDuration(value != null ? (int) value : 0L);
                    break;
                case numPktsSend:
                    stats.setNumPktsSend(value != null ? (int) value : 0L);
                    break;
                case numPktsLost:
                    stats.setNumPktsLost(value != null ? (int) value : 0L);
                    break;
                case numPktsToSend:
                    stats.setNumPktsToSend(value != null ? (int) value : 0L);
                    break;
                case padding:
                    break;
                case reserved:
                    break;
                case ul_status:
                    stats.setUlStatus(value != null ? StatusCode.fromPacked((int)value) : null);
                    // The raw number is assigned to the field directly, with 0 when nothing was
                    // decoded, so it is kept even when the mapped StatusCode is absent.
                    stats.ulStatusCode = value != null ? (int) value : 0;
                    break;
                case sessionId:
                    stats.setSessionId(value != null ? (int) value : 0L);
                    break;
            }
        }
        return stats;
    }
    
    //******* Getters & setters *****************************************************************************************************************/

    private void setDuration(long duration)
    {
        this.duration = duration;
    }

    private void setNumPktsLost(long packetsLost)
    {
    }

    private void setNumPktsSend(long packetsSend)
    {
        this.numPktsSend = packetsSend;
    }

    private void setNumPktsToSend(long packetsToSend)
    {
        this.numPktsToSend = packetsToSend;
    }

    private void setSessionId(long sessionId)
    {
        this.sessionId = sessionId;
    }

    private void setByteCount(long byteCount)
    {
        this.byteCount = byteCount;
    }

    private void setUlStatus(StatusCode ulStatus)
    {
        this.ulStatus = ulStatus;
    }

    private void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getDuration()
    {
        return duration;
    }

    public long getNumPktsSend()
    {
        return numPktsSend;
    }

    public long getNumPktsToSend()
    {
        return numPktsToSend;
    }

    public long getSessionId()
    {
        return sessionId;
    }

    public long getByteCount()
    {
        return byteCount;
    }

    public StatusCode getUlStatus()
    {
        return ulStatus;
    }

    public int getUlStatusCode()
    {
        return ulStatusCode;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
