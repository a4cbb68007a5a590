package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for Series settings in combined settings
 */
public class CombinedSettingsSeriesController {

	private static final Logger LOGGER = LogManager.getLogger(CombinedSettingsSeriesController.class.getName());

	@FXML
	private VBox vboxSeriesContainer;

	@FXML
	private VBox center;

	@FXML
	private GridPane gpSeriesList;

	@FXML
	private Label labelSeriesCurrent;

	@FXML
	private Label labelSeriesCurrentValue;

	@FXML
	private ScrollPane helpBox;

	@FXML
	private Button buttonIncrease;

	@FXML
	private Label helpLableSeries;

	@FXML
	private Label helpTextSeries;

	/**
	 * These are cached copies. The label shows them, not the live preferences, until
	 * updateSeriesAndTestId runs.
	 */
	private long seriesId;

	private long testId;

	/**
	 * method handles user clicking the button to increase the series
	 */
	@FXML
	public void onButtonIncrease() {

		// This only opens the confirmation dialog. The label changes only when a
		// preference.SeriesId event reaches the dialog controller.
		TypedEventDispatcher.getInstance().fireEvent(NewSeriesConfirmationDialogController.getShowNewSeriesConfirmationTrigger(true));
	}

	/**
	 * method to refresh all the texts of the controller
	 */
	protected void updateTexts() {
		labelSeriesCurrent.setText(StringResource.getString("dialog.newSeries.label.current"));

		// update the series id with the current values
		labelSeriesCurrentValue.setText(StringResource.getString("dialog.newSeries.label.current.format", seriesId, testId));

		buttonIncrease.setText(StringResource.getString("dialog.newSeries.button.new"));

		// help labels
		helpLableSeries.setText(StringResource.getString("dialog.newSeries.help.title"));
		helpTextSeries.setText(StringResource.getString("dialog.newSeries.help.title.tooltip"));
	}

	/**
	 * method query the preferences for the series and test id to store it locally in
	 * the controller
	 */
	public void updateSeriesAndTestId() {
		// Unboxing needs both preferences to be set. A null value throws NullPointerException.
		this.seriesId = (Long) Preferences.getPreference("SeriesId");
		this.testId = (Long) Preferences.getPreference("TestId");
	}

	/**
	 * method for initializing the controller called when the fxml is loaded
	 */
	@FXML
	public void initialize() {
		// hide the help Box
		this.helpBox.setVisible(false);
		// Visible and managed are toggled together so the hidden box takes no layout space.
		this.helpBox.setManaged(false);

		// initial update the values from the preferences
		this.seriesId = (Long) Preferences.getPreference("SeriesId");
		this.testId = (Long) Preferences.getPreference("TestId");

		updateTexts();
	}

	/**
	 * method which shows the help text box, if it's visible hides the box
	 */
	public void showHelpText() {
		// if the help box is hidden, show the box and if the box is shown, hide the box
		if (!this.helpBox.isVisible()) {
			this.helpBox.setVisible(true);
			this.helpBox.setManaged(true);
		} else {
			this.helpBox.setVisible(false);
			this.helpBox.setManaged(false);
		}

		// scrollpane adjustments
		this.helpBox.setHbarPolicy(javafx.scene.control.ScrollPane.ScrollBarPolicy.NEVER);
		// The scroll bar policies are reapplied on every toggle, whether showing or hiding.
		this.helpBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
	}

}
