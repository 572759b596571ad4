/*
 * Stack of Operation whose peek and pop return Operation.NO_OPERATION when empty instead of
 * throwing, and whose push skips an item equal to the top, so pushing A onto [A] leaves one A.
 */
package app.ui;

import nfc.Operation;

import java.util.Stack;

public final class OperationStack extends Stack<Operation> {

    @Override
    public synchronized Operation peek() {
        if (!isEmpty())
            return super.peek();
        else return Operation.NO_OPERATION;
    }

    @Override
    public synchronized Operation pop() {
        if (!isEmpty())
            return super.pop();
        else return Operation.NO_OPERATION;
    }

    @Override
    public Operation push(Operation item) {
        if (!peek().equals(item))
            return super.push(item);
        return item;
    }
}
