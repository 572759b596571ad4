package config;

import de.veldadex.nfcconfigurator.R;

public final class ResourceIds {

    /**
     * Values are read by position, so reordering entries changes what each index yields.
     */
    public static final int[] attributes = {
            R.attr.protocolSet,
            R.attr.protocolGray,
            R.attr.hideUnsupported,
            R.attr.minVersion,
            R.attr.infoText,
            R.attr.labelText,
            R.attr.layoutType,
            R.attr.labelColor,
            R.attr.labelTextSize
    };

}
