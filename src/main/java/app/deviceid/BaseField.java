/*
 * Base for fixed-size device fields. Each field holds a text value and a validity flag, set once
 * by matching that text against the subclass's pattern. A field is built from text, or from raw
 * bytes that the subclass first turns into text. Subclasses supply the byte size, text length,
 * pattern and conversion, and share a wildcard whose bytes are all 0xff and whose text is all '?'.
 */
package app.deviceid;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public abstract class BaseField implements Serializable
{
    protected final String  value;
    private final boolean   valid;

    /**
     * Leaves value null and valid false, so toString returns null and compareValue throws
     * NullPointerException.
     */
    public BaseField()
    {
        this.value = null;
        this.valid = false;
    }

    public BaseField(String value)
    {
        // getPattern is called during construction, so subclasses return a constant from it. A
        // null value throws NullPointerException here.
        this.valid = value.matches(getPattern());
        this.value = value;
    }

    public BaseField(byte[] bytes)
    {
        this.value = bytesToString(bytes);
        this.valid = this.value.matches(getPattern());
    }

    private String getValue()
    {
        return this.value;
    }

    public int compareValue(BaseField other)
    {
        return this.getValue().compareTo(other.getValue());
    }

    public abstract int getByteSize();

    protected abstract String getPattern();

    protected abstract int getStringLength();

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof BaseField))
        {
            return false;
        }

        // Needs the exact same class, so fields of different subclasses holding equal text are
        // never equal. Validity is not compared.
        if (!this.getClass().equals(other.getClass()))
        {
            return false;
        }

        BaseField field = (BaseField) other;
        return Objects.equals(this.value, field.getValue());
    }

    @Override
    public int hashCode()
    {
        // Equal fields hold the same text, so they hash alike.
        return Objects.hashCode(this.value);
    }

    protected byte[] wildcardBytes()
    {
        byte[] bytes = new byte[getByteSize()];
        Arrays.fill(bytes, (byte) 0xff);

        return bytes;
    }

    public String wildcardString()
    {
        return HexUtil.repeat("?", getStringLength());
    }

    protected abstract String bytesToString(byte[] bytes);

    public boolean isValid()
    {
        return valid;
    }

    @Override
    public String toString()
    {
        return this.value;
    }

}
