/*
 * Asks the user whether a detected or missing satellite connection is correct and records the
 * answer in Preferences. A Boolean passed through setData picks which message the content label
 * shows. Each button marks ConnectionTypeConfirmed and then fires the shared
 * ShowMeasurementSatellitPopupDialog trigger with show set to false to close the popup. Decline
 * also sets the type to Other and fires two more events, but only when no satellite was found.
 * Confirm stores Satellite only when one was found. As in the other dialog, a language listener
 * added in initialize and removed in dispose keeps the texts current.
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

public class MeasurementSatellitPopupController implements AbstractDialog.DataReceiver<Boolean>, Disposable {
    
    /**
     * Created on first use and then reused, so every caller shares one show flag and data value.
     */
    private static ShowMeasurementSatellitPopupDialog dialogInstance = null;

    /**
     * return the shared dialog event, set up with the given visibility and data
     */
    public static AbstractDialog<?> getShowMeasurementDialogTrigger(boolean show, Boolean data) {
        if (dialogInstance == null) {
            dialogInstance = new ShowMeasurementSatellitPopupDialog();
        }
        dialogInstance.setData(data);
        dialogInstance.show = show;
        return dialogInstance;
    }
    
    /**
     * Starts false, so updateTexts in initialize shows the no-satellite message before setData
     * supplies a value.
     */
    private Boolean satelliteConnected = false; // No satellite found

    @Override
    public void setData(Boolean connected) {
        // Stores the flag and rebuilds every text, so the content label switches between the on
        // and off messages.
        satelliteConnected = connected;
        updateTexts();
    }
    
    @FXML
    private Label labelTitle;
    
    @FXML
    private Label labelSatContent;
    
    @FXML
    private Button buttonConfirm;
    
    @FXML
    private Button buttonDecline;

    
    private TypedEventDispatcher.EventListener<?> languageListener = null;

    /**
     * <p>
     * Implement the disposable interface, dispose all resources after this controller is no longer
     * used
     */
    @Override
    public void dispose() {
        if (languageListener != null) {
            TypedEventDispatcher.getInstance().removeListener(languageListener, "preference.language.changed");
        }
    }    

    @FXML
    public void initialize() {
        if (languageListener == null) {
            languageListener = new InternalPreferenceEventListener();
            TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed");
        }
        updateTexts();
    }
    
    /**
     * update all texts
     */
    private void updateTexts() {   
        labelTitle.setText(StringResource.getString("dialog.measurement.info.label.title"));
        // true selects the sat.on text and false selects the sat.off text.
        if (satelliteConnected) {
            labelSatContent.setText(StringResource.getString("dialog.measurement.info.label.sat.on"));
        } else {
            labelSatContent.setText(StringResource.getString("dialog.measurement.info.label.sat.off"));
        }
        buttonConfirm.setText(StringResource.getString("dialog.button.yes"));
        buttonDecline.setText(StringResource.getString("dialog.button.no"));
    }

    @FXML
    public void onButtonDecline(ActionEvent event) {
    	// no satellite detected: store the connection type as other and notify the system
    	if (!satelliteConnected) {
    		Preferences.setPreference("ConnectionType", "Other");
            Preferences.commit();
    		// Fires two events whose names are numeric strings: the first carries false and the
    		// second an empty string.
    		TypedEventDispatcher.getInstance().fireEvent(Integer.toString(2147), false);
            TypedEventDispatcher.getInstance().fireEvent(Integer.toString(1347), "");
    	}
    	
        // Set whatever the satellite flag is, so either button completes the confirmation.
        Preferences.setPreference("ConnectionTypeConfirmed", true);
        TypedEventDispatcher.getInstance().fireEvent(getShowMeasurementDialogTrigger(false, null));
    }
    
    @FXML
    public void onButtonConfirm(ActionEvent event) {
        // Confirming the no-satellite message leaves ConnectionType as it was; only a detected
        // satellite stores Satellite and commits.
        if (satelliteConnected) {
            Preferences.setPreference("ConnectionType", "Satellite");
            Preferences.commit();
        }
        Preferences.setPreference("ConnectionTypeConfirmed", true);
        TypedEventDispatcher.getInstance().fireEvent(getShowMeasurementDialogTrigger(false, null));
    }

    private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

        public InternalPreferenceEventListener() {

        }

        @Override
        public void handleEvent(TypedEventDispatcher.Event<Object> event) {
            // Events without a usable name return early, because switching on a null string would
            // throw.
            if (event == null || event.getName() == null || event.getName().isEmpty()) {
                return;
            }
            switch (event.getName()) {
            case "preference.language.changed":
                updateTexts();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Dialog event for this popup: a notification-type dialog with a Boolean payload, a fixed FXML
     * path, and the rest of the UI disabled while it is shown.
     */
    public static class ShowMeasurementSatellitPopupDialog extends AbstractDialog<Boolean> {

        protected boolean show;
        private final String path = "ui/layout/MeasurementSatellitPopup.fxml";

        @Override
        public boolean isShowDialog() {
            return show;
        }

        @Override
        public String getFxmlPath() {
            return path;
        }

        /**
         * Never assigned, so getTransitionDuration always returns null.
         */
        private Duration transitionDuration = null;

        @Override
        public Duration getTransitionDuration() {
            return transitionDuration;
        }

        private Boolean data;

        @Override
        public void setData(Boolean data) {
            this.data = data;
        }

        @Override
        public Boolean getData() {
            return data;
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
            // Fixed size given as {width, height}: 300 wide by 150 high.
            return new double[] { 300, 150 };
        }
        
        /**
         * Only the constant path feeds the hash and equality, so any two instances compare equal
         * whatever their show flag or data.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.path == null) ? 0 : this.path.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }

            ShowMeasurementSatellitPopupDialog other = (ShowMeasurementSatellitPopupDialog) obj;
            if (this.path == null) {
                if (other.path != null) {
                    return false;
                }
            } else if (!this.path.equals(other.path)) {
                return false;
            }
            return true;
        }
    }
}
