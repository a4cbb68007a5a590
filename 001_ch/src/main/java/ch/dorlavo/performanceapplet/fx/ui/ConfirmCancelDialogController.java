/*
 * Controller for a yes/no dialog that asks whether to cancel a running measurement. Yes requests a
 * stop from SpeedTestController, and both buttons hide the dialog by firing the shared trigger
 * with its show flag set to false through TypedEventDispatcher. A listener registered in
 * initialize reapplies the texts when the language preference changes, and dispose unregisters it.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.test.SpeedTestController;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.util.Duration;

public class ConfirmCancelDialogController implements Disposable {

    /**
     * One trigger object is reused for every show and hide request, created lazily by
     * getShowConfirmCancelTrigger.
     */
    private static ShowConfirmCanceleDialog sharedDialog = null;

    @FXML
    private Label labelTitle;

    @FXML
    private Label labelMsg;

    @FXML
    private Button buttonOk;

    @FXML
    private Button buttonCancel;

    /**
     * Each call overwrites shouldShow on the single shared instance, so any reference handed out
     * earlier also sees the latest flag.
     */
    public static AbstractDialog<?> getShowConfirmCancelTrigger(boolean show)
    {
        if(sharedDialog == null)
            sharedDialog = new ShowConfirmCanceleDialog();
        sharedDialog.shouldShow = show;
        return sharedDialog;
    }

    /**
     * Created once in initialize and kept so dispose can remove the same listener object.
     */
    private TypedEventDispatcher.EventListener<?> languageListener = null;

    @Override
    public void dispose() {
        if(languageListener != null)
            TypedEventDispatcher.getInstance().removeListener(languageListener, "preference.language.changed");
    }

    @FXML
    public void initialize() {
        if(languageListener == null) {
            languageListener = new InternalPreferenceEventListener();
            TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed");
        }
        applyLocalizedTexts();
    }

    private void applyLocalizedTexts() {
        labelTitle.setText(StringResource.getString("dialog.cancelMeasuremment.label.title"));
        labelMsg.setText(StringResource.getString("dialog.cancelMeasuremment.label.msg"));
        buttonOk.setText(StringResource.getString("dialog.button.yes"));
        buttonCancel.setText(StringResource.getString("dialog.button.no"));
    }

    @FXML
    public void onButtonOk(ActionEvent event) {
        // A stop is requested only while a test runs and no stop is already pending; the dialog is
        // hidden either way.
        if(SpeedTestController.isRunning() && !SpeedTestController.isStopRequested())
        {
            SpeedTestController.setStopRequested(true);
        }
        TypedEventDispatcher.getInstance().fireEvent(ConfirmCancelDialogController.getShowConfirmCancelTrigger(false));
    }

    @FXML
    public void onButtonCancel(ActionEvent event) {
        TypedEventDispatcher.getInstance().fireEvent(ConfirmCancelDialogController.getShowConfirmCancelTrigger(false));
    }
    private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object>
    {

        @Override
        public void handleEvent(TypedEventDispatcher.Event<Object> event)
        {
            // Events with no name are ignored before the switch on the name.
            if(event == null || event.getName() == null || event.getName().isEmpty())
                return;
            switch(event.getName())
            {
                case "preference.language.changed":
                {
                    ConfirmCancelDialogController.this.applyLocalizedTexts();
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Describes the dialog for the dispatcher: layout path, a 400 by 150 size, notification type,
     * disabled UI behind it and a null transition duration.
     */
    public static class ShowConfirmCanceleDialog extends AbstractDialog<Void> {
        protected boolean shouldShow;

        @Override
        public boolean isShowDialog() {
            return shouldShow;
        }

        private final String path = "ui/layout/ConfirmCancelDialog.fxml";

        @Override
        public String getFxmlPath() {
            return path;
        }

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
            return new double[]{400.0d,150.0d};
        }

        @Override
        public void setData(Void data) {
        }

        @Override
        public Void getData() {
            return null;
        }
        /**
         * Depends only on path, which is the same constant for every instance, so every instance
         * hashes to 31 plus that path's hash.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            return result;
        }

        /**
         * Since path is identical for every instance, any two objects of this class compare equal,
         * regardless of their shouldShow flags.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ShowConfirmCanceleDialog other = (ShowConfirmCanceleDialog) obj;
            if (path == null)
            {
                if (other.path != null)
                    return false;
            }
            else if (!path.equals(other.path))
                return false;
            return true;
        }
    }

}
