/*
 * Draws a popup chart of the nearby access points found in one band and offers a help pane that
 * can be shown or hidden. Callers get one shared dialog trigger from the static getter, which
 * loads it with the network info and a show flag; the controller fires that same trigger with
 * false to close the popup. After FXML injection, initialize registers a language listener, hides
 * the help pane and fills the help texts. setData stores the network info and rebuilds the chart.
 * dispose removes the listener again.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.speedtest.library.measurement.utils.os.BssidInformation;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;
import ch.dorlavo.speedtest.library.measurement.utils.os.SystemDetection;
import ch.dorlavo.speedtest.library.measurement.utils.os.WlanInformation;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.util.Duration;
import javafx.util.StringConverter;

/**
 * This is the controller class for the MeasurementWlan5GhInfo.fxml template and handles the measurement
 * info popup for 5GHz details.
 *
 */
public class MeasurementWlan5GhInfoController implements AbstractDialog.DataReceiver<NetworkInformationTask>, Disposable {

	/**
	 * The one trigger instance every getter call returns; each call overwrites its data and show
	 * flag, so the most recent call wins.
	 */
	private static ShowMeasurementInfoPopupDialog infoPopupDialog = null;

	/**
	 * Returns a {@link ShowMeasurementInfoPopupDialog} instance to show or dismiss
	 * the Wlan 5 GHz info popup layout.
	 * 
	 * @param show
	 *            {@code true} to show layout, {@code false} to hide
	 * @param netInfo
	 *            the {@link NetworkInformationTask} instance to show the details of
	 */
	public static AbstractDialog<?> getShowMeasurementInfoPopupDialogTrigger(boolean show,
			NetworkInformationTask netInfo) {

		// The trigger is created lazily on the first call and reused on every later call.
		if (infoPopupDialog == null) {
			infoPopupDialog = new ShowMeasurementInfoPopupDialog();
		}
		// netInfo is stored as given, including the null that onButtonOk passes when it closes the
		// popup.
		infoPopupDialog.setData(netInfo);
		// The outer class can write the nested class's protected field directly, so no setter is
		// needed.
		infoPopupDialog.showRequested = show;
		return infoPopupDialog;
	}

	/**
	 * The {@link ShowMeasurementInfoPopupDialog} creation trigger implementation
	 */
	public static class ShowMeasurementInfoPopupDialog extends AbstractDialog<NetworkInformationTask> {

		/** Represents the visibility status of this dialogue */
		protected boolean showRequested;
		/** The default layout file for this dialogue */
		private final String path = "ui/layout/MeasurementWlan5GhInfo.fxml";

		@Override
		public boolean isShowDialog() {
			// Reflects whatever show flag the last getShowMeasurementInfoPopupDialogTrigger call
			// set.
			return showRequested;
		}

		@Override
		public String getFxmlPath() {
			return path;
		}

		/** Unused transition duration */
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
			return new double[] { 1000, 500 };
		}

		/** The internal data object */
		private NetworkInformationTask dialogData;

		@Override
		public void setData(NetworkInformationTask data) {
			dialogData = data;
		}

		@Override
		public NetworkInformationTask getData() {
			return dialogData;
		}

		/**
		 * The hash uses only the constant layout path, so every instance has the same hash, which
		 * stays consistent with equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			return result;
		}

		/**
		 * Equality ignores the show flag and the data: any two triggers for this layout path
		 * compare equal, whatever state they hold.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ShowMeasurementInfoPopupDialog other = (ShowMeasurementInfoPopupDialog) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			return true;
		}
	}

	/**
	 * Set by setData and read by updateChart; it must be non-null by the time the chart is built.
	 */
	private NetworkInformationTask networkInfo = null;

	/** Parent container view */
	@FXML
	private VBox select;

	/** Title label text */
	@FXML
	private Label labelTitle;

	/** The close button */
	@FXML
	private Button buttonOk;

	/** Wlan 5 GHz chart container */
	@FXML
	private LineChart<Number, Number> lineChart;

	/** Title of help text */
	@FXML
	private Label helpLableDescription;

	/** The help text */
	@FXML
	private Label helpTextDescription;

	/** Title of help text */
	@FXML
	private Label helpLableSpeed;

	/** The help text */
	@FXML
	private Label helpTextSpeed;

	/** Title of help text */
	@FXML
	private Label helpLableOverlap;

	/** The help text */
	@FXML
	private Label helpTextOverlap;

	/** Title of help text */
	@FXML
	private Label helpLableSignal;

	/** The help text */
	@FXML
	private Label helpTextSignal;

	/** Title of help text */
	@FXML
	private Label helpLableWinIssue;

