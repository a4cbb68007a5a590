/*
 * Asks the user whether location recording is allowed. Each button stores its answer in the
 * "settings.location" preference, commits it, and closes the dialog by firing the shared trigger
 * with show set to false. When the Boolean passed at opening was true, the combined settings
 * dialog is then opened on its server tab. initialize registers a language-change listener that
 * relabels the controls, and dispose removes it.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocationRecordingDialogController implements AbstractDialog.DataReceiver<Boolean>, Disposable {
	
	private static final Logger LOGGER = LogManager.getLogger(LocationRecordingDialogController.class.getName());

	private static ShowDialog showDialog = null;

	@FXML
	private Label labelTitle;
	@FXML
	private Label locationLabel;
	@FXML
	private Button buttonOk;
	@FXML
	private Button buttonClose;

	public static AbstractDialog<?> getShowDialogTrigger(boolean show) {
		return getShowDialogTrigger(show, null);
	}
	
	/**
	 * Reuses one shared descriptor and overwrites both the show flag and the data on every call.
	 * The one-argument form therefore sets the data to null.
	 */
	public static AbstractDialog<?> getShowDialogTrigger(boolean show, Boolean data) {
		if (showDialog == null) {
			showDialog = new ShowDialog();
		}
		showDialog.show = show;
		showDialog.setData(data);

		return showDialog;
	}
	
	private TypedEventDispatcher.EventListener<?> preferenceListener = null;

	@Override
	public void dispose() {
		if (this.preferenceListener != null) {
			TypedEventDispatcher.getInstance().removeListener(preferenceListener, "preference.language.changed");
		}
	}
	
	/**
	 * Set through setData with the value given when the dialog was opened.
	 * openServerSettingsIfRequested unboxes it, so it must be non-null by the time a button is
	 * pressed.
	 */
	private Boolean showServerTabOnReturn = false;

	@Override
	public void setData(Boolean data) {
		showServerTabOnReturn = data;
	}

	@FXML
	public void onButtonOk() {
		Preferences.setPreference("settings.location", true);
		Preferences.commit();
		LOGGER.debug("Set location recording to YES");
		
		TypedEventDispatcher.getInstance().fireEvent(LocationRecordingDialogController.getShowDialogTrigger(false));
		openServerSettingsIfRequested();
	}

	@FXML
	public void onButtonClose() {
		Preferences.setPreference("settings.location", false);
		Preferences.commit();
		LOGGER.debug("Set location recording to NO");
		
		TypedEventDispatcher.getInstance().fireEvent(LocationRecordingDialogController.getShowDialogTrigger(false));
		openServerSettingsIfRequested();
	}

	@FXML
	public void initialize() {
		if (this.preferenceListener == null) {
			this.preferenceListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(this.preferenceListener, "preference.language.changed");
		}
		refreshTexts();
	}

	/**
	 * Opens the combined settings dialog and passes "tabServer" as its data.
	 */
	private void openServerSettingsIfRequested() {
		if (this.showServerTabOnReturn) {
			TypedEventDispatcher.getInstance().fireEvent(CombinedSettingsDialogController.getShowDialogTrigger(true, "tabServer"));
		}
	}

	private void refreshTexts() {

		this.labelTitle.setText(StringResource.getString("dialog.location.title"));
		this.locationLabel.setText(StringResource.getString("dialog.location.msg"));
		this.buttonClose.setText(StringResource.getString("dialog.button.decline"));
		this.buttonOk.setText(StringResource.getString("dialog.button.allow"));
	}

	/**
	 * Carries the Boolean that tells the controller whether to open server settings afterwards.
	 * equals and hashCode use only the path, so the data never affects equality.
	 */
	public static class ShowDialog extends AbstractDialog<Boolean> {

		protected boolean show;
		private final String path = "ui/layout/LocationRecordingDialog.fxml";
		private Boolean data;

		@Override
		public boolean isShowDialog() {
			return this.show;
		}

		@Override
		public String getFxmlPath() {
			return this.path;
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
		public void setData(Boolean data) {
			this.data = data;
		}

		@Override
		public Boolean getData() {
			return this.data;
		}

		@Override
		public double[] getSize() {
			return new double[] {450, 250};
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.path == null) ? 0 : this.path.hashCode());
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
			if (this.path == null) {
				if (other.path != null)
					return false;
			} else if (!this.path.equals(other.path))
				return false;
			return true;
		}
	}

	/**
	 * Relabels all four controls when the language preference changes; other event names are
	 * ignored.
	 */
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			switch (event.getName()) {
				case "preference.language.changed":
					refreshTexts();
					break;
				default:
					break;
			}
		}
	}

}
