/*
 * Holds a single integer constant, resId, and no other members.
 */
package app.res;

public final class ResourceIds {
    public static final int resId = 0x7f0903b3;
}
