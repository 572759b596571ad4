/*
 * Maps numeric event codes to event constants, with EVENT_INVALID returned for any code it does
 * not list.
 */
package device.config;

import resources.SelfTestMessages;

public enum EventType
{
    EVENT_INVALID(SelfTestMessages.event_invalid, 0x00),
    EVENT_FW_UPDATE(SelfTestMessages.event_fw_update, 0x01),
    EVENT_COLLECT(SelfTestMessages.event_collect, 0x02),
    EVENT_NB1_UPLOAD(SelfTestMessages.event_nb1_upload, 0x03),
    EVENT_DAYLIGHT(SelfTestMessages.event_daylight, 0x04),
    EVENT_RECEIVE_SMS(SelfTestMessages.event_receive_sms, 0x05),
    EVENT_PERIODIC(SelfTestMessages.event_periodic, 0x09),
    ;

    final        int       code;

    EventType(int typeNameResourceId, int code)
    {
        this.code = code;
    }

    /**
     *
     * @param code   event code
     * @return event type, or EVENT_INVALID for an unknown code
     */
    public static EventType fromCode(int code)
    {
        // Codes 0x06 to 0x08 and anything above 0x09 return EVENT_INVALID, the same result as code
        // 0x00, so the return value cannot tell these cases apart.
        for(EventType eventType: values())
            if(eventType.code == code)
                return eventType;
        return EVENT_INVALID;
    }

    /**
     *
     * @return event type numeric code
     */
    public int getCode()
    {
        return code;
    }
}
