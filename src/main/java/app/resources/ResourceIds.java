/*
 * Holds one fixed Android resource id as a public integer constant.
 */
package app.resources;

public final class ResourceIds {
    public static final int resourceId = 2131230821;
}
