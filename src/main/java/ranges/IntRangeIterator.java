/*
 * Yields ints from start to end inclusive, moving by step each time.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {

    private final int end;
    private boolean hasMore;
    private final int step;
    private int next;

    /**
     * Empty when the step points away from end; for example, (5, 1, 1) yields nothing. The end
     * must be start plus whole steps: (0, 6, 2) yields 0, 2, 4, 6.
     */
    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean hasElements = true;
        if (step > 0 ? start > end : start < end) hasElements = false;
        this.hasMore = hasElements;
        this.next = this.hasMore ? start : end;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Reaching end clears hasMore, so a further call throws NoSuchElementException.
        if (value == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            this.next += this.step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }
}
