package device.config;

import resources.SelfTestMessages;

/**
 * Status codes reported by the device, each with a message resource id
 * and a packed numeric code.
 */
public enum StatusCode {
    /** Success    */
    SWAN2_STATUSCODE_SUCCESS(SelfTestMessages.statuscode_success, 0, 0, 0),

    /** Generic failure    */
    SWAN2_STATUSCODE_FAILURE(SelfTestMessages.statuscode_failure, 0, 0, 1),

    /** Invalid parameter for function or feature    */
    SWAN2_STATUSCODE_INVALID_PARAMETER(SelfTestMessages.statuscode_invalid_parameter, 0, 0, 2),

    /** Parameter out of range for function or feature    */
    SWAN2_STATUSCODE_PARAM_OUT_OF_RANGE(SelfTestMessages.statuscode_param_out_of_range, 0, 0, 3),

    /** No response from device    */
    SWAN2_STATUSCODE_NO_RESPONSE_FROM_DEVICE(SelfTestMessages.statuscode_no_response_from_device, 0, 0, 4),

    /** Out Of Memory Condition    */
    SWAN2_STATUSCODE_OUT_OF_MEMORY(SelfTestMessages.statuscode_out_of_memory, 0, 0, 5),

    /** Operation timed out    */
    SWAN2_STATUSCODE_TIMEOUT(SelfTestMessages.statuscode_timeout, 0, 0, 6),

    /** Device is busy (please retry later)    */
    SWAN2_STATUSCODE_DEV_BUSY(SelfTestMessages.statuscode_dev_busy, 0, 0, 7),

    /** End of list reached    */
    SWAN2_STATUSCODE_END_OF_LIST(SelfTestMessages.statuscode_end_of_list, 0, 0, 8),

    /** Buffer into which data should be copied is too small    */
    SWAN2_STATUSCODE_BUFFER_TOO_SMALL(SelfTestMessages.statuscode_buffer_too_small, 0, 0, 9),

    /** Needed pointer object is NULL    */
    SWAN2_STATUSCODE_NULL_POINTER(SelfTestMessages.statuscode_null_pointer, 0, 0, 10),

    /** Resource that should be modified or accessed is locked, try again later    */
    SWAN2_STATUSCODE_RESOURCE_LOCKED(SelfTestMessages.statuscode_resource_locked, 0, 0, 11),

    /** Battery is dropped below limit    */
    SWAN2_STATUSCODE_BATTERY_LOW(SelfTestMessages.statuscode_battery_low, 0, 0, 12),

    /**
     * The CM codes share module 2, and most use domain 2, so they pack to 16384 + 512 + error.
     * This one packs to 16897.
     */
    SWAN2_STATUSCODE_CM_NOT_BOOTING(SelfTestMessages.statuscode_cm_not_booting, 2, 2, 1),

    SWAN2_STATUSCODE_CM_INVALID_RESPONSE(SelfTestMessages.statuscode_cm_invalid_response, 2, 2, 3),

    /**
     * This entry and the next use domain 0 rather than 2, so they pack to 516 and 517 instead of
     * 16900 and 16901.
     */
    SWAN2_STATUSCODE_CM_NO_IP(SelfTestMessages.statuscode_cm_no_ip, 0, 2, 4),

    SWAN2_STATUSCODE_CM_NO_SIM(SelfTestMessages.statuscode_cm_no_sim, 0, 2, 5),

    SWAN2_STATUSCODE_CM_SYNC_NTP_FAILED(SelfTestMessages.statuscode_cm_sync_ntp_failed, 2, 2, 6),

    SWAN2_STATUSCODE_CM_GET_TIME_AND_DATE(SelfTestMessages.statuscode_cm_get_time_and_date, 2, 2, 7),

    SWAN2_STATUSCODE_CM_FAILED_TO_OPEN_UDP_SOCKET(SelfTestMessages.statuscode_cm_failed_to_open_udp_socket, 2, 2, 8),

    SWAN2_STATUSCODE_CM_FAILED_TO_CLODE_UDP_SOCKET(SelfTestMessages.statuscode_cm_failed_to_clode_udp_socket, 2, 2, 9),

    SWAN2_STATUSCODE_CM_FAILED_TO_SEND_DATA(SelfTestMessages.statuscode_cm_failed_to_send_data, 2, 2, 10),

    SWAN2_STATUSCODE_CM_FAILED_TO_READ_DATA(SelfTestMessages.statuscode_cm_failed_to_read_data, 2, 2, 11),

