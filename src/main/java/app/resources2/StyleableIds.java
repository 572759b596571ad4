/*
 * Int arrays with companion index constants that name positions in them.
 */
package app.resources2;

public final class StyleableIds
{
    /**
     * LIST_FIRST through LIST_SEVENTH are indexes 0 to 6 of this array, so the entries must keep
     * their order and count.
     */
    public static final int[] LIST_ATTRS =
            new int[]
                    {
                            16842931,
                            2130969151,
                            2130969152,
                            2130969153,
                            2130969205,
                            2130969216,
                            2130969217
                    };
    public static final int LIST_FIRST                             = 0;
    public static final int LIST_SECOND                            = 1;
    public static final int LIST_THIRD                             = 2;
    public static final int LIST_FOURTH                            = 3;
    public static final int LIST_FIFTH                             = 4;
    public static final int LIST_SIXTH                             = 5;
    public static final int LIST_SEVENTH                           = 6;
    /**
     * PAIR_FIRST and PAIR_SECOND are indexes 0 and 1 of this two-entry array.
     */
    public static final int[] PAIR_ATTRS        = new int[]{2130969140, 2130969628};
    public static final int PAIR_FIRST           = 0;
    public static final int PAIR_SECOND          = 1;
}
