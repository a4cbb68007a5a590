/*
 * Shows download and upload samples as two series on one line chart. initialize adds the download
 * series first and the upload series second, so indices 0 and 1 in addPoint pick them. It also
 * formats the y-axis ticks as bit rates and turns off the default symbols. Adding points, clearing
 * the series and changing the axis bound are handed to FxThread.run, and each point carries a
 * hover node that swaps its circle for a value label while the mouse is over it.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.BitRateFormatter;
import ch.dorlavo.performanceapplet.fx.util.FxThread;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.util.StringConverter;

public class DefaultGraphController {

	private Default2Controller parentController;

	@FXML private LineChart<Number, Number> lineChart;

	private XYChart.Series<Number, Number> downSeries;
	private XYChart.Series<Number, Number> upSeries;

	public void setParentController(Default2Controller parentController) {
		this.parentController = parentController;
	}

	@FXML
    public void initialize() {
		if (lineChart != null) {
			// preset x-axis with some data
			((NumberAxis)lineChart.getXAxis()).setUpperBound(5);
	
			// formatters
			((NumberAxis)lineChart.getYAxis()).setTickLabelFormatter(new StringConverter<Number>() {
	            @Override public String toString(Number v) {
	       			return BitRateFormatter.formatBitRate(v.longValue(), true);
	       		}
				// The converter only renders tick labels, so parsing back from text is not
				// supported and returns null.
				@Override public Number fromString(String string) {
					return null;
				}
	        });
			ObservableList<XYChart.Series<Number, Number>> lineChartData = FXCollections.observableArrayList();
			downSeries = new XYChart.Series<Number, Number>();
			upSeries = new XYChart.Series<Number, Number>();
			lineChartData.add(downSeries);
			lineChartData.add(upSeries);
			lineChart.setData(lineChartData);
			lineChart.setCreateSymbols(false);
		}
		refreshSeriesNames();
    }

	protected void refreshSeriesNames() {
		downSeries.setName(StringResource.getString("default.chart.series.down"));
		upSeries.setName(StringResource.getString("default.chart.series.up"));
	}

	protected void setXAxisUpperBound(final double durationValue) {
    	FxThread.run(new Runnable() {
            @Override public void run() {
            	((NumberAxis)lineChart.getXAxis()).setUpperBound(durationValue + (durationValue/4));
            }
    	});
    }

	protected void addPoint(int index, XYChart.Data<Number, Number> data) {
		// The index selects the series by its position in the chart data, 0 for download and 1 for
		// upload.
		addPointToSeries(index, lineChart.getData().get(index), data);
	}

	private void addPointToSeries(final int index,
			final XYChart.Series<Number, Number> series, final XYChart.Data<Number, Number> data) {
		// The hover node is built on the calling thread with the sample's y value cut to a long;
		// only adding the point to the series goes through FxThread.
		data.setNode(new HoveredThresholdNode(index, data.getYValue().longValue()));
		FxThread.run(new Runnable() {
            @Override public void run() {
            	series.getData().add(data);
            }
		});
	}

	protected void clearSeries() {
		FxThread.run(new Runnable() {
            @Override public void run() {
            	for (XYChart.Series<Number, Number> series : lineChart.getData()) {
        			series.getData().clear();
        		}
            }
		});
	}

	/**
	 * Point node whose series index forms a default-colorN style class, so both the circle and the
	 * hover label take that series' colour.
	 */
	private class HoveredThresholdNode extends StackPane {
		protected HoveredThresholdNode(long index, long value) {
			setPrefSize(2, 2);

			final Label label = createValueLabel(index, value);
			final Circle circle = new Circle(2);
			circle.setFill(Paint.valueOf("white"));
            circle.getStyleClass().addAll(String.format("default-color%d", index), "chart-line-symbol",
            		"chart-series-line");
            circle.setId("label-chart-line-desc");
            circle.setVisible(true);
            
            setOnMouseEntered(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent mouseEvent) {
					// While hovered the label replaces the circle, and toFront keeps it above
					// neighbouring points; leaving the node puts the circle back.
					getChildren().setAll(new Node[] {label});
					setCursor(Cursor.NONE);
					toFront();
				}
			});
			setOnMouseExited(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent mouseEvent) {
					getChildren().setAll(new Node[] {circle});
					setCursor(Cursor.DEFAULT);
				}
			});
			getChildren().setAll(new Node[] {circle});
		}

		private Label createValueLabel(long index, long value) {
			// The label text is fixed at creation from the sample value and is not updated
			// afterwards.
			Label label = new Label(BitRateFormatter.formatBitRate(value, 3));
            label.getStyleClass().addAll(String.format("default-color%d", index), "chart-line-symbol",
            		"chart-series-line");
            label.setId("label-chart-line-desc");
			// Negative infinity is the JavaFX use-preferred-size marker, so the label is not
			// shrunk below its text even inside the 2 by 2 node.
			label.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			return label;
		}
	}
}