    SWAN2_STATUSCODE_CM_FAILED_TO_POWER_OFF(SelfTestMessages.statuscode_cm_failed_to_power_off, 2, 2, 12),

    SWAN2_STATUSCODE_CM_FAILED_TO_ATTACH(SelfTestMessages.statuscode_cm_failed_to_attach, 2, 2, 13),

    SWAN2_STATUSCODE_CM_FAILED_TO_SEND_STRING(SelfTestMessages.statuscode_cm_failed_to_send_string, 2, 2, 14),

    SWAN2_STATUSCODE_CM_FAILED_GETTING_CONSTATS(SelfTestMessages.statuscode_cm_failed_getting_constats, 2, 2, 15),

    SWAN2_STATUSCODE_CM_FAILED_RAI(SelfTestMessages.statuscode_cm_failed_rai, 2, 2, 16),

    SWAN2_STATUSCODE_CM_FAILED_ESQ(SelfTestMessages.statuscode_cm_failed_esq, 2, 2, 17),

    SWAN2_STATUSCODE_CM_FAILED_REVISION(SelfTestMessages.statuscode_cm_failed_revision, 2, 2, 18),

    SWAN2_STATUSCODE_CM_FAILED_IMSI(SelfTestMessages.statuscode_cm_failed_imsi, 2, 2, 19),

    SWAN2_STATUSCODE_CM_FAILED_OPERATOR(SelfTestMessages.statuscode_cm_failed_operator, 2, 2, 20),

    SWAN2_STATUSCODE_CM_FAILED_EXT_INFO(SelfTestMessages.statuscode_cm_failed_ext_info, 2, 2, 21),

    SWAN2_STATUSCODE_CM_SUPP_VOLT_FAILED(SelfTestMessages.statuscode_cm_supp_volt_failed, 2, 2, 22),

    SWAN2_STATUSCODE_CM_TURNED_OFF_UNEXPECTED(SelfTestMessages.statuscode_cm_turned_off_unexpected, 2, 2, 23),

    SWAN2_STATUSCODE_CM_NOT_ATTACHED(SelfTestMessages.statuscode_cm_not_attached, 2, 2, 24),

    SWAN2_STATUSCODE_CM_TIMEOUT_REACHED(SelfTestMessages.statuscode_cm_timeout_reached, 2, 2, 25),

    SWAN2_STATUSCODE_CM_NO_RESPONSE(SelfTestMessages.statuscode_cm_no_response, 2, 2, 26),

    SWAN2_STATUSCODE_CM_ABORT_BY_USER(SelfTestMessages.statuscode_cm_abort_by_user, 2, 2, 27),

    SWAN2_STATUSCODE_CM_REG_DENIED(SelfTestMessages.statuscode_cm_reg_denied, 2, 2, 28),

    SWAN2_STATUSCODE_CM_UNDEFINED_STATE(SelfTestMessages.statuscode_cm_undefined_state, 2, 2, 29),

    SWAN2_STATUSCODE_CM_UPDATE_IMEI_FAILED(SelfTestMessages.statuscode_cm_update_imei_failed, 2, 2, 30),

    SWAN2_STATUSCODE_CM_MAX_RETRIES_RECHED(SelfTestMessages.statuscode_cm_max_retries_reched, 2, 2, 31),

    SWAN2_STATUSCODE_CM_HTTP_CREATE_TIMEOUT(SelfTestMessages.statuscode_cm_http_create_timeout, 2, 2, 32),

    SWAN2_STATUSCODE_CM_HTTP_INST_NOT_CREATED(SelfTestMessages.statuscode_cm_http_inst_not_created, 2, 2, 33),

    SWAN2_STATUSCODE_CM_HTTP_CONNECT_FAILED(SelfTestMessages.statuscode_cm_http_connect_failed, 2, 2, 34),

    SWAN2_STATUSCODE_CM_HTTP_DISCONNECT_FAILED(SelfTestMessages.statuscode_cm_http_disconnect_failed, 2, 2, 35),

    SWAN2_STATUSCODE_CM_HTTP_DESTROY_FAILED(SelfTestMessages.statuscode_cm_http_destroy_failed, 2, 2, 36),

    SWAN2_STATUSCODE_CM_HTTP_NOT_CONNECTED(SelfTestMessages.statuscode_cm_http_not_connected, 2, 2, 37),

