/*
 * Loads settings wrapped in a Result, with a flag for editing.
 */
package loader;

import result.Result;

import settings.LoadedSettings;

public interface SettingsLoader {
    Result<LoadedSettings> loadConfig(boolean forEdit);
}
