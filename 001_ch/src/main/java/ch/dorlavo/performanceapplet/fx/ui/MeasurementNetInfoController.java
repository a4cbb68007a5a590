/*
 * Shows the text form of a NetworkInformationTask in a dialog that also has a help pane the user
 * can show or hide, and resets its label texts whenever the language preference changes. A single
 * static ShowMeasurementInfoPopupDialog serves as the event that opens or closes this dialog.
 * Callers get it from getShowDialogTrigger, which sets its show flag and data, and then fire it
 * through TypedEventDispatcher. The controller registers its language listener in initialize and
 * removes it in dispose.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class MeasurementNetInfoController implements AbstractDialog.DataReceiver<NetworkInformationTask>, Disposable {
    
    /**
     * Created on first use and then reused, so every caller gets the same object with a single
     * show flag and data value.
     */
    private static ShowMeasurementInfoPopupDialog dialogInstance = null;

    /**
     * return the shared dialog event, set up with the given visibility and data
     */
    public static AbstractDialog<?> getShowDialogTrigger(boolean show, NetworkInformationTask netInfo) {
        if (dialogInstance == null) {
            dialogInstance = new ShowMeasurementInfoPopupDialog();
        }
        // The data and flag are written before the object is returned, so a caller should fire it
        // before any later call overwrites them.
        dialogInstance.setData(netInfo);
        dialogInstance.show = show;
        return dialogInstance;
    }
    
    private NetworkInformationTask networkInfo = null;

    /**
     * Stores the task and refreshes the text area at once, so the FXML fields must already be
     * injected when this runs.
     */
    @Override
    public void setData(NetworkInformationTask data) {
        networkInfo = data;
        updateNetworkInformation();
    }
    
    @FXML
    private VBox select;
    
    @FXML
    private TextArea networkInformation;
    
    @FXML
    private ScrollPane helpBox;
    
    @FXML
    private Button buttonClose;
    
    @FXML
    private Label labelTitle;
    
    @FXML
    private Label helpTextResults;

    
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
        // Binding managed to visible means the hidden help pane takes no layout space, so the
        // network text fills the dialog until help is shown.
        helpBox.managedProperty().bind(helpBox.visibleProperty());
        helpBox.setVisible(false);
        
        // The null check stops a repeated initialize call from registering a second listener with
        // the dispatcher.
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
        labelTitle.setText(StringResource.getString("dialog.measurement.net.info"));
        
        buttonClose.setText(StringResource.getString("dialog.button.close"));
        
        helpTextResults.setText(StringResource.getString("dialog.measurement.net.info.tooltip"));
    }
    
   private void updateNetworkInformation () {
       // Shows the task's toString output, so networkInfo must be set first, as setData does.
       networkInformation.setText(networkInfo.toString());
   }

    @FXML
    public void onButtonClose(ActionEvent event) {
        // Closing fires the shared trigger with show set to false and data set to null, instead of
        // touching the window directly.
        TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false, null));
    }
    
    @FXML
    public void onButtonHelp(ActionEvent event) {
        // Each press flips the help pane between shown and hidden, and the scrollbar policies are
        // applied again on every press.
        helpBox.setVisible(!helpBox.isVisible());
        helpBox.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER); // hide horizontal scrollbar
        helpBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS); // show vertical scrollbar     
        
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
     * Dialog event for this popup: a notification-type dialog loaded from a fixed FXML path that
     * disables the rest of the UI while it is shown.
     */
    public static class ShowMeasurementInfoPopupDialog extends AbstractDialog<NetworkInformationTask> {

        protected boolean show;
        private final String path = "ui/layout/MeasurementNetInfo.fxml";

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
            // The size is fixed at 900 wide by 500 high and returned in the order {width, height}.
            double height = 500;
            double width = 900;

            return new double[] { width, height };
        }

        private NetworkInformationTask data;

        @Override
        public void setData(NetworkInformationTask data) {
            this.data = data;
        }

        @Override
        public NetworkInformationTask getData() {
            return data;
        }
        
        /**
         * Only the constant path feeds the hash and equality, so any two instances are equal and
         * share a hash, whatever their show flag or data.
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

            ShowMeasurementInfoPopupDialog other = (ShowMeasurementInfoPopupDialog) obj;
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