    SWAN2_STATUSCODE_CM_HTTP_RECV_TIMEOUT(SelfTestMessages.statuscode_cm_http_recv_timeout, 2, 2, 38),

    SWAN2_STATUSCODE_CM_HTTP_RECV_INVALID_LENGTH(SelfTestMessages.statuscode_cm_http_recv_invalid_length, 2, 2, 39),

    SWAN2_STATUSCODE_CM_HTTP_INVALID_SEND_ORDER(SelfTestMessages.statuscode_cm_http_invalid_send_order, 2, 2, 40),

    SWAN2_STATUSCODE_CM_HTTP_CONNECTION_LOST(SelfTestMessages.statuscode_cm_http_connection_lost, 2, 2, 41),

    SWAN2_STATUSCODE_CM_HTTP_RESPONSE_TIMEOUT(SelfTestMessages.statuscode_cm_http_response_timeout, 2, 2, 42),

    SWAN2_STATUSCODE_CM_HTTP_RESPONSE_INFO(SelfTestMessages.statuscode_cm_http_response_info, 2, 2, 43),

    SWAN2_STATUSCODE_CM_HTTP_RESPONSE_REDIRECTION(SelfTestMessages.statuscode_cm_http_response_redirection, 2, 2, 44),

    SWAN2_STATUSCODE_CM_HTTP_RESPONSE_CLIENTERROR(SelfTestMessages.statuscode_cm_http_response_clienterror, 2, 2, 45),

    SWAN2_STATUSCODE_CM_HTTP_RESPONSE_SERVERERROR(SelfTestMessages.statuscode_cm_http_response_servererror, 2, 2, 46),

    SWAN2_STATUSCODE_CM_HTTP_RESPONSE_INVALID(SelfTestMessages.statuscode_cm_http_response_invalid, 2, 2, 47),

    SWAN2_STATUSCODE_CM_HTTP_AT_CMD_ERROR(SelfTestMessages.statuscode_cm_http_at_cmd_error, 2, 2, 48),

    SWAN2_STATUSCODE_CM_HTTP_DATACONVERT_ERROR(SelfTestMessages.statuscode_cm_http_dataconvert_error, 2, 2, 49),

    SWAN2_STATUSCODE_CM_HTTP_RECV_INVALID_SOURCE(SelfTestMessages.statuscode_cm_http_recv_invalid_source, 2, 2, 50),

    SWAN2_STATUSCODE_CM_HTTP_RECV_DATA_MISSING(SelfTestMessages.statuscode_cm_http_recv_data_missing, 2, 2, 51),

    /**
     * The UL codes use module 13 (13 << 8 = 3328). This entry has domain 0 and packs to 3328.
     */
    SWAN2_STATUSCODE_UL_NO_UPLOAD(SelfTestMessages.statuscode_ul_no_upload, 0, 13, 0),

    /**
     * With domain 2 the UL codes pack to 16384 + 3328 + error, so this one is 19713.
     */
    SWAN2_STATUSCODE_UL_NO_ACK_RECEIVED(SelfTestMessages.statuscode_ul_no_ack_received, 2, 13, 1),

    SWAN2_STATUSCODE_UL_UNSUPPORTED_PROTOCOL(SelfTestMessages.statuscode_ul_unsupported_protocol, 2, 13, 2),

    SWAN2_STATUSCODE_UL_UNSUPPORTED_DATAFORMAT(SelfTestMessages.statuscode_ul_unsupported_dataformat, 2, 13, 3),

    /** URI is not valid    */
    SWAN2_STATUSCODE_UL_INVALID_SERVER_URI(SelfTestMessages.statuscode_ul_invalid_server_uri, 2, 13, 4),

    /** CSV-String can not be created    */
    SWAN2_STATUSCODE_UL_CSV_STRING_ERROR(SelfTestMessages.statuscode_ul_csv_string_error, 2, 13, 5),

    /**
     * Declaration order does not affect the packed value, which comes only from the three numbers.
     * It does set ordinal() and the order fromPacked searches, so this entry still packs to 16384
     * + 512 + 54 = 16950.
     */
    SWAN2_STATUSCODE_CM_HTTP_CREATE_FAILED(SelfTestMessages.statuscode_cm_http_create_failed, 2, 2, 54),

    /**
     * The LWM2M CM codes use errors 80 to 91, which pack to 16976 through 16987.
     */
    SWAN2_STATUSCODE_CM_LWM2M_AT_CMD_ERROR(SelfTestMessages.statuscode_cm_lwm2m_at_cmd_error, 2, 2, 80),

