/*
 * Drives a notification dialog that reports failed network checks and explains which ones failed.
 * One shared NoInternetDialog object holds a show flag and four reachability flags. The static
 * getShowNoInternetTrigger overloads set those flags and return that same object, which callers
 * fire through TypedEventDispatcher. When the FXML view loads, initialize registers a
 * language-change listener and fills the labels from StringResource, building the explanation from
 * the flags on the shared object. Both buttons fire the trigger with show set to false, and
 * dispose removes the listener.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.util.Duration;

public class NoInternetDialogController implements Disposable {

    /**
     * Created lazily by the first getShowNoInternetTrigger call and reused afterwards, so every
     * call changes and returns this same object, and every controller reads its flags from it.
     */
    private static NoInternetDialog instance = null;

    /**
     * Dialog descriptor that is also the event fired to show or hide the view; it carries no
     * payload, so setData ignores its argument and getData returns null.
     */
    public static class NoInternetDialog extends AbstractDialog<Void> {

        @Override
        public boolean isShowDialog() {
            return showDialog;
        }

        /**
         * Set by each trigger getter; false makes the fired event a request to hide the dialog.
         */
        protected boolean showDialog;

        @Override
        public String getFxmlPath() {
            return path;
        }

        private final String path = "ui/layout/NoInternetDialog.fxml"; //$NON-NLS-1$

        @Override
        public Duration getTransitionDuration() {
            return null;
        }

        @Override
        public DialogType getDialogType() {
            return DialogType.NOTIFICATION;
        }

        @Override
        public boolean isDisableUI() {
            return true;
        }

        @Override
        public double[] getSize() {
            return new double[] { 450, 250 };
        }

        @Override
        public void setData(Void data) {}

        @Override
        public Void getData() {
            return null;
        }

        /**
         * Hash and equality use only path, which is the same final constant in every instance, so
         * any two NoInternetDialog objects compare equal whatever their flags hold.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            NoInternetDialog other = (NoInternetDialog) obj;
            if (path == null) {
                if (other.path != null)
                    return false;
            } else if (!path.equals(other.path))
                return false;
            return true;
        }

        /**
         * If the primary measurement service is reachable.<br>
         * True per default so the explain text does not show if the boolean is unset.
         */
        protected boolean primaryServiceReachable = true;

        /**
         * If the google service is reachable.<br>
         * True per default so the explain text does not show if the boolean is unset.
         */
        protected boolean googleReachable = true;

        /**
         * If the reference server is reachable.<br>
         * True per default so the explain text does not show if the boolean is unset.
         */
        protected boolean refServerReachable = true;

        /**
         * If the Mac WLAN issue applies.<br>
         * False per default.
         */
        protected boolean macWlanIssue = false;

    }

    /**
     * Resets the four reachability flags to their defaults: the three reachable flags to true and
     * macWlanIssue to false. With those values refreshTexts adds no explanation lines, so a plain
     * show or hide leaves the explain label empty.
     */
    public static AbstractDialog<?> getShowNoInternetTrigger(boolean show) {
        if (instance == null) {
            instance = new NoInternetDialog();
        }
        instance.showDialog = show;
        instance.primaryServiceReachable = true;
        instance.googleReachable = true;
        instance.refServerReachable = true;
        instance.macWlanIssue = false;
        return instance;
    }

    /**
     * Copies the caller's flags onto the shared instance in parameter order. For example, (true,
     * false, true, false, false) yields the explain.1 line and then the explain.3 line; explain.4
     * is left out because the primary service is unreachable.
     */
    public static AbstractDialog<?> getShowNoInternetTrigger(boolean show, boolean dorlavo, boolean google,
            boolean refServer, boolean isMacWlanIssue) {
        if (instance == null) {
            instance = new NoInternetDialog();
        }
        instance.showDialog = show;
        instance.primaryServiceReachable = dorlavo;
        instance.googleReachable = google;
        instance.refServerReachable = refServer;
        instance.macWlanIssue = isMacWlanIssue;
        return instance;
    }

    /**
     * Kept so that dispose can remove the exact listener object that was registered; it stays null
     * until initialize runs.
     */
    private TypedEventDispatcher.EventListener<?> languageListener = null;

    @Override
    public void dispose() {
        // If initialize never ran, no listener was registered and there is nothing to remove.
        if (languageListener != null) {
            TypedEventDispatcher.getInstance().removeListener(languageListener, "preference.language.changed"); //$NON-NLS-1$
        }
    }

    @FXML
    private Label labelTitle;

    @FXML
    private Label labelMsg;

    @FXML
    private Label labelExplain;

    @FXML
    private Button buttonOk;

    @FXML
    private Button buttonSettings;

    @FXML
    public void initialize() {
        // The guard stops a second listener from being registered if initialize runs again on this
        // controller.
        if (languageListener == null) {
            languageListener = new InternalPreferenceEventListener();
            TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed"); //$NON-NLS-1$
        }
        // refreshTexts reads the shared instance, so a trigger getter must have run before the
        // view loads.
        refreshTexts();
    }

    private void refreshTexts() {
        labelTitle.setText(StringResource.getString("dialog.noInternet.label.title")); //$NON-NLS-1$
        labelMsg.setText(StringResource.getString("dialog.noInternet.label.msg")); //$NON-NLS-1$

        buttonOk.setText(StringResource.getString("dialog.button.ok")); //$NON-NLS-1$
        buttonSettings.setText(StringResource.getString("dialog.button.settings")); //$NON-NLS-1$

        // Each failed check adds one line ending in a newline, always in this order: primary
        // service, googleReachable, the Mac WLAN issue, then the reference server.
        StringBuilder stb = new StringBuilder();
        if (!instance.primaryServiceReachable) {
            stb.append(StringResource.getString("dialog.noInternet.label.explain.1")); //$NON-NLS-1$
            stb.append("\n"); //$NON-NLS-1$
        }
        if (!instance.googleReachable) {
            stb.append(StringResource.getString("dialog.noInternet.label.explain.2")); //$NON-NLS-1$
            stb.append("\n"); //$NON-NLS-1$
        }
        if (instance.macWlanIssue) {
            stb.append(StringResource.getString("dialog.noInternet.label.explain.5")); //$NON-NLS-1$
            stb.append("\n"); //$NON-NLS-1$
        }
        if (!instance.refServerReachable) {
            // The "ServerName" preference is cast to String and passed as a parameter into the
            // explain.3 text.
            stb.append(StringResource.getString("dialog.noInternet.label.explain.3", (String) Preferences.getPreference("ServerName"))); //$NON-NLS-1$ //$NON-NLS-2$
            if (instance.primaryServiceReachable && instance.googleReachable) { // only additional if the hosts itself still reachable
                stb.append(" "); //$NON-NLS-1$
                stb.append(StringResource.getString("dialog.noInternet.label.explain.4")); //$NON-NLS-1$
            }
            stb.append("\n"); //$NON-NLS-1$
        }
        labelExplain.setText(stb.toString());
    }

    @FXML
    public void onButtonOk(ActionEvent event) {
        // The one-argument getter also resets the flags on the shared instance, so the next show
        // must set them again.
        TypedEventDispatcher.getInstance().fireEvent(getShowNoInternetTrigger(false));
    }

    @FXML
    public void onButtonSettings(ActionEvent event) {
        // Fires the hide event before the settings trigger, so this dialog is dismissed before the
        // settings dialog is requested.
        TypedEventDispatcher.getInstance().fireEvent(getShowNoInternetTrigger(false));
        TypedEventDispatcher.getInstance().fireEvent(CombinedSettingsDialogController.getShowDialogTrigger(true));
    }

    private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {
        @Override
        public void handleEvent(TypedEventDispatcher.Event<Object> event) {
            // Events that are null or have no name are ignored before the switch.
            if (event == null || event.getName() == null || event.getName().isEmpty()) {
                return;
            }

            switch (event.getName()) {
                case "preference.language.changed": //$NON-NLS-1$
                    // Fetches every text again from StringResource and rebuilds the explanation
                    // from the current flags.
                    refreshTexts();
                    break;
                default:
                    break;
            }
        }
    }
}
