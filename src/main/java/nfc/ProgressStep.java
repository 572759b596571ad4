/*
 * Constants copied from the generated R class, so each value is a string resource id, not text. A
 * Context turns it into text, for example context.getString(READ_RSL).
 */
package nfc;

import de.veldadex.nfcconfigurator.R;

/**
 * String resource ids for progress steps (TagListener.onMode), device information labels and the
 * password dialog.
 */
public final class ProgressStep {
    /**
     * Progress messages for reading the RSL and the whitelist, writing the whitelist, and each
     * stage of a firmware update.
     */
    public static final int READ_RSL = R.string.progress_read_rsl;
    public static final int READ_WHITELIST = R.string.progress_read_whitelist;
    public static final int WRITE_WHITELIST = R.string.progress_write_whitelist;
    public static final int INIT_FIRMWARE_UPDATE = R.string.progress_init_firmware_update;
    public static final int TRANSFER_FIRMWARE = R.string.progress_transfer_firmware;
    public static final int VERIFY_FIRMWARE = R.string.progress_verify_firmware;
    public static final int WAIT_FOR_ACTIVATION = R.string.progress_wait_for_activation;
    public static final int ACTIVATE_FIRMWARE = R.string.progress_activate_firmware;

    /**
     * Labels for values shown as device information.
     */
    public static final int FIRMWARE_VERSION = R.string.firmware_version;
    public static final int ARTICLE_NUMBER = R.string.article_number;
    public static final int PROTOCOL_VERSION = R.string.protocol_version;
    public static final int ID = R.string.id;
    public static final int IMEI = R.string.imei;

    /**
     * Password dialog texts: the title, the input hint, and the confirm and cancel buttons.
     */
    public static final int PASSWORD_DIALOG_TITLE = R.string.password_dialog_title;
    public static final int PASSWORD_DIALOG_HINT = R.string.password_dialog_hint;
    public static final int PASSWORD_DIALOG_CONFIRM = R.string.password_dialog_confirm;
    public static final int PASSWORD_DIALOG_CANCEL = R.string.password_dialog_cancel;
}
