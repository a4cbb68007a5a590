/*
 * Shows a modal notification that compares the running version with one described by a Manifest,
 * and lets the user accept or decline an update. One shared ShowDialog event object is handed out
 * by getShowDialogTrigger; firing it through TypedEventDispatcher shows or hides the dialog.
 * setData stores the manifest and redraws the labels. initialize subscribes a listener to three
 * preference event names, but only the language change causes a redraw. onDownload hides the
 * dialog and stores the "AppUpdate" preference as true.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.json.Manifest;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class VersionDialogController implements AbstractDialog.DataReceiver<Manifest>, Disposable {

	/** This file's logger. */
	private static final Logger LOGGER = LogManager.getLogger(VersionDialogController.class.getName());

	/**
	 * Type safe data transfer object to show the dialog and set its content.
	 */
	public static class ShowDialog extends AbstractDialog<Manifest> {

		/* Flag to determine if the dialog is shown. */
		protected boolean shouldShow;

		/** Path of the underlying FXML file. */
		private final String path = "ui/layout/VersionDialog.fxml";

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

		private Manifest manifest = null;

		@Override
		public void setData(Manifest data) {

			manifest = data;
		}

		@Override
		public Manifest getData() {

			return manifest;
		}

		@Override
		public double[] getSize() {

			return new double[] { 450d, 250d };
		}

		@Override
		public int hashCode() {

			// Only the constant path is hashed and compared in equals, so all instances are equal
			// to one another whatever manifest or flag they carry.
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
	 * Single shared instance; each getShowDialogTrigger call overwrites its flag and manifest.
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
	public static AbstractDialog<?> getShowDialogTrigger(boolean show, Manifest data) {

		if (showDialog == null) {
			showDialog = new ShowDialog();
		}
		showDialog.shouldShow = show;
		showDialog.setData(data);
		return showDialog;
	}

	/** The underlying JavaFX FXML components. */
	@FXML
	private Label	labelTitle;
	@FXML
	private Label	labelMsg;
	@FXML
	private Label	labelVersionOld;
	@FXML
	private Label	labelVersionNew;
	@FXML
	private Label	labelMsg2;
	@FXML
	private Label	labelMsg3;
	@FXML
	private Label	labelMsg4;
	@FXML
	private Button	buttonOk;
	@FXML
	private Button	buttonCancel;

	private Manifest manifest = null;

	@Override
	public void setData(Manifest data) {

		this.manifest = data;
		// A null manifest is stored but the labels are not redrawn, so the texts already shown
		// stay on screen.
		if (manifest == null)
			return;
		refreshTexts();

	}

	private TypedEventDispatcher.EventListener<?> preferenceListener = null;

	@Override
	public void dispose() {

		if (preferenceListener != null) {
			// Removes the listener under the same three names that initialize registered.
			TypedEventDispatcher.getInstance().removeListener(preferenceListener, "preference.language.changed",
					"preference.ServerName", "preference.CgiPath");
		}
	}

	@FXML
	public void initialize() {

		if (preferenceListener == null) {
			preferenceListener = new InternalPreferenceEventListener();
			// Subscribed to three names, although handleEvent reacts only to the language change.
			TypedEventDispatcher.getInstance().addListener(preferenceListener, "preference.language.changed", "preference.ServerName",
					"preference.CgiPath");
		}
		refreshTexts();
	}

	private void refreshTexts() {

		labelTitle.setText(StringResource.getString("dialog.version.title"));
		labelMsg.setText(StringResource.getString("dialog.version.msg1"));
		// The running version and revision are fixed strings here and are not read from any
		// manifest.
		labelVersionOld.setText(StringResource.getString("dialog.version.old", "1.5.0", "0e4c200"));
		if (manifest != null) {
			// Setting managed to false as well as making the label invisible takes it out of the
			// layout, so it leaves no empty gap when there is no manifest.
			labelVersionNew.setVisible(true);
			labelVersionNew.setManaged(true);
			labelVersionNew.setText(StringResource.getString("dialog.version.new", manifest.getVersion(), manifest.getRevision()));
		} else {
			labelVersionNew.setVisible(false);
			labelVersionNew.setManaged(false);
		}
		labelMsg2.setText(StringResource.getString("dialog.version.msg2"));
		// The third and fourth labels are written only when an update message exists; otherwise
		// they keep whatever text they already had.
		if (manifest != null && manifest.getUpdateMessage() != null) {
			labelMsg3.setText(StringResource.getString("dialog.version.msg3"));
			labelMsg4.setText(manifest.getUpdateMessage());
		}
		buttonOk.setText(StringResource.getString("dialog.button.update"));
		buttonCancel.setText(StringResource.getString("dialog.button.cancel"));
	}

	private Manifest loadManifest(final File contentDir) {

		Manifest mf = null;
		try {
			// Reads manifest.json inside the given directory; on any caught error it logs the
			// problem and returns null.
			final File mfFile = new File(contentDir, "manifest.json");
			mf = NetworkInfo.readManifest(mfFile);

		} catch (JsonParseException e) {
			// Jackson's parse and mapping exceptions and FileNotFoundException all extend
			// IOException, so they are caught first to log a specific message; the last catch
			// takes any other read error.
			LOGGER.error("Problem to parse the data.", e);
			mf = null;
		} catch (JsonMappingException e) {
			LOGGER.error("Problem to map the data to the manifest model.", e);
			mf = null;
		} catch (FileNotFoundException e) {
			LOGGER.error("Problem with the path to the file.", e);
			mf = null;
		} catch (IOException e) {
			LOGGER.error("Problem with data read from the file.", e);
			mf = null;
		}
		return mf;
	}

	@FXML
	public void onButtonOk() {

		TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false));
	}

	@FXML
	public void onButtonCancel() {

		// Passing null explicitly has the same effect as onButtonOk, because the one-argument
		// overload also sets the data to null.
		TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false, null));
	}

	@FXML
	public void onDownload(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false));
		// The preference is written after the hide event has been fired.
		Preferences.setPreference("AppUpdate", true);
	}

	/**
	 * Internal implementation of the EventListener to filter the Events and to
	 * mark each action.
	 * 
	 */
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {

			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			switch (event.getName()) {
			// doPrivileged runs refreshTexts with this code's own permissions, so less-privileged
			// callers further up the stack do not restrict it when a security manager is active.
			case "preference.language.changed":
				/* Change fired from Preferences. */
				/**
				 * PRIVILEGED CODE BLOCK
				 */
				AccessController.doPrivileged(new PrivilegedAction<Void>() {

					@Override
					public Void run() {

						refreshTexts();
						return null;
					}
				});
				/**
				 * END OF PRIVILEGED CODE BLOCK
				 */
				break;
			}
		}
	}
}
