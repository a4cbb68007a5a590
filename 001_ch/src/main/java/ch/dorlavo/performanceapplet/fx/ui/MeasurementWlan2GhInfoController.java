/*
 * Plots the wireless networks on channels 1 to 13 as trapezoids on a line chart (x is the channel,
 * y is the signal level) and offers a help panel that can be toggled. A single static dialog
 * descriptor is created lazily, given network data and a show flag, and fired through the event
 * dispatcher; onButtonOk fires it again with the flag false. setData stores the data and rebuilds
 * the chart, one series per access point, colored afterwards by style-class lookups. initialize
 * registers a language listener that dispose removes, so dispose is needed to unregister it.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher.EventListener;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.speedtest.library.measurement.utils.os.BssidInformation;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;
import ch.dorlavo.speedtest.library.measurement.utils.os.SystemDetection;
import ch.dorlavo.speedtest.library.measurement.utils.os.WlanInformation;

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
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.util.Duration;
import javafx.util.StringConverter;

public class MeasurementWlan2GhInfoController implements AbstractDialog.DataReceiver<NetworkInformationTask>, Disposable {

	// ***************************************************
	// static - shared dialog
	// ***************************************************
	
	private static ShowMeasurementInfoPopupDialog sharedPopupDialog = null;
	
	/**
	 * Returns the shared dialog to trigger.
	 * @param show - whether the dialog is shown
	 * @param netInfo - network information shown in the dialog
	 * @return the shared dialog
	 */
	public static AbstractDialog<?> getShowMeasurementInfoPopupDialogTrigger(boolean show, NetworkInformationTask netInfo) {
		// The one instance is reused, so each call overwrites the data and show flag; a trigger
		// returned earlier sees the values of the latest call.
		if(sharedPopupDialog == null) 
			sharedPopupDialog = new ShowMeasurementInfoPopupDialog();
		
		sharedPopupDialog.setData(netInfo);
		sharedPopupDialog.showDialog = show;
		return sharedPopupDialog;
	}
	
	// ***************************************************
	// Controller implementation
	// ***************************************************
	
	private NetworkInformationTask networkInfo = null;
		
	@FXML
	private VBox select;
	@FXML
	private Label labelTitle;
	@FXML
	private Button buttonOk;
	@FXML
	private LineChart<Number,Number> lineChart;
	
	@FXML
	private Label helpLableDescription;
	@FXML
	private Label helpTextDescription;
	
	@FXML 
	private Label helpLableSpeed; 
	@FXML
	private Label helpTextSpeed; 
	
	@FXML
	private Label helpLableOverlap;
	@FXML
	private Label helpTextOverlap;
	
	@FXML 
	private Label helpLableSignal; 
	@FXML
	private Label helpTextSignal;
	
	@FXML
	private Label helpLableWinIssue;
	@FXML
	private Label helpTextWinIssue;
	
	@FXML
	private ScrollPane helpBox;

	/**
	 * Filled by populateChart with one series per access point that passes the channel filter,
	 * then used again to style those series.
	 */
	private List<Series<Number, Number>> chartSeries;	
	
	@Override
	public void setData(NetworkInformationTask data) {
		this.networkInfo = data;
		// The chart is rebuilt on every call; when a chart is injected, populateChart dereferences
		// networkInfo, so null data fails there.
		populateChart();
	}
	
	private EventListener<?> languageListener = null;

	@Override
	public void dispose() {
		// Stays null if initialize never ran, and then nothing is removed.
		if (languageListener != null) {
			TypedEventDispatcher.getInstance().removeListener(languageListener, 
					"preference.language.changed");
		}
	}

	@FXML
	public void initialize() {
		
		// The null check keeps a second initialize call from registering the listener twice.
		if (languageListener == null) {
			languageListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(languageListener,
					"preference.language.changed");
		}
		
		
		//Help box
		helpBox.managedProperty().bind(helpBox.visibleProperty());
		// With managed bound to visible, the hidden help box takes no layout space; showHelpText
		// toggles it.
		helpBox.setVisible(false);
		
		//only required on Windows
		if (!SystemDetection.isWindows()) {
			// Only hidden, so updateHelpTexts still sets their text on every platform.
			helpLableWinIssue.setVisible(false);
			helpTextWinIssue.setVisible(false);
		}
		
		updateHelpTexts();	
	}	
	
	/**
	 * Sets each help label from string resources; it can be called again to refresh the texts.
	 */
	protected void updateHelpTexts() {
		helpLableDescription.setText(StringResource.getString("dialog.measurement.wlan.help.label.2gh.desc"));
		helpTextDescription.setText(StringResource.getString("dialog.measurement.wlan.help.label.2gh.desc.text"));
		helpLableSpeed.setText(StringResource.getString("dialog.measurement.wlan.help.label.speed"));
		helpTextSpeed.setText(StringResource.getString("dialog.measurement.wlan.help.label.speed.text"));
		helpLableOverlap.setText(StringResource.getString("dialog.measurement.wlan.help.label.2gh.overlap"));
		helpTextOverlap.setText(StringResource.getString("dialog.measurement.wlan.help.label.2gh.overlap.text"));
		helpLableSignal.setText(StringResource.getString("dialog.measurement.wlan.help.label.signal"));
		helpTextSignal.setText(StringResource.getString("dialog.measurement.wlan.help.label.signal.text"));
		helpLableWinIssue.setText(StringResource.getString("dialog.measurement.wlan.help.label.winissue"));
		helpTextWinIssue.setText(StringResource.getString("dialog.measurement.wlan.help.label.winissue.text"));
	}	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void populateChart() {
				
		// Without an injected chart, setData only stores the data.
		if (lineChart != null) {
			
			//manipulate number converter
			((NumberAxis)lineChart.getYAxis()).setTickLabelFormatter(new StringConverter<Number>() {

				@Override
				public String toString(Number v) {
					// Ticks above 100 get no label, so the headroom up to the upper bound of 110
					// stays unlabelled.
					if(v.intValue()>=0 && v.intValue()<= 100) {
						return String.valueOf(Math.round(v.doubleValue()));
					} else {
						return "";
					}
				}
				@Override
				public Number fromString(String string) {
					return null;
				}
			});
			((NumberAxis)lineChart.getXAxis()).setTickLabelFormatter(new StringConverter<Number>() {

				@Override
				public String toString(Number v) {
					// Only channels 1 to 13 are labelled; the bounds of -2 and 16 leave room for
					// the sloped edges of channel 1 (down to -1.2) and channel 13 (up to 15.2).
					if(v.intValue()>=1 && v.intValue()<= 13) {
						return String.valueOf(Math.round(v.doubleValue()));
					} else {
						return "";
					}
				}
				@Override
				public Number fromString(String string) {
					return null;
				}
			});
			
			((NumberAxis)lineChart.getXAxis()).setLowerBound(-2);
			((NumberAxis)lineChart.getXAxis()).setUpperBound(16);
			
			((NumberAxis)lineChart.getYAxis()).setLowerBound(0);
			((NumberAxis)lineChart.getYAxis()).setUpperBound(110);
			
			lineChart.verticalZeroLineVisibleProperty().set(false);
			lineChart.verticalGridLinesVisibleProperty().set(false);
			lineChart.horizontalGridLinesVisibleProperty().set(false);
			
			
			ObservableList<Series<Number, Number>> lineChartData = FXCollections.observableArrayList();
			chartSeries = FXCollections.observableArrayList();
			
			// Incremented per WlanInformation entry rather than per access point, so every access
			// point of one entry passes the same index to HoveredThresholdNode.
			int seriesIndex = 0;
			// Ends up holding the name of the last connected access point's series and is later
			// compared by name to pick the highlighted line.
			String connectedSeries = "";
			for (WlanInformation wlanInfo : networkInfo.getInterfaceInformation().getWlanInfo()) {
				for (BssidInformation bssid : wlanInfo.getBssidList()) {
					
					// Channels above 13 are skipped; a non-numeric channel string makes parseInt
					// throw NumberFormatException.
					if(Integer.parseInt(bssid.getChannel())>13) {
						continue;
					}					
					XYChart.Series<Number, Number> series = new Series<Number, Number>();
					
					if(bssid.isConnected()) {
						// The multi-line name (SSID, radio type and level, BSSID, plus the
						// connected text) is both the legend entry and the label shown on the
						// chart.
						series.setName(wlanInfo.getSsid().concat("\n")
								.concat(bssid.getRadioType().concat(" - ").concat(bssid.getSignalPegelWithUnit()).concat("\n").concat(bssid.getBssid()).concat("\n")
								.concat(StringResource.getString("dialog.measurement.wlan.info.label.connected"))));
						connectedSeries = series.getName();
					} else {
						series.setName(wlanInfo.getSsid().concat("\n")
								.concat(bssid.getRadioType()).concat(" - ").concat(bssid.getSignalPegelWithUnit()).concat("\n").concat(bssid.getBssid()));
					}
					
					Long channel = Long.parseLong(bssid.getChannel());
					// The level is plotted unscaled against the y axis that runs from 0 to 110.
					Long pegel = Long.parseLong(bssid.getSignalPegel());
					
					//starting side of the channel
					XYChart.Data<Number, Number> data = new XYChart.Data(channel-2.2, 0);
					data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
					series.getData().add(data);
					
					data = new XYChart.Data(channel-2, pegel);
					data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
					series.getData().add(data);
					
					//center of the channel
					data = new XYChart.Data(channel, pegel);
					// Only the center point gets a bullet and a name label; the connected flag
					// decides whether that label is always visible.
					data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, true, bssid.isConnected()));
					series.getData().add(data);
					
					//end of the channel
					data = new XYChart.Data(channel+2, pegel);
					data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
					series.getData().add(data);
					
					data = new XYChart.Data(channel+2.2, 0);
					data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
					series.getData().add(data);
					
					chartSeries.add(series);
				}
				seriesIndex++;
			}
			
			lineChartData.addAll(chartSeries);
			lineChart.setData(lineChartData);
			// Symbols must be created, because they are the HoveredThresholdNode instances that
			// carry the labels.
			lineChart.setCreateSymbols (true);
			
			// Manipulate graph - try do a nicer graph view
			int nSeries = 0;
			// series.getNode() exists only once the data is set on the chart, which is why styling
			// follows setData.
			for (XYChart.Series<Number, Number> series : chartSeries) {

				for(String styleClass : series.getNode().getStyleClass()) {
					// JavaFX tags each series' line and symbols with a class that starts with
					// "series"; looking up that class reaches all of them at once.
					if (styleClass.startsWith("series")) {
						
		                for (Node n : lineChart.lookupAll("." + styleClass)) {
		                    final StringBuilder style = new StringBuilder();
		                    // line-chart-color followed by a number is a looked-up color name,
		                    // resolved from the scene's stylesheets.
		                    style.append(String.format(Locale.ENGLISH, "-fx-stroke: line-chart-color%d; ", nSeries));
		                    style.append(String.format(Locale.ENGLISH, "-fx-background-color: line-chart-color%d, white; ", nSeries));
		                    style.append("-fx-background-radius: 3; ");
		                    style.append(String.format(Locale.ENGLISH, "-fx-border-color: line-chart-color%d; ", nSeries));
		                    style.append("-fx-border-width: 1.0; ");
		                    style.append("-fx-border-radius: 3; ");
		                    // The connected series gets a thicker stroke and border and is raised
		                    // above the other lines.
		                    if (connectedSeries.equals(series.getName())) {
		                    	style.append("-fx-stroke-width: 6; ");
			                    style.append("-fx-border-width: 2.0; ");
		                    	series.getNode().toFront();
		                    }
		                    						                    
		                    n.setStyle(style.toString());
		                    // The bullet circle and name label share the id label-chart-line-desc,
		                    // so they take the same colors as their series.
		                    for (Node n2 : n.lookupAll("#label-chart-line-desc")) {
								n2.setStyle(style.toString());
							}
		                }

		                // Counts matched style classes and wraps at 50, so the color indices stay
		                // between 0 and 49.
		                nSeries++;
		                if (nSeries % 50 == 0) {
		                	nSeries = 0;
		                }
					}
				}	
			}
		
			// Gives the plot background and both alternating fills one looked-up background color.
			for (Node n : lineChart.getChildrenUnmodifiable()) {
				for(String styleClass : n.getStyleClass()) {
					if (styleClass.equals("chart-content")) {
						n.lookup(".chart-plot-background").setStyle("-fx-background-color: chart-plot-background-alternative;");
						n.lookup(".chart-alternative-column-fill").setStyle("-fx-background-color: chart-plot-background-alternative;");
						n.lookup(".chart-alternative-row-fill").setStyle("-fx-background-color: chart-plot-background-alternative;");
					}
				}
			}
		}		
	}
	
	/**
	 * Each call flips visibility; the scrollbar policy is set every time, whether the box is being
	 * shown or hidden.
	 */
	public void showHelpText() {		
		helpBox.setVisible(!helpBox.isVisible());				
		helpBox.setHbarPolicy(ScrollBarPolicy.NEVER);
		helpBox.setVbarPolicy(ScrollBarPolicy.ALWAYS);
	}

	@FXML
	public void onButtonOk(ActionEvent event) {
		// Fires the shared trigger with show false and null data, which also clears the data
		// stored in the shared dialog.
		TypedEventDispatcher.getInstance().fireEvent(getShowMeasurementInfoPopupDialogTrigger(false, null));
	}	
	
	private class InternalPreferenceEventListener extends EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			// Events that are null or have no name are ignored before the name is switched on.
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
	 * Describes the dialog to the framework: its FXML layout, notification type, fixed 1000 by 500
	 * size, disabled UI behind it, and a null transition duration.
	 */
	public static class ShowMeasurementInfoPopupDialog extends AbstractDialog<NetworkInformationTask> {

		protected boolean showDialog;
		private final String path = "ui/layout/MeasurementWlan2GhInfo.fxml";

		@Override
		public boolean isShowDialog() {
			return showDialog;
		}

		@Override
		public String getFxmlPath() {
			return path;
		}

		private Duration transitionDuration = null;
		private NetworkInformationTask dialogData;

		@Override
		public Duration getTransitionDuration() {
			return transitionDuration;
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
		public double[] getSize() {
			return new double[] { 1000, 500 };
		}

		@Override
		public void setData(NetworkInformationTask data) {
			this.dialogData = data;
		}

		@Override
		public NetworkInformationTask getData() {
			return this.dialogData;
		}

		/**
		 * Hash and equality depend only on path, which is constant, so every instance equals every
		 * other.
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
			ShowMeasurementInfoPopupDialog other = (ShowMeasurementInfoPopupDialog) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			return true;
		}

	}
	
	/** a chart node which shows the series name at the channel center */
	private class HoveredThresholdNode extends StackPane {
		/**
		 * A 2 by 2 pane used as a chart symbol; index picks the color. A connected center point
		 * always shows its label 30 pixels down and raises itself while the label is hovered. Any
		 * other center point shows only a circle and swaps in its label, 40 pixels down, while the
		 * pane is hovered.
		 */
		protected HoveredThresholdNode(String name, long index, boolean showBullet, boolean isConnected) {
			setPrefSize(2, 2);

			final StringBuilder sb = new StringBuilder();
            sb.append(String.format(Locale.ENGLISH, "-fx-background-color: line-chart-color%d, white;", index)).append("\n");
            sb.append(String.format(Locale.ENGLISH, "-fx-stroke: line-chart-color%d;", index)).append("\n");
            
            final Circle circle = new Circle(2);
            circle.setFill(Paint.valueOf("white"));
            circle.setId("label-chart-line-desc");
            
            // Points other than the center keep an invisible circle, so no symbol shows on the
            // line's corners.
            circle.setVisible(showBullet);
			if (showBullet) {
				final Label label = new Label(name);
				label.setId("label-chart-line-desc");
				// Negative infinity means use the preferred size, so the label is not squeezed to
				// the tiny pane.
				label.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
				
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
					label.setTranslateY(40);
					setOnMouseEntered(new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent mouseEvent) {
							// On the first hover the label copies the pane's style, which
							// populateChart set to the series colors.
							if (label.getStyle().isEmpty())
								label.setStyle(getStyle());
							getChildren().setAll(label);
							toFront();
						}
					});
					setOnMouseExited(new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent mouseEvent) {
							// On exit the label is replaced by the circle again, hiding the name.
							getChildren().setAll(circle);
						}
					});							
					getChildren().setAll(circle);
				}				
			} else {
				getChildren().setAll(circle);
			}
		}
	}
}
