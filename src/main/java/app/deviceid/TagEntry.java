/*
 * Turns tag lists into TagEntry objects from two inputs: binary records, where each tag may be
 * followed by one signal byte, and text with one tag pattern per line. Every entry records which
 * input it came from and always carries a signal level, with a placeholder when the input has
 * none. toBuffer writes entries back as bare tag bytes in list order. Equality and hashing look
 * only at the tag, so entries from different sources with the same tag count as equal in sets and
 * maps.
 */
package app.deviceid;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * One parsed tag together with its sources and signal level; equality compares only the tag.
 */
public class TagEntry
{
    /**
     * Its message is only the offending line number as decimal text, for example "3".
     */
    public static class InvalidLineException extends Exception
    {
        public InvalidLineException(int line)
        {
            super(String.valueOf(line));
        }
    }

    /**
     * parseTags sets RSL or WHITE_LIST and parseFileList sets FILE_LIST.
     */
    public enum TagSource
    {
        RSL,
        WHITE_LIST,
        FILE_LIST
    }

    private final DeviceTag     tag;
    /**
     * Kept as a set so an entry can record several sources, though the constructor adds at most
     * one.
     */
    private final EnumSet<TagSource>   sources = EnumSet.noneOf(TagSource.class);
    private final SignalLevel   signal;

    /**
     * A null source leaves the set empty, and the signal field is never null afterwards. The tag
     * is kept as given: equals and hashCode accept null, but toString throws on it.
     */
    public TagEntry(DeviceTag tag,
                   TagSource source,
                   SignalLevel signal)
    {
        this.tag = tag;
        if (source != null)
        {
            this.sources.add(source);
        }
        if (signal == null)
        {
            // A missing signal is stored as level -1.
            this.signal = new SignalLevel(-1);
        }
        else
        {
            this.signal = signal;
        }
    }

    /**
     * A whitelist record is TAG_LENGTH bytes; any other record carries one trailing signal byte,
     * so each is 9 bytes with the current 8-byte tag.
     */
    public static List<TagEntry> parseTags(byte[] tagsBytes, boolean whitelist)
    {
        int listLength = DeviceTag.TAG_LENGTH;
        if (!whitelist)
        {
            listLength += 1; // Including RSL byte.
        }
        // Fewer bytes than one record, including an empty array, give an empty list; a null array
        // throws NullPointerException.
        if (tagsBytes.length < listLength)
        {
            // No tags
            return new ArrayList<>();
        }

        // Only whole records are parsed and leftover bytes are ignored; for example, 20 bytes of
        // 9-byte records give 2 tags.
        int noOfTags = tagsBytes.length / listLength;
        List<TagEntry> tagList = new ArrayList<>(noOfTags);
        // Record idx starts at idx * listLength, and its first TAG_LENGTH bytes are copied out so
        // fromBuffer sees a buffer starting at 0. With 9-byte records, idx 1 copies bytes 9 to 16
        // and reads its signal from byte 17.
        for (int idx = 0; idx < noOfTags; idx++)
        {
            DeviceTag tag = DeviceTag.fromBuffer(
                    ByteBuffer.wrap(
                            Arrays.copyOfRange(
                                    tagsBytes
                                    , idx * listLength
                                    , idx * listLength + DeviceTag.TAG_LENGTH)));
            TagEntry tagEntry;
            if (whitelist)
            {
                // No signal byte exists in a whitelist record, so the constructor stores the
                // placeholder level.
                tagEntry = new TagEntry(tag, TagSource.WHITE_LIST, null);
            }
            else
            {
                // The signal byte is signed, so raw values 0x80 to 0xFF become negative levels.
                tagEntry = new TagEntry(tag
                        , TagSource.RSL
                        , new SignalLevel(
                                tagsBytes[idx * listLength + DeviceTag.TAG_LENGTH]));
            }
            tagList.add(tagEntry);
        }
        return tagList;
    }

    public static ArrayList<TagEntry> parseFileList(String contents)
            throws InvalidLineException
    {
        // The line number in InvalidLineException counts from 1 and includes blank and
        // comment-only lines.
        String[] lines = contents.split("\n");
        ArrayList<TagEntry> tagArrayList = new ArrayList<>();

        // Only \n separates lines; a trailing \r from CRLF line ends is removed by the trim below.
        for (int idx = 0; idx < lines.length; idx++)
        {
            lines[idx] = lines[idx].trim();
            // Keeps what comes before the first '#', so "????????-???-0A-FF # spare" becomes
            // "????????-???-0A-FF ", which is trimmed again after the loop.
            StringBuilder processedLine = new StringBuilder();
            for (int curr = 0; curr < lines[idx].length(); curr++)
            {
                char ch = lines[idx].charAt(curr);
                // '#' starts a comment anywhere on a line.
                if (ch == '#')
                {
                    // ignore everything beyond comment.
                    break;
                }
                processedLine.append(ch);
            }

            String tagStr = processedLine.toString().trim();
            // Blank and comment-only lines add no entry.
            if (tagStr.length() == 0)
            {
                continue;
            }

            // The line must be 8 digits, 3 letters and two 2-hex-digit groups, where each part may
            // instead be its wildcard; any other non-empty line stops the whole parse.
            if (!tagStr.matches("^(([0-9]{8}|\\?{8})-([A-Za-z]{3}|\\?{3})"
                    + "((-([a-fA-F0-9]{2}|\\?{2})){2}))$"))
            {
                throw new TagEntry.InvalidLineException(idx + 1);
            }
            // fromString gets the matched text with any wildcards in it. A wildcard must fill a
            // whole part, so "1234????" fails the pattern above.
            DeviceTag tag = DeviceTag.fromString(tagStr);
            // Duplicates are kept, and the list follows file order.
            tagArrayList.add(new TagEntry(tag, TagSource.FILE_LIST, null));
        }

        return tagArrayList;
    }

    public static ByteBuffer toBuffer(List<TagEntry> tagList)
    {
        // Writes only the tags, TAG_LENGTH bytes each, and drops sources and signal. The buffer
        // comes back with its position at the end.
        ByteBuffer byteBuffer = ByteBuffer.allocate(tagList.size() * DeviceTag.TAG_LENGTH);

        for (TagEntry tag : tagList)
        {
            byteBuffer.put(tag.tag.toBuffer());
        }

        return byteBuffer;
    }

    public DeviceTag getTag()
    {
        return tag;
    }

    public SignalLevel getSignal()
    {
        return signal;
    }

    public EnumSet<TagSource> getSources()
    {
        // Returns the live set, so changes made through it alter this entry.
        return sources;
    }

    @Override
    public boolean equals(Object other)
    {
        // Covers null as well; subclasses also pass this check and compare by tag.
        if (!(other instanceof TagEntry))
        {
            return false;
        }

        TagEntry item = (TagEntry) other;

        // Sources and signal are not compared.
        return Objects.equals(tag, item.tag);
    }

    @Override
    public int hashCode()
    {
        // The tag alone, as in equals.
        return Objects.hashCode(tag);
    }

    @Override
    public String toString()
    {
        return tag.toString();
    }
}
