package ch.dorlavo.performanceapplet.fx.event;

import javafx.util.Duration;

/**
 * T is the type handed in through setData and returned by getData.
 */
public abstract class AbstractDialog<T> {

    public enum DialogType {
        DROP_DOWN, NOTIFICATION
    }

    /**
     * Gets the FXML file path.
     * 
     * @return
     */
    public abstract String getFxmlPath();

    /**
     * The controller is kept as a plain Object. Its accessors are final, so subclasses cannot
     * change how it is stored.
     */
    private Object controller;

    public final void setController(Object controller) {
        this.controller = controller;
    }

    public final Object getController() {
        return controller;
    }

    /**
     * Dialogs are non-modal unless setModal(true) is called.
     */
    private boolean modal = false;

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public boolean isModal() {
        return modal;
    }

    /**
     * Gets the flag if the dialog area is shown
     * 
     * @return
     */
    public abstract boolean isShowDialog();

    /**
     * Gets the transition duration for show and hide actions of dialogs.
     * 
     * @return duration
     */
    public abstract Duration getTransitionDuration();

    /**
     * The dialog type
     * 
     * @return type
     */
    public abstract DialogType getDialogType();

    /**
     * Disable the ui while displaying the widow
     * 
     * @return
     */
    public abstract boolean isDisableUI();

    /**
     * The dialog size
     * 
     * @return
     */
    public abstract double[] getSize();

    /**
     * Call this method before setting up the dialogue.
     * 
     * @param data
     */
    public abstract void setData(T data);

    /**
     * Gets return data
     * 
     * @return
     */
    public abstract T getData();

    /**
     * Interface for to send data when a dialog is displayed.
     * 
     * @param <T>
     */
    public interface DataReceiver<T> {
        /**
         * Call this method before setting up the dialogue.
         * 
         * @param data
         */
        void setData(T data);
    }

}
