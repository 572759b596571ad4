package ranges;

import kotlin.ranges.IntProgression;

class RangesKt extends RangesBase {

    public static int minInt(int a, int b) {
        return a > b ? b : a;
    }

    public static long minLong(long a, long b) {
        return a > b ? b : a;
    }

    public static int maxInt(int a, int b) {
        return a < b ? b : a;
    }

    public static long maxLong(long a, long b) {
        return a < b ? b : a;
    }

    /**
     * Ensures that the value lies in the range from [minimumValue] to
     * [maximumValue].
     *
     * @return the value if it's in the range from [minimumValue] to [maximumValue],
     * otherwise the range boundary nearest to the value.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        // An inverted range throws instead of picking a bound; equal bounds are allowed and always
        // return that bound.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        // For example, coerceIn(15, 0, 10) is 10 and coerceIn(-3, 0, 10) is 0.
        if (value < minimumValue) {
            return minimumValue;
        } else if (value > maximumValue) {
            return maximumValue;
        } else {
            return value;
        }
    }

    public static IntProgression downTo(int start, int end) {
        // A step of -1 counts down over the closed range, e.g. downTo(3, 1) gives 3, 2, 1.
        return IntProgression.Companion.fromClosedRange(start, end, -1);
    }
}