    SWAN2_STATUSCODE_CM_LWM2M_NOT_CONFIGURED(SelfTestMessages.statuscode_cm_lwm2m_not_configured, 2, 2, 81),

    SWAN2_STATUSCODE_CM_LWM2M_REGISTRATION_FAILED(SelfTestMessages.statuscode_cm_lwm2m_registration_failed, 2, 2, 82),

    SWAN2_STATUSCODE_CM_LWM2M_REGISTRATION_TIMEOUT(SelfTestMessages.statuscode_cm_lwm2m_registration_timeout, 2, 2, 83),

    SWAN2_STATUSCODE_CM_LWM2M_NOT_REGISTERED(SelfTestMessages.statuscode_cm_lwm2m_not_registered, 2, 2, 84),

    SWAN2_STATUSCODE_CM_LWM2M_RESPONSE_OUT_OF_ORDER(SelfTestMessages.statuscode_cm_lwm2m_response_out_of_order, 2, 2, 85),

    SWAN2_STATUSCODE_CM_LWM2M_UNHANDLED_RESPONSE_TYPE(SelfTestMessages.statuscode_cm_lwm2m_unhandled_response_type, 2, 2, 86),

    SWAN2_STATUSCODE_CM_LWM2M_INVALID_OBJECT(SelfTestMessages.statuscode_cm_lwm2m_invalid_object, 2, 2, 87),

    SWAN2_STATUSCODE_CM_LWM2M_URC_PARSE_ERROR(SelfTestMessages.statuscode_cm_lwm2m_urc_parse_error, 2, 2, 88),

    SWAN2_STATUSCODE_CM_LWM2M_RESPONSE_TIMEOUT(SelfTestMessages.statuscode_cm_lwm2m_response_timeout, 2, 2, 89),

    SWAN2_STATUSCODE_CM_LWM2M_RESPONSE_FAILED(SelfTestMessages.statuscode_cm_lwm2m_response_failed, 2, 2, 90),

    SWAN2_STATUSCODE_CM_LWM2M_NOTIFY_TIMEOUT(SelfTestMessages.statuscode_cm_lwm2m_notify_timeout, 2, 2, 91),

    /** The key is not stored in the <strong>credentials</strong>  */
    SWAN2_STATUS_CODE_CREDENTIALS_KEY_NOT_FOUND(SelfTestMessages.status_code_credentials_key_not_found, 2, 19, 1),

    /** Queue is already initialized    */
    SWAN2_STATUSCODE_LWM2M_REQ_QUEUE_ALREADY_INITIALIZED(SelfTestMessages.statuscode_lwm2m_req_queue_already_initialized, 2, 22, 1),

    /** Not enough memory for queue or items    */
    SWAN2_STATUSCODE_LWM2M_REQ_QUEUE_OUT_OF_MEMORY(SelfTestMessages.statuscode_lwm2m_req_queue_out_of_memory, 2, 22, 2),

    /** Queue is not initialized and may not be used    */
    SWAN2_STATUSCODE_LWM2M_REQ_QUEUE_NOT_INITIALIZED(SelfTestMessages.statuscode_lwm2m_req_queue_not_initialized, 2, 22, 3),

    /** Parameter of interface are not valid    */
    SWAN2_STATUSCODE_LWM2M_REQ_QUEUE_INVALID_PARAMETER(SelfTestMessages.statuscode_lwm2m_req_queue_invalid_parameter, 2, 22, 4),

    /** No more space for new requests / items    */
    SWAN2_STATUSCODE_LWM2M_REQ_QUEUE_FULL(SelfTestMessages.statuscode_lwm2m_req_queue_full, 2, 22, 5),

    /** There is no pending request in queue    */
    SWAN2_STATUSCODE_LWM2M_REQ_QUEUE_EMPTY(SelfTestMessages.statuscode_lwm2m_req_queue_empty, 2, 22, 6),

    /** Item with same URIs is already in registry    */
    SWAN2_STATUSCODE_LWM2M_OBJECTLIST_ID_EXISTS(SelfTestMessages.statuscode_lwm2m_objectlist_id_exists, 2, 22, 16),

    /** No more space for new objectitem    */
    SWAN2_STATUSCODE_LWM2M_OBJECTLIST_FULL(SelfTestMessages.statuscode_lwm2m_objectlist_full, 2, 22, 17),