	/** The help text */
	@FXML
	private Label helpTextWinIssue;

	/** The container for the help texts */
	@FXML
	private ScrollPane helpBox;

	/** Internal list of the chart series data */
	private List<XYChart.Series<Number, Number>> seriesList;

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.dorlavo.performanceapplet.fx.event.AbstractDialog.DataReceiver#setData(java.lang.Object)
	 */
	@Override
	public void setData(NetworkInformationTask data) {
		// The field is stored first because updateChart reads it.
		networkInfo = data;
		// If this runs before FXML injection, lineChart is still null and updateChart does
		// nothing.
		updateChart();
	}

	/** List of valid channels */
	private static final List<Integer> channels = Arrays.asList(36, 40, 44, 48, 52, 56, 60, 64);
	/** The preferences changed listener */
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
		// The null guard keeps a repeated initialize from registering a second listener.
		if (languageListener == null) {
			languageListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed");
		}

		// Binding managed to visible makes the hidden help pane take no layout space.
		helpBox.managedProperty().bind(helpBox.visibleProperty());
		helpBox.setVisible(false);
		// Off Windows, the Windows-specific help pair is hidden, but updateHelpTexts still fills
		// it.
		if (!SystemDetection.isWindows()) {
			helpLableWinIssue.setVisible(false);
			helpTextWinIssue.setVisible(false);
		}

