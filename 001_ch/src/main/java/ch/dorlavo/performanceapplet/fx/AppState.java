package ch.dorlavo.performanceapplet.fx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import netscape.javascript.JSObject;

/**
 * Stores some kind of global settings.
 *
 * Contains state of user settings read, main window opened state, history read state and environment.
 */
public class AppState {

    public enum Environment {
        /** Application is running as applet */
        APPLET,
        /** Application is running as desktop app */
        DESKTOP
    }

    /**
     * All three flags start as false. Because the setters accept a null Boolean, the getters can
     * return null afterwards.
     */
    private static ObjectProperty<Boolean> appReadSettings = new SimpleObjectProperty<>(false);

    private static ObjectProperty<Boolean> appReady = new SimpleObjectProperty<>(false);

    private static ObjectProperty<Boolean> appReadHistory = new SimpleObjectProperty<>(false);

    /** The current environment. */
    private static Environment environment = null;

    /** The window object of the web page hosting the applet, set by the page host. */
    private static JSObject webContext = null;

    /**
     * Returns the current environment
     * 
     * @return Environment
     */
    public static Environment getEnvironment() {
        return environment;
    }

    /**
     * Set the environment
     * 
     * @param environment
     */
    public static void setEnvironment(Environment environment) {
        AppState.environment = environment;
    }


    /**
     * @return the window object of the hosting web page, or null outside a page
     */
    public static JSObject getWebContext() {
        return webContext;
    }

    public static void setWebContext(JSObject webContext) {
        AppState.webContext = webContext;
    }

    /**
     * The property is exposed so callers can listen for changes. JavaFX notifies those listeners
     * on the thread that calls set, and nothing here synchronizes access.
     */
    public static ObjectProperty<Boolean> appReadSettingsProperty() {
        return AppState.appReadSettings;
    }

    /**
     * Get the user settings read state flag.
     *
     * @return {@link Boolean} flag or {@code NULL} the
     *         flag is not set
     */
    public static Boolean getAppReadSettings() {
        return appReadSettingsProperty().get();
    }

    /**
     * Set the user settings read state flag
     *
     * @param appReadSettings
     *            - the flag
     */
    public static void setAppReadSettings(Boolean appReadSettings) {
        appReadSettingsProperty().set(appReadSettings);
    }

    public static ObjectProperty<Boolean> appReadyProperty() {
        return AppState.appReady;
    }

    /**
     * Get the main window open state flag
     *
     * @return {@link Boolean} flag or {@code NULL} the
     *         flag is not set
     */
    public static Boolean getAppReady() {
        return appReadyProperty().get();
    }

    /**
     * Set the main window open state flag.
     *
     * @param appReady
     *            - the flag
     */
    public static void setAppReady(Boolean appReady) {
        appReadyProperty().set(appReady);
    }

    public static ObjectProperty<Boolean> appReadHistoryProperty() {
        return AppState.appReadHistory;
    }

    /**
     * Get the history read state flag.
     *
     * @return {@link Boolean} flag or {@code NULL} the
     *         flag is not set
     */
    public static Boolean getAppReadHistory() {
        return appReadHistoryProperty().get();
    }

    /**
     * Set the history read state flag
     *
     * @param appReadHistory
     *            - the flag
     */
    public static void setAppReadHistory(Boolean appReadHistory) {
        appReadHistoryProperty().set(appReadHistory);
    }

}