    /** Initialization of the object failed    */
    SWAN2_STATUSCODE_LWM2M_OBJECTLIST_OBJECT_INIT_FAILED(SelfTestMessages.statuscode_lwm2m_objectlist_object_init_failed, 2, 22, 18),

    /** The PSK has an invalid format!    */
    SWAN2_STATUSCODE_LWM2M_INVALID_PSK_FORMAT(SelfTestMessages.statuscode_lwm2m_invalid_psk_format, 2, 22, 20),

    /** Memory alloc failed for observer item    */
    SWAN2_STATUSCODE_LWM2M_OBSERVERTASK_OUT_OF_MEMORY(SelfTestMessages.statuscode_lwm2m_observertask_out_of_memory, 2, 22, 32),

    /** Starting of observer task failed    */
    SWAN2_STATUSCODE_LWM2M_OBSERVERTASK_START_FAILED(SelfTestMessages.statuscode_lwm2m_observertask_start_failed, 2, 22, 33),

    /** Sending of LWM2M-Time adjusting request failed */
    SWAN2_STATUSCODE_UL_TIME_ADJUSTMENT_FAILED(SelfTestMessages.statuscode_ul_time_adjustment_failed, 2, 13, 20),

    /** Sending of <strong>notify-request</strong> failed   */
    SWAN2_STATUSCODE_UL_LWM2M_DATA_NOTIFY_FAILED(SelfTestMessages.statuscode_ul_lwm2m_data_notify_failed, 2, 13, 30),

    /** Missing source of data to send to LWM2M-Server by NOTIFY */
    SWAN2_STATUSCODE_UL_LWM2M_DATA_READ_MISSING(SelfTestMessages.statuscode_ul_lwm2m_data_read_missing, 2, 13, 31),

    /** Initialization of datalog buffer failed */
    SWAN2_STATUSCODE_DATALOG_INIT_FAILED(SelfTestMessages.statuscode_datalog_init_failed, 2, 12, 1),

    /** Erase of datalog buffer failed */
    SWAN2_STATUSCODE_DATALOG_ERASE_ERROR(SelfTestMessages.statuscode_datalog_erase_error, 2, 12, 2),

    /** Reading and writing nvm data to restore run information of datalog failed */
    SWAN2_STATUSCODE_DATALOG_RESTORE_RUN_ERROR(SelfTestMessages.statuscode_datalog_restore_run_error, 2, 12, 4),

    /** Reading run information from datalog failed */
    SWAN2_STATUSCODE_DATALOG_GET_RUN_INFO_ERROR(SelfTestMessages.statuscode_datalog_get_run_info_error, 2, 12, 7),

    /** Undefined statuscode   */
    SWAN2_STATUSCODE_UNDEFINED(SelfTestMessages.statuscode_undefined, 0, 0, 65535);

    /**
     * String resource id of the message for this status.
     */
    final int messageId;
    /**
     * Packed numeric code: domain shifted left by 13 bits, module shifted
     * left by 8 bits, error in the lowest bits.
     */
    final int packed;

    /**
     * The domain, module and error values exist only in the packed result. Only the resource id
     * and the packed int are kept.
     */
    StatusCode(int messageId, int domain, int module, int error) {
        this.messageId = messageId;
        // The fields combine by addition, not OR, so an error above 255 carries into the module
        // bits and a module above 31 carries into the domain bits. For example, 2, 22, 1 gives
        // 16384 + 5632 + 1 = 22017, and UNDEFINED with 0, 0, 65535 packs to 65535.
        packed = (domain << 13) + (module << 8) + error;
    }

    /**
     * This is a linear search over every constant on each call.
     */
    public static StatusCode fromPacked(int packed) {
        // The first match in declaration order wins, so a later constant with the same packed
        // value could never be returned.
        for  (StatusCode st : StatusCode.values()) {
            if (st.packed == packed)
                return st;
        }
        // unknown codes are reported as UNDEFINED; the constant is shared, so the received value
        // stays with the caller
        return SWAN2_STATUSCODE_UNDEFINED;
    }

    /**
     * This returns the message resource id, not the numeric status; getPacked() gives the numeric
     * status.
     */
    public int getMessageId() {
        return messageId;
    }

    /**
     * The value built in the constructor; UNDEFINED gives 65535 also when fromPacked returned it
     * for an unknown code.
     */
    public int getPacked() {
        return packed;
    }

}
