/*
 * Pairs a one-byte index with a name and a description, compares them by value and formats them
 * for display.
 */
package device.config;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class IndexedName
{
    private byte    index = 0;
    private String name = "";
    private String description = "";

    public IndexedName()
    {
    }

    public IndexedName(int index, String name, String description)
    {
        // The int is narrowed to a byte, so 300 is stored as 44 and 200 as -56, and getIndex
        // returns the sign-extended value.
        this.index = (byte)index;
        this.name = name;
        this.description = description;
    }

    // the UTF-8 bytes of "name:description", as TagList.toBuffer writes them, plus one byte for the index
    public int encodedLength()
    {
        // Counts UTF-8 bytes, not characters: name "ab" with description "é" gives "ab:é", which
        // is 5 bytes, plus 1 makes 6.
        return (name + ":" + description).getBytes(StandardCharsets.UTF_8).length + 1;
    }

    public int getIndex()
    {
        return index;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }

    public void setIndex(byte index)
    {
        this.index = index;
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof IndexedName))
            return false;
        IndexedName indexedName = (IndexedName)o;
        // Expects non-null name and description on this object, because equals is called on them
        // directly.
        return this.index == indexedName.getIndex() &&
               this.getName().equals(indexedName.getName()) &&
               this.getDescription().equals(indexedName.getDescription());
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        // Index 0 shows the bare name. Otherwise index 5 with name pump gives 5: "pump", and
        // Locale.US keeps the digits ASCII.
        return index == 0? name: String.format(Locale.US, "%d: \"%s\"", index, name);
    }
}
