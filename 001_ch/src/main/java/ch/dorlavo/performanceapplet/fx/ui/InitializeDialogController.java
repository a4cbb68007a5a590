/*
 * Drives a notification dialog shown during initialization, along with the shared ShowInitDialog
 * trigger that describes it. getShowInitTrigger lazily creates a single ShowInitDialog and can set
 * its show flag and transition duration. initialize starts a background thread that polls that
 * flag once per second. If the flag is still true after threshold seconds, the thread swaps the
 * waiting text for an attention message and a hyperlink on the FX thread. A listener registered
 * with TypedEventDispatcher reapplies the labels on a language change, and dispose removes it.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitializeDialogController implements Disposable {

    private static final Logger LOGGER = LogManager.getLogger(InitializeDialogController.class.getName());

    /**
     * Measured in seconds, because each loop pass sleeps 1000 ms. It is static and read on every
     * pass, so a change also affects a thread that is already polling.
     */
    private static int threshold = 30;

    public static void setInitTimeoutThreshold(int threshold) {
        InitializeDialogController.threshold = threshold;
    }

    /**
     * Every getShowInitTrigger call returns this one instance, so the show flag and duration are
     * shared by all users.
     */
    private static ShowInitDialog sharedDialog = null;

    @FXML
    private Label labelTitle;

    @FXML
    private Label labelWait;

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private Hyperlink link;

    public static AbstractDialog<?> getShowInitTrigger() {
        if (sharedDialog == null)
            sharedDialog = new ShowInitDialog();

        return sharedDialog;
    }

    /**
     * Overwrites the flag and duration on the shared instance. Passing false is what ends the
     * timeout thread's wait.
     */
    public static AbstractDialog<?> getShowInitTrigger(boolean show, Duration duration) {
        if (sharedDialog == null)
            sharedDialog = new ShowInitDialog();

        sharedDialog.showDialog = show;
        sharedDialog.transitionDuration = duration;

        return sharedDialog;
    }

    private TypedEventDispatcher.EventListener<?> preferenceListener = null;


    @Override
    public void dispose() {
        // The listener exists only if initialize ran, so otherwise there is nothing to remove.
        if (this.preferenceListener != null)
            TypedEventDispatcher.getInstance().removeListener(this.preferenceListener, "preference.language.changed");
    }

    @FXML
    public void initialize() {

        // The guard stops a second initialize call on the same instance from registering a second
        // listener.
        if (this.preferenceListener == null) {
            preferenceListener = new InternalPreferenceEventListener();
            TypedEventDispatcher.getInstance().addListener(preferenceListener, "preference.language.changed");
        }

        // The link stays hidden and disabled until the timeout path reveals it.
        this.link.setVisible(false);
        this.link.setDisable(true);

        // updateLabels also creates sharedDialog if needed, so the polling thread below never
        // finds it null.
        updateLabels();

        // Shows an error message if the dialog is still displayed after the timeout
        new Thread(new Runnable() {

            @Override
            public void run() {
                int i = 0;
                // The loop ends as soon as showDialog is false, which can take up to one second
                // after the change, or after threshold passes. showDialog is volatile, so writes
                // from other threads are seen here.
                while (sharedDialog.showDialog && i < threshold) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again, so each later sleep throws at once. The
                        // loop then runs through its remaining counts without waiting and reaches
                        // the timeout early if the dialog is still shown.
                        LOGGER.warn("Thread Sleep Interrupted!", e);
                        // Restore the interrupted status
                        Thread.currentThread().interrupt();
                    }

                    ++i;
                }

                // With threshold 30, the message appears only if the flag is still true after 30
                // passes. Clearing the flag at any point before then shows nothing.
                if (sharedDialog.showDialog && i >= threshold) {
                    FxThread.run(new Runnable() {

                        @Override
                        public void run() {
                            // This runs inside FxThread.run because the surrounding code is on a
                            // background thread.
                            labelTitle.setText(StringResource.getString("dialog.attention.label.title"));
                            labelWait.setText(StringResource.getString("dialog.attention.label.msg.jsErrorDuringInit"));
                            link.setVisible(true);
                            link.setDisable(false);
                            link.setText(StringResource.getString("dialog.attention.label.link"));

                            // setManaged(false) takes the indicator out of layout, so its space
                            // collapses rather than staying blank.
                            progressIndicator.setVisible(false);
                            progressIndicator.setManaged(false);

                        }
                    });
                }

            }
        }).start();

    }

    private void updateLabels() {
        if (sharedDialog == null)
            getShowInitTrigger();

        labelTitle.setText(StringResource.getString("dialog.init.label.title"));
        labelWait.setText(StringResource.getString("dialog.init.label.wait"));
    }

    @FXML
    public void onHyperlinkJava(ActionEvent event) {
        // Only fires an event carrying the URI from Preferences; opening the document is left to
        // the event's listeners.
        TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.java", Preferences.getDocumentUri("preference.openDocument.java"));
    }

    private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

        @Override
        public void handleEvent(TypedEventDispatcher.Event<Object> event) {
            // Null events and events with no name or an empty name are ignored.
            if (event == null || event.getName() == null || event.getName().isEmpty())
                return;

            switch (event.getName()) {
                case "preference.language.changed":
                    // Restores the init title and wait text in the new language. After a timeout
                    // this replaces the attention texts, while the link stays visible.
                    updateLabels();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Describes the init dialog: its FXML path, notification type, a disabled UI behind it, a size
     * of 400 by 150 and no data. isShowDialog reports the flag that getShowInitTrigger(boolean,
     * Duration) sets, and the flag starts false.
     */
    public static class ShowInitDialog extends AbstractDialog<Void> {

        protected volatile boolean showDialog;

        protected boolean confirmed = true;

        private final String path = "ui/layout/InitializeDialog.fxml";

        @Override
        public boolean isShowDialog() {
            return showDialog;
        }

        public boolean isConfirmed() {
            return this.confirmed;
        }

        @Override
        public String getFxmlPath() {
            return path;
        }

        /**
         * Null until the two-argument getShowInitTrigger sets it.
         */
        private Duration transitionDuration = null;

        @Override
        public Duration getTransitionDuration() {
            return transitionDuration;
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
            return new double[] { 400.0, 150.0 };
        }

        @Override
        public void setData(Void data) {
            // nothing to do here
        }

        @Override
        public Void getData() {
            return null;
        }

        /**
         * The hash and equality depend only on path, which is the same constant in every instance.
         * As a result, any two ShowInitDialog objects of the same class are equal and hash alike.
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

            ShowInitDialog other = (ShowInitDialog) obj;

            if (path == null) {
                if (other.path != null)
                    return false;
            } else if (!path.equals(other.path))
                return false;

            return true;
        }

    }

}
