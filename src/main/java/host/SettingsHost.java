/*
 * Takes the event page's state as a boolean, so both switching on and switching off can be
 * reported.
 */
package host;

/**
 * Parent of the settings pages that holds them as tabs (SettingsTabsFragment). A page tells it here
 * that the event page was switched on, so the host passes this on to its collect page.
 */
public interface SettingsHost {
    void setEventEnabled(boolean enabled);
}
