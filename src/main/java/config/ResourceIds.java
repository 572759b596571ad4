package config;

public final class ResourceIds {

    /**
     * Values are read by position, so reordering entries changes what each index yields.
     */
    public static final int[] attributes = {
            2130968576,
            2130969051,
            2130969066,
            2130969306,
            2130969496,
            2130969497,
            2130969498,
            2130969774,
            2130969783
    };

}
