/*
 * Runs a file download behind a modal notification dialog, then lets the user either acknowledge
 * it or exit the application. The static getShowDialogTrigger keeps one shared ShowDialog event
 * object, and each call overwrites its show flag and data; firing that object through
 * TypedEventDispatcher shows or hides the dialog. When a non-null file name arrives through
 * setData, startDownload runs a DownloadTask on a new thread. The task's completion handler then
 * swaps the waiting box for the result box using fade animations. Texts come from StringResource
 * and are reloaded on every "preference.language.changed" event until dispose removes that
 * listener.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.task.DownloadTask;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateDialogController implements AbstractDialog.DataReceiver<String>, Disposable {

	/** This file's logger. */
	private static final Logger LOGGER = LogManager.getLogger(UpdateDialogController.class.getName());

	/**
	 * Type safe data transfer object to show the dialog and set its content.
	 */
	public static class ShowDialog extends AbstractDialog<String> {

		/* Flag to determine if the dialog is shown. */
		protected boolean shouldShow;

		/** Path of the underlying FXML file. */
		private final String path = "ui/layout/UpdateDialog.fxml";
		private String data;

		@Override
		public boolean isShowDialog() {

			return shouldShow;
		}

		@Override
		public String getFxmlPath() {

			return path;
		}

		@Override
		public Duration getTransitionDuration() {

			return null;
		}

		@Override
		public AbstractDialog.DialogType getDialogType() {

			return AbstractDialog.DialogType.NOTIFICATION;
		}

		@Override
		public boolean isDisableUI() {

			return true;
		}

		@Override
		public void setData(String data) {

			this.data = data;
		}

		@Override
		public String getData() {

			return data;
		}

		@Override
		public double[] getSize() {

			// A new two-element array is built on each call, so a caller that changes it does not
			// affect what later callers get.
			return new double[] { 400d, 250d };
		}

		@Override
		public int hashCode() {

			// Only the constant path is hashed and compared in equals, so all ShowDialog instances
			// count as equal and share one hash code, whatever their show flag or data.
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
			ShowDialog other = (ShowDialog) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			return true;
		}
	}

	/**
	 * Created lazily by the first getShowDialogTrigger call and reused by every later one.
	 */
	private static ShowDialog showDialog = null;

	/* Build the event miror for this Controller. */
	/**
	 * Returns the single instance of the ShowDialog event mirror.
	 *
	 * @param show
	 *            determines if the Dialog should be shown to the user.
	 */
	public static AbstractDialog<?> getShowDialogTrigger(boolean show) {

		return getShowDialogTrigger(show, null);
	}

	/**
	 * Returns the single instance of the ShowDialog event mirror.
	 *
	 * @param show
	 *            determines if the Dialog should be shown to the user.
	 */
	public static AbstractDialog<?> getShowDialogTrigger(boolean show, String data) {

		if (showDialog == null) {
			showDialog = new ShowDialog();
		}
		// Each call overwrites the flag and data on the one shared instance, so a reference
		// returned earlier also reflects the latest call; the one-argument overload resets data to
		// null.
		showDialog.shouldShow = show;
		showDialog.setData(data);
		return showDialog;
	}

	/** The underlying JavaFX FXML components. */
	@FXML
	private StackPane		center;
	@FXML
	private Label			labelTitle;
	@FXML
	private Label			updateLabel;
	@FXML
	private VBox			vboxWait;
	@FXML
	private VBox			vboxReady;
	@FXML
	private ProgressIndicator	piWait;
	@FXML
	private Label			labelTaskMsg;
	@FXML
	private CheckBox		openDirCheck;
	@FXML
	private Button			buttonOk;
	@FXML
	private Button			buttonClose;

	/**
	 * Download target received through setData; onButtonClose also derives the directory to open
	 * from it.
	 */
	private String				fileName		= null;
	private DownloadTask		downloadTask	= null;
	private EventHandler<WorkerStateEvent>	downloadHandler	= null;

	@Override
	public void setData(String data) {

		this.fileName = data;
		// With a null name nothing is started and the texts are not refreshed.
		if (fileName == null)
			return;
		startDownload();
		// Texts are refreshed after the name is stored because initialize ran while fileName was
		// still null, and the message embeds the name.
		refreshTexts();
	}

	private void startDownload() {

		LOGGER.debug("File Path - " + fileName);

		// Initiate the download
		if (fileName != null) {
			downloadTask = new DownloadTask(fileName);
			// One handler serves both the success and the failure of the task.
			downloadHandler = new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {

					Boolean value = (Boolean) event.getSource().getValue();
					// Success needs a non-null true result and a state other than FAILED; a failed
					// task, or one that returned false or null, takes the error branch.
					if (value != null && event.getSource().getState() != Worker.State.FAILED && value) {

						// Fade in the ready box once the wait box is gone
						final FadeTransition ftSelect = new FadeTransition(Duration.millis(125), vboxReady);
						ftSelect.setAutoReverse(false);
						ftSelect.setCycleCount(1);
						ftSelect.setFromValue(0D);
						ftSelect.setToValue(1D);
						// The buttons are enabled only after the ready box has fully faded in.
						ftSelect.setOnFinished(new EventHandler<ActionEvent>() {

							@Override
							public void handle(ActionEvent event) {

								buttonClose.setDisable(false);
								buttonOk.setDisable(false);
							}
						});

						// Hide First Dialog after Fade Transition
						FadeTransition ftWait = new FadeTransition(Duration.millis(125), vboxWait);
						ftWait.setAutoReverse(false);
						ftWait.setCycleCount(1);
						ftWait.setFromValue(1D);
						ftWait.setToValue(0D);
						ftWait.setOnFinished(new EventHandler<ActionEvent>() {

							@Override
							public void handle(ActionEvent event) {

								// The chain runs in this order: the wait box fades out, it is
								// removed from the StackPane, and only then does the ready box
								// fade in.
								center.getChildren().remove(vboxWait);
									ftSelect.play();
							}
						});
						ftWait.play();
					} else {
						LOGGER.debug(
								"Error in saving update - " + value + " - " + event.getSource().getState() + " - " + event.getSource().getException());
						// On error the wait box is removed at once and the message becomes the
						// error text. The checkbox is hidden and disabled so no directory can be
						// opened, and both buttons are enabled without waiting for the fade.
						updateLabel.setText(StringResource.getString("dialog.update.err"));
						center.getChildren().remove(vboxWait);
						FadeTransition ftSelect = new FadeTransition(Duration.millis(125), vboxReady);
						ftSelect.setAutoReverse(false);
						ftSelect.setCycleCount(1);
						ftSelect.setFromValue(0D);
						ftSelect.setToValue(1D);
						ftSelect.play();
						openDirCheck.setOpacity(0);
						openDirCheck.setDisable(true);
						buttonClose.setDisable(false);
						buttonOk.setDisable(false);
					}
					// Consuming marks the event as handled so it is not passed on further.
					event.consume();
				}
			};

			// Add the handlers to task
			downloadTask.setOnSucceeded(downloadHandler);

			downloadTask.setOnFailed(downloadHandler);

			// Start download
			new Thread(downloadTask).start();
		} else {
			LOGGER.debug("Error in getting update");
			TypedEventDispatcher.getInstance().fireEvent(UpdateDialogController.getShowDialogTrigger(false));
		}

	}

	/**
	 * Registered once in initialize and removed again in dispose.
	 */
	private TypedEventDispatcher.EventListener<?> preferenceListener = null;

	@Override
	public void dispose() {

		if (preferenceListener != null) {
			TypedEventDispatcher.getInstance().removeListener(preferenceListener, "preference.language.changed");
		}
	}

	@FXML
	public void onButtonOk() {

		// Only hides the dialog; the application keeps running.
		TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false));
	}

	@FXML
	public void onButtonClose() {
		TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false));
		if (openDirCheck.isSelected()) {
			try {
				// The directory is the part of fileName before its last '/', or before its last
				// '\' when there is no '/'. For example, "/tmp/dl/app.jar" gives "/tmp/dl" and
				// "C:\dl\app.jar" gives "C:\dl".
				Desktop.getDesktop().open(new File(
						fileName.substring(0, fileName.lastIndexOf("/") != -1 ? fileName.lastIndexOf("/") : fileName.lastIndexOf("\\"))));
			} catch (IOException e) {
				// Failing to open the directory is only logged; the exit below still runs.
				LOGGER.debug("Could not Open the download directory", e);
			}
		}
		// Ends the JavaFX application whether or not the directory was opened.
		Platform.exit();
	}

	@FXML
	public void initialize() {

		// The null check keeps a repeated initialize call from registering the listener twice.
		if (preferenceListener == null) {
			preferenceListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(preferenceListener, "preference.language.changed");
		}

		/* Disable the OK button while the checkbox is checked. */
		openDirCheck.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

				// While the checkbox is selected, OK is disabled and only Close remains, the
				// button that opens the directory and exits.
				buttonOk.setDisable(newValue);
			}
		});

		refreshTexts();
	}

	private void refreshTexts() {

		labelTitle.setText(StringResource.getString("dialog.update.title"));
		updateLabel.setText(StringResource.getString("dialog.update.msg1", fileName));
		openDirCheck.setText(StringResource.getString("dialog.update.check"));
		buttonClose.setText(StringResource.getString("dialog.button.exit"));
		buttonOk.setText(StringResource.getString("dialog.button.ok"));
	}

	/**
	 * Internal implementation of the EventListener to filter the Events and to
	 * mark each action.
	 * 
	 */
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {

			// Events without a name are ignored; names other than the language change fall through
			// the switch with no effect.
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			switch (event.getName()) {
			case "preference.language.changed":
				/* Change fired from Preferences. */
				refreshTexts();
				break;
			}
		}
	}
}
