package settings;

/**
 * Settings as SettingsLoader loads them.
 */
public interface LoadedSettings {
}
