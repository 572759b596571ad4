package device.config;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class TagList {
    private IndexedName[] entries = null;

    public TagList(IndexedName[] entries) {
        this.entries = entries;
    }

    /**
     * Layout: a version byte (must be 1), a count byte, then per entry a length byte, an index
     * byte and length-1 bytes of UTF-8 "name:description". Returns null for a null buffer, fewer
     * than 2 bytes, another version, or a length below 2.
     */
    public static TagList parse(ByteBuffer whole) {
        if (whole == null) {
            return null;
        }
        int remaining = whole.remaining();
        if (remaining < 2) {
            return null;
        }
        byte version = whole.get();
        if (version != 1) {
            // Unsupported version
            return null;
        }
        // The count is a signed byte, so the format holds at most 127 entries.
        byte usedTags = whole.get();
        IndexedName[] entries = new IndexedName[usedTags];
        for (byte i = 0; i < usedTags; i++) {
            // First, get the length of the tag string
            int length = whole.get() & 0xFF;
            if (length < 2) {
                return null; // Error, length is too small
            }
            // Next, get the index
            byte index = whole.get();
            // The length includes the index byte. For example, length 6 means the index plus 5
            // bytes such as "ab:cd".
            length--; // We processed the index
            // Now for the name string
            byte[] nameTagData = new byte[length];
            whole.get(nameTagData);
            String rawName = new String(nameTagData, StandardCharsets.UTF_8);
            // Now to split it at the first colon; the description may hold colons itself
            String[] splitEntry = rawName.split(":", 2);

            entries[i] = new IndexedName();
            entries[i].setIndex(index);
            entries[i].setName(splitEntry[0]);
            if (splitEntry.length == 2) {
                // There is a description
                entries[i].setDescription(splitEntry[1]);
            } else {
                entries[i].setDescription("");
            }
        }
        return new TagList(entries);
    }

    /**
     * The copy is built from fresh objects, and is null if the encoded form does not parse back.
     */
    public TagList copy() {
        // Make a deep copy by converting the TagList to a ByteBuffer and back
        return TagList.parse(this.toBuffer());
    }

    public IndexedName[] getEntries() {
        return entries;
    }

    /**
     * The length is 2 + the sum of (1 + encodedLength): 1 + the UTF-8 byte count of
     * "name:description" each.
     */
    public ByteBuffer toBuffer() {
        // First, calculate the buffer length
        int length = 2; // Header plus a byte for the number of names
        IndexedName[] entries = this.getEntries();
        byte numEntries = 0;
        if (entries != null) {
            // Casting to byte wraps counts above 127.
            numEntries = (byte) entries.length;
        }
        for (byte i = 0; i < numEntries; i++) {
            length += 1 + entries[i].encodedLength();
        }
        // Now to build the buffer
        ByteBuffer data = ByteBuffer.allocate(length);
        byte version = 1;
        data.put(version); // Tag version - always 1
        data.put(numEntries);
        for (int i = 0; i < numEntries; i++) {
            data.put((byte) entries[i].encodedLength());
            data.put((byte) entries[i].getIndex());
            String rawEntry = entries[i].getName() + ":";
            rawEntry += entries[i].getDescription();
            data.put(rawEntry.getBytes(StandardCharsets.UTF_8));
        }
        ((Buffer) data).flip();
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TagList)) {
            return false;
        }
        TagList other = (TagList) obj;
        if (this.getEntries().length != other.getEntries().length) return false;
        for (int i = 0; i < this.getEntries().length; i++) {
            if (!this.getEntries()[i].equals(other.getEntries()[i])) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equal lists encode to the same bytes, so they hash alike
        return toBuffer().hashCode();
    }
}
