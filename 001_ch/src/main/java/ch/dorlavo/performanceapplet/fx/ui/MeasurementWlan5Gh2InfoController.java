/*
 * Shows a popup that plots nearby WLAN access points on channels 100 and up as trapezoids on a
 * line chart, with channel on the x-axis and signal level on the y-axis. A single static trigger
 * dialog carries the show flag and the network data, and the controller receives that data through
 * setData, which rebuilds the chart. initialize must run first, since it sets up the help box and
 * the language listener, and dispose removes that listener again. Each point carries a hover node
 * that shows the entry's label, and the connected network's label stays visible and its line is
 * drawn thicker.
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

public class MeasurementWlan5Gh2InfoController implements AbstractDialog.DataReceiver<NetworkInformationTask>, Disposable {
	
	/**
	 * One shared instance for every caller, so each call to the trigger method overwrites the data
	 * and show flag left by the previous caller.
	 */
	private static ShowMeasurementInfoPopupDialog popupDialog = null;
	
	/**
	 * Creates the shared trigger lazily, then stores the data and the show flag on it and returns
	 * that same object, for example (false, null) to close the popup.
	 */
	public static AbstractDialog<?> getShowMeasurementInfoPopupDialogTrigger(boolean show, NetworkInformationTask netInfo) {
		if(popupDialog == null) {
			popupDialog = new ShowMeasurementInfoPopupDialog();
		}
		popupDialog.setData(netInfo);
		popupDialog.showDialog = show;
		return popupDialog;
	}
	
	private NetworkInformationTask networkInfo = null;
	
	@FXML private VBox select;
	@FXML private Label labelTitle;
	@FXML private Button buttonOk;
	
	@FXML private LineChart<Number, Number> lineChart;
	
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
	
	private List<XYChart.Series<Number, Number>> seriesList;
	
	@Override
    public void setData(NetworkInformationTask data) {
		// Stores the data before redrawing because updateChart reads networkInfo, and updateChart
		// does nothing until FXML has injected lineChart.
		networkInfo = data;
		updateChart();
	}
	
	/**
	 * Only these channel numbers get tick labels on the x-axis, and every other tick position is
	 * drawn blank.
	 */
	private static final List<Integer> validChannels =
			Arrays.asList(100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 149, 153, 157, 161, 165);
	
	private TypedEventDispatcher.EventListener<?> languageListener = null;
	
	@Override
	public void dispose() {
		if(languageListener != null) {
			TypedEventDispatcher.getInstance().removeListener(languageListener, "preference.language.changed");
		}
	}
	
	@FXML
	public void initialize() {
		// The null check keeps a repeated initialize from registering a second listener, and
		// dispose removes the one registered here.
		if(languageListener == null) {
			languageListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed");
		}
		
		// Binding managed to visible makes the hidden help box take no layout space, so toggling
		// it reflows the dialog.
		helpBox.managedProperty().bind(helpBox.visibleProperty());
		helpBox.setVisible(false);
		
		// The Windows note is hidden on other systems, but updateHelpTexts still fills its text.
		if (!SystemDetection.isWindows()) {
			helpLableWinIssue.setVisible(false);
			helpTextWinIssue.setVisible(false);
		}

		updateHelpTexts();
	}

	protected void updateHelpTexts() {
		helpLableDescription.setText(StringResource.getString("dialog.measurement.wlan.help.label.5gh.desc"));
		helpTextDescription.setText(StringResource.getString("dialog.measurement.wlan.help.label.5gh.desc.text"));
		
		helpLableSpeed.setText(StringResource.getString("dialog.measurement.wlan.help.label.speed"));
		helpTextSpeed.setText(StringResource.getString("dialog.measurement.wlan.help.label.speed.text"));
		
		helpLableSignal.setText(StringResource.getString("dialog.measurement.wlan.help.label.signal"));
		helpTextSignal.setText(StringResource.getString("dialog.measurement.wlan.help.label.signal.text"));
		
		helpLableWinIssue.setText(StringResource.getString("dialog.measurement.wlan.help.label.winissue"));
		helpTextWinIssue.setText(StringResource.getString("dialog.measurement.wlan.help.label.winissue.text"));
	}

	private void updateChart() {
		if(lineChart != null) {
			
			((NumberAxis)lineChart.getYAxis()).setTickLabelFormatter(new StringConverter<Number>() {
			    @Override
			    public String toString(Number v) {
			    	// Labels only values from 0 to 100, so the headroom up to the upper bound of
			    	// 110 shows no numbers; for example 110 gives "" and 50 gives "50".
			    	return v.intValue() < 0 || v.intValue() > 100 ? "" : String.valueOf(Math.round(v.doubleValue()));
			    }
			    @Override
			    public Number fromString(String string) {
			        return null;
			    }
			});
			((NumberAxis)lineChart.getXAxis()).setTickLabelFormatter(new StringConverter<Number>() {
			    @Override
			    public String toString(Number v) {
			    	// For example, a tick at 104 prints "104", while a tick at 102 is not a valid
			    	// channel and prints "".
			    	return validChannels.contains(v.intValue()) ? String.valueOf(Math.round(v.doubleValue())) : "";
			    }
			    @Override
			    public Number fromString(String string) {
			        return null;
			    }
			});
			
			((NumberAxis)lineChart.getXAxis()).setLowerBound(95);
			((NumberAxis)lineChart.getXAxis()).setUpperBound(168);
			
			((NumberAxis)lineChart.getYAxis()).setLowerBound(0);
			((NumberAxis)lineChart.getYAxis()).setUpperBound(110);

	        // The zero line and grid lines are turned off so only the trapezoids and the plot
	        // background are visible.
	        lineChart.verticalZeroLineVisibleProperty().set(false);
	        lineChart.verticalGridLinesVisibleProperty().set(false);
	        lineChart.horizontalGridLinesVisibleProperty().set(false);
	        
	        ObservableList<XYChart.Series<Number, Number>> lineChartData = FXCollections.observableArrayList();
	        
	        // Each call replaces the list, so series from an earlier call are not kept.
	        seriesList = FXCollections.observableArrayList();
	        
	        // seriesIndex grows once per WlanInformation, not per BSSID, so all BSSIDs of one
	        // entry share the same symbol colour index.
	        int seriesIndex = 0;
	        // Holds the name of the connected series for the stroke-width check later, and stays
	        // empty when nothing is connected.
	        String connectedSeries = "";
	        for(WlanInformation wlanInfo : networkInfo.getInterfaceInformation().getWlanInfo()) {

	            for(BssidInformation bssid : wlanInfo.getBssidList()) {
	            	// Channel and signal come as strings, and parseLong throws
	            	// NumberFormatException on any non-numeric value, which aborts the whole
	            	// redraw.
	            	Long channel = Long.parseLong(bssid.getChannel());
	            	Long pegel = Long.parseLong(bssid.getSignalPegel());
	            	// Channels below 100 are skipped, so only the upper band covered by the 95 to
	            	// 168 x-axis range is drawn.
	            	if(channel < 100) {
	            		continue;
	            	}
	            	
	            	XYChart.Series<Number, Number> series = new XYChart.Series<>();
	            	
	            	if(bssid.isConnected()) {
	            		// The name has one field per line: SSID, radio type with signal, BSSID,
	            		// and for the connected entry a localized "connected" text. The hover
	            		// labels display this name.
	            		series.setName(wlanInfo.getSsid()
	            				.concat("\n")
	            				.concat(bssid.getRadioType().concat(" - ").concat(bssid.getSignalPegelWithUnit()).concat("\n").concat(bssid.getBssid()).concat("\n")
	            						.concat(StringResource.getString("dialog.measurement.wlan.info.label.connected"))));
	            		connectedSeries = series.getName();
	            	} else {
	            		series.setName(wlanInfo.getSsid().concat("\n").concat(bssid.getRadioType()).concat(" - ").concat(bssid.getSignalPegelWithUnit()).concat("\n").concat(bssid.getBssid()));
	            	}
	            	
	            	// Five points form a trapezoid. For channel 104 at level 70 they are
	            	// (101.8,0), (102,70), (104,70), (106,70) and (106.2,0), so the steep sides
	            	// stay 0.2 wide.
	            	XYChart.Data<Number, Number> data = new XYChart.Data<>(channel - 2.2, 0);
	                data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
	            	series.getData().add(data);
	            	data = new XYChart.Data<>(channel - 2, pegel);
	                data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
	            	series.getData().add(data);
	            	data = new XYChart.Data<>(channel, pegel);
	                // Only the centre point gets a bullet and label, and only there does the
	                // connected flag apply.
	                data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, true, bssid.isConnected()));
	            	series.getData().add(data);
	            	data = new XYChart.Data<>(channel + 2, pegel);
	                data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
	            	series.getData().add(data);
	            	data = new XYChart.Data<>(channel + 2.2, 0);
	                data.setNode(new HoveredThresholdNode(series.getName(), seriesIndex, false, false));
	            	series.getData().add(data);
	            	
	            	seriesList.add(series);
	            }
	            
	            seriesIndex++;
	        }
	        
	        lineChartData.addAll(seriesList);

	        // Data must be on the chart before styling, because JavaFX creates each series node
	        // and its "seriesN" style class only once the series is added.
	        lineChart.setData(lineChartData);
	        lineChart.setCreateSymbols(true);
	        
	        
	        // nSeries counts series one by one, unlike seriesIndex, so a line's colour can differ
	        // from its symbols' colour. It wraps at 50, so palette indices run from 0 to 49.
	        int nSeries = 0;
            for (XYChart.Series<Number, Number> series : seriesList) {
                // lookupAll on the "seriesN" class finds both the line and the symbol nodes of
                // this series, and every one of them gets the same inline style.
                for (String styleClass : series.getNode().getStyleClass()) {
                    if (styleClass.startsWith("series")) {
                    	// Style all nodes of this series
                        for (Node n : lineChart.lookupAll("."+styleClass)) {
                        	StringBuilder style = new StringBuilder();
                        	style.append(String.format(Locale.ENGLISH, "-fx-stroke: line-chart-color%d; ", nSeries));
                        	style.append(String.format(Locale.ENGLISH, "-fx-background-color: line-chart-color%d, white; ", nSeries));
                        	style.append("-fx-background-radius: 3; ");
                        	style.append(String.format(Locale.ENGLISH, "-fx-border-color: line-chart-color%d; ", nSeries));
                        	style.append("-fx-border-width: 1.0; ");
                        	style.append("-fx-border-radius: 3; ");
                        	// Series are matched by name, so another series with exactly the same
                        	// name would also be drawn thick.
                        	if(connectedSeries.equals(series.getName())) {
                        		style.append("-fx-stroke-width: 6; ");
                        		style.append("-fx-border-width: 2.0; ");
                        	}

                        	n.setStyle(style.toString());
                        	
                        	// Labels
                        	for(Node n2 : n.lookupAll("#label-chart-line-desc")) {
                        		n2.setStyle(style.toString());
                        	}
                        }
                        nSeries++;
                        if(nSeries % 50 == 0) {
                        	nSeries = 0;
                        }
                    }
                }  
            }
            
            // use the alternative plot background color from CSS
            for(Node n : lineChart.getChildrenUnmodifiable()) {
            	for(String styleClass : n.getStyleClass()) {
	            	if(styleClass.equals("chart-content")) {
	            		n.lookup(".chart-plot-background").setStyle("-fx-background-color: chart-plot-background-alternative;");
	            		n.lookup(".chart-alternative-column-fill").setStyle("-fx-background-color: chart-plot-background-alternative;");
	            		n.lookup(".chart-alternative-row-fill").setStyle("-fx-background-color: chart-plot-background-alternative;");
	            	}
            	}
            }
		}
	}
	
    /** a chart symbol with a bullet whose series label is shown on hover, or always for the connected network */
    private class HoveredThresholdNode extends StackPane {
    	
        /**
         * index picks the line-chart-color palette entry. The style built in sb is not applied
         * anywhere in this constructor.
         */
        protected HoveredThresholdNode(String name, long index, boolean showBullet, boolean isConnected) {
            // A 2 by 2 size keeps the symbol nodes tiny, so the line shape dominates.
            setPrefSize(2, 2);
            
            final StringBuilder sb = new StringBuilder();
            sb.append(String.format(Locale.ENGLISH, "-fx-background-color: line-chart-color%d, white;", index)).append("\n");
            sb.append(String.format(Locale.ENGLISH, "-fx-stroke: line-chart-color%d;", index)).append("\n");
           
			Circle circle = new Circle(2);
            circle.setFill(Paint.valueOf("white"));
            circle.setId("label-chart-line-desc");
            circle.setVisible(showBullet);
            // Without a bullet the node holds only an invisible circle, so hovering the outer
            // points shows nothing.
            if(showBullet) {
	            final Label label = new Label(name);
	            label.setId("label-chart-line-desc");
	            label.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
            	// The connected entry keeps its label shown 30 px below the bullet. Hovering the
            	// label brings the node to the front, and leaving it sends the node back.
            	if(isConnected) {
            		label.setTranslateY(30);
	            	label.setWrapText(true);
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
            		// For other entries the bullet is replaced by the label only while the pointer
            		// is over the node.
            		label.setTranslateY(40);
		            setOnMouseEntered(new EventHandler<MouseEvent>() {
		                @Override
		                public void handle(MouseEvent mouseEvent) {
		                	// On the first hover the label takes the node's style, which the
		                	// series styling in updateChart has set by then, and later hovers keep
		                	// it.
		                	if(label.getStyle().isEmpty()) {
		                		label.setStyle(getStyle());
		                	}
		                    getChildren().setAll(label);
		                    toFront();
		                }
		            });
	
		            setOnMouseExited(new EventHandler<MouseEvent>() {
		                @Override
		                public void handle(MouseEvent mouseEvent) {
		                    // Leaving restores the bullet-only state set up below.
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
    
    
    /**
     * Each call flips visibility. The scrollbar policies are set again on every call, with
     * vertical always on and horizontal never.
     */
    public void showHelpText() {
		helpBox.setVisible(!helpBox.isVisible());
		helpBox.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		helpBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
	}
    
    /**
	 * Closes the dialog
	 */
	@FXML
	public void onButtonOk(ActionEvent event) {
		// Fires the shared trigger with show false, which also clears its stored data to null.
		TypedEventDispatcher.getInstance().fireEvent(getShowMeasurementInfoPopupDialogTrigger(false, null));
	}
    
    
	/**
	 * Dialog trigger that shows or hides the 5 GHz WLAN info popup
	 */
	public static class ShowMeasurementInfoPopupDialog extends AbstractDialog<NetworkInformationTask> {

		/**
		 * Read through isShowDialog, and set only by the static trigger method.
		 */
		protected boolean showDialog;

		@Override
		public boolean isShowDialog() {
			return showDialog;
		}

		// Configuration
		private final String path = "ui/layout/MeasurementWlan5Gh2Info.fxml";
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
			// Always true for this dialog.
			return true;
		}

		@Override
		public double[] getSize() {
			// Always returns a new array holding 1000 and 500.
			return new double[] { 1000d, 500d };
		}
		
		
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
		 * The hash uses only path, so it matches equals, which also compares only path.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			return result;
		}

		/**
		 * Any two instances compare equal, because path is the same constant for all of them. The
		 * show flag and data are ignored.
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
	 * Registered in initialize and removed in dispose. Both switch branches only break, so events
	 * cause no change here.
	 */
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {
		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			if(event != null && event.getName() != null && !event.getName().isEmpty()) {
				switch(event.getName()) {
					case "preference.language.changed" :
						break;
					default :
						break;
				}
			}
		}
	}
}
