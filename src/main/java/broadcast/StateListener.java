/*
 * Callback handed each new state value of type T.
 */
package broadcast;

public interface StateListener<T> {
    void onStateUpdate(T state);
}
