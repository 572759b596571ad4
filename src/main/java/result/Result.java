package result;

/**
 * Wraps a value that SettingsLoader returns.
 */
public interface Result<T> {
}