		updateHelpTexts();
	}

	/**
	 * Updates all text elements according to the set general language property.
	 */
	protected void updateHelpTexts() {
		// Each call looks the text up by key again, so calling it again picks up the current
		// language.
		helpLableDescription.setText(StringResource.getString("dialog.measurement.wlan.help.label.5gh.desc"));
		helpTextDescription.setText(StringResource.getString("dialog.measurement.wlan.help.label.5gh.desc.text"));

		helpLableSpeed.setText(StringResource.getString("dialog.measurement.wlan.help.label.speed"));
		helpTextSpeed.setText(StringResource.getString("dialog.measurement.wlan.help.label.speed.text"));

		helpLableSignal.setText(StringResource.getString("dialog.measurement.wlan.help.label.signal"));
		helpTextSignal.setText(StringResource.getString("dialog.measurement.wlan.help.label.signal.text"));

		helpLableWinIssue.setText(StringResource.getString("dialog.measurement.wlan.help.label.winissue"));
		helpTextWinIssue.setText(StringResource.getString("dialog.measurement.wlan.help.label.winissue.text"));
	}

	/**
	 * Sets up, configures and shows the Wlan 5 GHz channel chart according to the current internal
	 * {@link #networkInfo}.
	 */
	private void updateChart() {
		// Nothing is drawn until the FXML chart has been injected.
		if (lineChart != null) {
			((NumberAxis) lineChart.getYAxis()).setTickLabelFormatter(new StringConverter<Number>() {
				@Override
				public String toString(Number v) {
					// The Y axis runs to 110, but labels are blanked outside 0–100, so the top
					// headroom shows no label.
					if (v.intValue() < 0 || v.intValue() > 100) {
						return "";
					}
					// A tick of 40.0 rounds to the label "40".
					return String.valueOf(Math.round(v.doubleValue()));
				}

				@Override
				public Number fromString(String string) {
					// The converter is only used for rendering labels, so parsing is never needed
					// and returns null.
					return null;
				}
			});

			((NumberAxis) lineChart.getXAxis()).setTickLabelFormatter(new StringConverter<Number>() {
				@Override
				public String toString(Number v) {
					// Only ticks that fall on a listed channel (36 to 64 in steps of 4) get a
					// label; a tick at 38 stays blank.
					if (channels.contains(v.intValue())) {
						return String.valueOf(Math.round(v.doubleValue()));
					}
					return "";
				}

				@Override
				public Number fromString(String string) {
					return null;
				}
			});
			((NumberAxis) lineChart.getXAxis()).setLowerBound(33);
			((NumberAxis) lineChart.getXAxis()).setUpperBound(67);
			((NumberAxis) lineChart.getYAxis()).setLowerBound(0);
			((NumberAxis) lineChart.getYAxis()).setUpperBound(110);
			// The zero line and both grid-line sets are switched off, leaving only the plotted
			// shapes.
			lineChart.verticalZeroLineVisibleProperty().set(false);
			lineChart.verticalGridLinesVisibleProperty().set(false);
			lineChart.horizontalGridLinesVisibleProperty().set(false);

			ObservableList<XYChart.Series<Number, Number>> lineChartData = FXCollections.observableArrayList();
			// A fresh list on each call drops the series from any earlier build.
			seriesList = FXCollections.observableArrayList();
			// The index grows once per WlanInformation, not per BSSID, so all BSSIDs of one
			// network pass the same colour index to their data nodes.
			int seriesIndex = 0;
			// Holds the name of the connected BSSID's series; it stays empty if none is connected,
			// and the last connected one wins if there are several.
			String connectedSeries = "";
			// networkInfo and its interface information must be non-null here, or this loop throws
			// a NullPointerException.
			for (WlanInformation wlanInfo : networkInfo.getInterfaceInformation().getWlanInfo()) {
				for (BssidInformation bssid : wlanInfo.getBssidList()) {
					// Channel and signal are parsed as long; a non-numeric string throws
					// NumberFormatException.
					Long channel = Long.parseLong(bssid.getChannel());
					Long pegel = Long.parseLong(bssid.getSignalPegel());
					// Only channels 36 through 64, both ends included, are charted; all others are
					// skipped.
					if (!(channel < 36 || channel > 64)) {
						// series name for bullet
						XYChart.Series<Number, Number> series = new XYChart.Series<Number, Number>();
						if (bssid.isConnected()) {
							// The connected name reads SSID, then radio type and signal, then
							// BSSID, then a localized connected label, each on its own line.
							series.setName(wlanInfo.getSsid()
									.concat("\n")
									.concat(bssid.getRadioType()
											.concat(" - ")
											.concat(bssid.getSignalPegelWithUnit())
											.concat("\n")
											.concat(bssid.getBssid())
											.concat("\n")
											.concat(StringResource
													.getString("dialog.measurement.wlan.info.label.connected"))));
							// Saving the name lets the later styling pass find this series and
							// draw it thicker.
							connectedSeries = series.getName();
						} else {
							// Names of unconnected entries have the same layout but no connected
							// line.
							series.setName(wlanInfo.getSsid()
									.concat("\n")
									.concat(bssid.getRadioType())
									.concat(" - ")
									.concat(bssid.getSignalPegelWithUnit())
									.concat("\n")
									.concat(bssid.getBssid()));
						}

						// Five points draw a trapezoid around the channel. For channel 40 and
						// signal 70 they are (37.8,0), (38,70), (40,70), (42,70) and (42.2,0).
						XYChart.Data<Number, Number> data = null;
						data = new XYChart.Data<Number, Number>(channel - 2.2, 0);
						data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
						series.getData().add(data);

						data = new XYChart.Data<Number, Number>(channel - 2, pegel);
						data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
						series.getData().add(data);

						data = new XYChart.Data<Number, Number>(channel, pegel);
						// Only the centre point shows a bullet and label, and only it carries the
						// connected flag.
						data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, true, bssid.isConnected()));
						series.getData().add(data);

						data = new XYChart.Data<Number, Number>(channel + 2, pegel);
						data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
						series.getData().add(data);

						data = new XYChart.Data<Number, Number>(channel + 2.2, 0);
						data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
						series.getData().add(data);

						seriesList.add(series);
					}
				}
				// The index advances even for a network with no BSSID in range, so indices can
				// skip values.
				seriesIndex++;
			}

			lineChartData.addAll(seriesList);

			// The series must be on the chart before the styling pass below, because the chart
			// creates the series nodes and their style classes.
			lineChart.setData(lineChartData);
			// Symbols have to be on for the HoveredThresholdNode data nodes to appear.
			lineChart.setCreateSymbols(true);

			/*
			 * add styles based on series class
			 */
			int nSeries = 0;
			// Each style class beginning with "series" selects every node of that series, and all
			// of them are restyled with the colour index nSeries.
			for (XYChart.Series<Number, Number> series : seriesList) {
				for (String styleClass : series.getNode().getStyleClass()) {
					if (!styleClass.startsWith("series")) {
						continue;
					}
					for (Node n : lineChart.lookupAll("." + styleClass)) {
						StringBuilder style = new StringBuilder();
						// nSeries is a separate counter that advances per matched style class; it
						// does not follow seriesIndex.
						style.append(String.format(Locale.ENGLISH, "-fx-stroke: line-chart-color%d; ", nSeries));
						style.append(
								String.format(Locale.ENGLISH, "-fx-background-color: line-chart-color%d, white; ", nSeries));
						style.append("-fx-background-radius: 3; ");
						style.append(String.format(Locale.ENGLISH, "-fx-border-color: line-chart-color%d; ", nSeries));
						style.append("-fx-border-width: 1.0; ");
						style.append("-fx-border-radius: 3; ");
						// The connected series gets a wider stroke and a thicker border.
						if (connectedSeries.equals(series.getName())) {
							style.append("-fx-stroke-width: 6; ");
							style.append("-fx-border-width: 2.0; ");
						}
						n.setStyle(style.toString());

						// The circles and labels that share this id inside the node are restyled
						// too, so bullet and hover label match the line colour.
						for (Node n2 : n.lookupAll("#label-chart-line-desc")) {
							n2.setStyle(style.toString());
						}
					}

					/*
					 * line styles to repeat, defined in CSS theme
					 */
					nSeries++;
					// The index wraps at 50, so the 51st series goes back to line-chart-color0.
					if ((nSeries % 50) == 0) {
						nSeries = 0;
					}
				}
			}

			/*
			 * plot background and fills in the alternative color
			 */
			for (Node n : lineChart.getChildrenUnmodifiable()) {
				// Only the chart-content child is restyled; its three background regions all get
				// the alternative colour.
				for (String styleClass : n.getStyleClass()) {
					if (!styleClass.equals("chart-content")) {
						continue;
					}
					n
							.lookup(".chart-plot-background")
							.setStyle("-fx-background-color: chart-plot-background-alternative;");
					((Node) n
							.lookup(".chart-alternative-column-fill"))
									.setStyle("-fx-background-color: chart-plot-background-alternative;");
					((Node) n
							.lookup(".chart-alternative-row-fill"))
									.setStyle("-fx-background-color: chart-plot-background-alternative;");
				}
			}
		}
	}

	/**
	 * Displays and makes the help text layout visible or invisible.
	 */
	public void showHelpText() {
		// Each call toggles visibility; because managed is bound to visible, the pane also joins
		// or leaves the layout.
		helpBox.setVisible(!helpBox.isVisible());

		// The scroll policies are set again on every toggle: never a horizontal bar, always a
		// vertical one.
		helpBox.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		helpBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
	}

	/**
	 * Event handler for the close button.
	 * 
	 * @param event
	 *            the {@link ActionEvent}
	 */
	@FXML
	public void onButtonOk(ActionEvent event) {
		// Firing the shared trigger with false closes the popup, and it also replaces the
		// trigger's stored data with null.
		TypedEventDispatcher.getInstance().fireEvent(getShowMeasurementInfoPopupDialogTrigger(false, null));
	}

	/**
	 * Listener for language preference changes; takes no action on them.
	 */
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			// Events that are null or have no name are ignored.
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			switch (event.getName()) {
				case "preference.language.changed":
					break;
			}
		}
	}

	/**
	 * Custom chart line threshold node with additional description label on hover.
	 */
	private class HoveredThresholdNode extends StackPane {

		protected HoveredThresholdNode(String name, long index, boolean showBullet, boolean isConnected) {
			// Each data point is a 2×2 pane, so the points themselves are barely visible.
			setPrefSize(2, 2);
			final StringBuilder sb = new StringBuilder();
			sb
					.append(String.format(Locale.ENGLISH, "-fx-background-color: line-chart-color%d, white;", index))
					.append("\n");
			sb.append(String.format(Locale.ENGLISH, "-fx-stroke: line-chart-color%d;", index)).append("\n");

			// The circle has a radius of 2 and a white fill, and it is visible only on the point
			// that shows a bullet.
			final Circle circle = new Circle(2);
			circle.setFill(Paint.valueOf("white"));
			// updateChart finds this id with lookupAll and applies the series colour to it.
			circle.setId("label-chart-line-desc");
			circle.setVisible(showBullet);
			if (showBullet) {
				final Label label = new Label(name);
				label.setId("label-chart-line-desc");
				label.setMinSize(Label.USE_PREF_SIZE, Label.USE_PREF_SIZE);

				// A connected entry shows its label all the time, 30 below the point; hovering the
				// label brings the node to the front and leaving sends it back.
				if (isConnected) {
					label.setTranslateY(30);
					getChildren().setAll(circle, label);
					label.setOnMouseEntered(new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent mouseEvent) {
							toFront();
						}
					});

					label.setOnMouseExited(new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent mouseEvent) {
							toBack();
						}
					});
				} else {
					// An unconnected entry shows its label, 40 below, only while the pointer is
					// over the node. Its first hover copies the node's style into the label if the
					// label has none yet.
					label.setTranslateY(40);

					setOnMouseEntered(new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent mouseEvent) {
							if (label.getStyle().isEmpty()) {
								label.setStyle(getStyle());
							}
							getChildren().setAll(label);
							toFront();
						}
					});

					setOnMouseExited(new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent mouseEvent) {
							getChildren().setAll(circle);
						}
					});
					// At first, and after each mouse exit, only the circle is shown.
					getChildren().setAll(circle);
				}
			} else {
				// Points without a bullet hold only the invisible circle.
				getChildren().setAll(circle);
			}
		}
	}
}
