/*
 * Immutable integer level, ordered and compared for equality by value.
 */
package app.deviceid;

import java.io.Serializable;

/**
 * An integer signal level; TagEntry stores -1 when no level is given.
 */
public class SignalLevel implements Serializable
{
    private final int level;

    public SignalLevel(int level)
    {
        this.level = level;
    }

    public int compareLevel(SignalLevel other)
    {
        // Integer.compare avoids the overflow a subtraction would hit; comparing Integer.MIN_VALUE
        // with 1 still gives a negative result.
        return Integer.compare(this.getLevel(), other.getLevel());
    }

    public int getLevel()
    {
        return level;
    }

    @Override
    public boolean equals(Object other)
    {
        // null and other types are unequal. Two levels are equal when their ints match.
        if (!(other instanceof SignalLevel))
        {
            return false;
        }

        SignalLevel signal = (SignalLevel) other;
        return signal.getLevel() == this.getLevel();
    }

    @Override
    public String toString()
    {
        return String.valueOf(this.level);
    }

}
