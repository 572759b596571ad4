/*
 * Round-trips EnumSets through long masks; a null set gives 0 and a null mask gives an empty set.
 * For example, the constants with ordinals 0 and 2 give mask 5, and mask 5 gives them back.
 */
package device.util;

import java.util.EnumSet;

/**
 * Maps an EnumSet to a bit mask and back: the constant with ordinal n is bit n.
 */
public final class EnumBits {

    private EnumBits() {
    }

    public static <E extends Enum<E>> long toBits(Class<E> type, EnumSet<E> set) {
        long bits = 0L;
        if (set == null)
            return bits;
        for (E e : set)
            bits |= 1L << e.ordinal();
        return bits;
    }

    public static <E extends Enum<E>> EnumSet<E> toEnumSet(Class<E> type, Long bits) {
        EnumSet<E> set = EnumSet.noneOf(type);
        if (bits == null)
            return set;
        for (E e : type.getEnumConstants())
            if ((bits & (1L << e.ordinal())) != 0)
                set.add(e);
        return set;
    }
}
