/*
 * Static checks decide whether typed text is a dotted IPv4 address, a host or domain name, an
 * absolute URL or an APN made of allowed characters. Each check returns false for null, and the
 * patterns are compiled once and shared.
 */
package util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * Checks of the server, host and APN texts entered for the device settings.
 */
public final class StringValidators {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern HOST_LABEL = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?$");
    private static final Pattern TOP_LEVEL = Pattern.compile("^[A-Za-z]{2,63}$");
    private static final Pattern APN = Pattern.compile("^[A-Za-z0-9.\\-]*$");

    private StringValidators() {
    }

    /** A dotted IPv4 address such as 192.0.2.1. */
    public static boolean isValidIp(String value) {
        return value != null && IPV4.matcher(value).matches();
    }

    /** A host name: dot-separated labels of letters, digits and inner hyphens, at most 253 characters. */
    public static boolean isValidHost(String value) {
        if (value == null || value.isEmpty() || value.length() > 253)
            return false;
        // The limit -1 keeps empty pieces, so a leading, trailing or doubled dot yields an empty
        // label that the pattern rejects.
        for (String label : value.split("\\.", -1))
            if (!HOST_LABEL.matcher(label).matches())
                return false;
        return true;
    }

    /** A domain name: a host name of at least two labels whose last label is alphabetic. */
    public static boolean isValidDomain(String value) {
        if (!isValidHost(value))
            return false;
        int dot = value.lastIndexOf('.');
        // For a valid single-label host, dot is -1 and the check fails. example.com passes, while
        // host.c1 fails on its digit.
        return dot > 0 && TOP_LEVEL.matcher(value.substring(dot + 1)).matches();
    }

    /** An absolute URL with a scheme and a host. */
    public static boolean isValidUrl(String value) {
        if (value == null)
            return false;
        try {
            URI uri = new URI(value);
            // Text without a scheme, such as example.com, or without a host, such as mailto:a@b,
            // yields null here.
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /** APN text: letters, digits, dots and hyphens only. */
    public static boolean isValidApnCharacters(String value) {
        // The * lets an empty string pass.
        return value != null && APN.matcher(value).matches();
    }
}
