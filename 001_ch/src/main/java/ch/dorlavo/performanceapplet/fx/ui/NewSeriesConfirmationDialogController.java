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

/**
 * This is the controller class for the NewSeriesConfirmationDialog.fxml template and handles the dialog to ask for a
 * new measurement series.
 *
 */
public class NewSeriesConfirmationDialogController implements Disposable {

	/** The internal {@link ShowNewSeriesConfirmationDialog} instance */
	private static ShowNewSeriesConfirmationDialog confirmationDialog = null;

	/**
	 * Returns a {@link ShowNewSeriesConfirmationDialog} instance for triggering confirmation dialog layout.
	 * 
	 * @param show
	 *            <code>true</code> to show dialog
	 * @return the instance
	 */
	public static AbstractDialog<?> getShowNewSeriesConfirmationTrigger(boolean show) {

		// One shared trigger serves every caller. Each call sets its visibility flag, so a
		// reference returned earlier sees the latest value.
		if (confirmationDialog == null) {
			confirmationDialog = new ShowNewSeriesConfirmationDialog();
		}
		confirmationDialog.showRequested = show;
		return confirmationDialog;
	}

	/**
	 * The {@link ShowNewSeriesConfirmationDialog} creation trigger implementation.
	 */
	public static class ShowNewSeriesConfirmationDialog extends AbstractDialog<Void> {

		/** Represents the visibility status of this dialogue */
		protected boolean showRequested;
		/** The default layout file for this dialogue */
		private final String path = "ui/layout/NewSeriesConfirmationDialog.fxml";

		@Override
		public boolean isShowDialog() {
			return showRequested;
		}

		@Override
		public String getFxmlPath() {
			return path;
		}

		/** Unused transition duration */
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
			return new double[] { 450, 150 };
		}

		/** Unused data instance */
		@Override
		public void setData(Void data) {
		}

		/** Unused data instance */
		@Override
		public Void getData() {
			return null;
		}

		/**
		 * Identity rests only on the constant layout path, so any two instances of this class are
		 * equal and share a hash code.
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
			ShowNewSeriesConfirmationDialog other = (ShowNewSeriesConfirmationDialog) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			return true;
		}
	}

	/** Title label text */
	@FXML
	private Label labelTitle;

	/** Info message label text */
	@FXML
	private Label labelMsg;

	/** Yes/OK button */
	@FXML
	private Button buttonYes;

	/** No/Cancel button */
	@FXML
	private Button buttonNo;

	/** General language preferences listener */
	private TypedEventDispatcher.EventListener<?> languageListener = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dorlavo.performanceapplet.fx.event.Disposable#dispose()
	 */
	@Override
	public void dispose() {
		if (languageListener != null) {
			TypedEventDispatcher.getInstance().removeListener(languageListener, "preference.language.changed");
		}
	}

	@FXML
	public void initialize() {
		// Registered once per controller; dispose() removes it under the same event name.
		if (languageListener == null) {
			languageListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed");
		}

		updateTexts();
	}

	/**
	 * Updates all text elements according to the current general language preferences.
	 */
	private void updateTexts() {
		labelTitle.setText(StringResource.getString("dialog.confirmNewSeries.label.title"));
		labelMsg.setText(StringResource.getString("dialog.confirmNewSeries.label.msg"));
		buttonYes.setText(StringResource.getString("dialog.button.yes"));
		buttonNo.setText(StringResource.getString("dialog.button.no"));
	}

	/**
	 * Event handler for the Yes/OK button to confirm and close the dialog. Increments the current series id in the
	 * general preferences.
	 * 
	 * @param event
	 *            the {@link ActionEvent}
	 */
	@FXML
	public void onButtonYes(ActionEvent event) {
		// SeriesId must be stored as a Long. A missing value fails on unboxing with
		// NullPointerException, and another type fails with ClassCastException.
		long seriesid = (Long) Preferences.getPreference("SeriesId");
		// The casts keep both values long, matching the Long read above. A new series restarts the
		// test count at 0. TestId goes first: the SeriesId event makes the settings dialog read both.
		Preferences.setPreference("TestId", (long) 0);
		Preferences.setPreference("SeriesId", (long) (seriesid + 1));
		// Both changes are committed together before the dialog is hidden.
		Preferences.commit();

		TypedEventDispatcher.getInstance().fireEvent(getShowNewSeriesConfirmationTrigger(false));
	}

	/**
	 * Event handler for the No/Cancel button to dismiss the dialog.
	 * 
	 * @param event
	 *            the {@link ActionEvent}
	 */
	@FXML
	public void onButtonNo(ActionEvent event) {
		// Hiding reuses the shared trigger with show set to false; preferences stay unchanged.
		TypedEventDispatcher.getInstance().fireEvent(getShowNewSeriesConfirmationTrigger(false));
	}

	/**
	 * Internal preferences listener to update all text elements according to the current general language property.
	 */
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			// A language change re-reads all four texts from the string resources.
			switch (event.getName()) {
				case "preference.language.changed":
					updateTexts();
					break;
			}
		}
	};
}
