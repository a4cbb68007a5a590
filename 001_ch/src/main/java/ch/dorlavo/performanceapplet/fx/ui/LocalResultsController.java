/*
 * Shows the locally stored test results in a table, newest first, and keeps it updated while the
 * dialog is open. initialize registers three listeners on the shared TypedEventDispatcher and then
 * loads the history. In the applet it fires a JavaScript request; on the desktop it runs a
 * background task that re-fires its list under the same response event name, so both paths end in
 * InternalObjectEventListener. Single results arriving under event "2039" are appended and the
 * table is re-sorted. dispose must be called to unregister the listeners, and the static
 * ShowDialog trigger opens or closes the dialog when fired on the dispatcher.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.task.AppReadHistoryTask;
import ch.dorlavo.performanceapplet.fx.test.TestDetails;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import javafx.scene.control.skin.TableHeaderRow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.DataException;
import unnamed.RepositoryProvider;

public class LocalResultsController implements Disposable {

    public static final int TEST_DETAIL_COOKIE_LIMIT = 25;

	@FXML private VBox root;

	@FXML private Label labelResultsTitle;

	@FXML private Button buttonOk;

	@FXML private TableView<TestDetails> tableResults;
	@FXML private TableColumn<TestDetails, TestDetails> tableColumnId;
	@FXML private TableColumn<TestDetails, TestDetails> tableColumnDate;
	@FXML private TableColumn<TestDetails, TestDetails> tableColumnDown;
	@FXML private TableColumn<TestDetails, TestDetails> tableColumnUp;
	@FXML private TableColumn<TestDetails, TestDetails> tableColumnRtt;

	@FXML private ScrollPane helpBox;
	@FXML private Label helpTextResults;

	/**
	 * Kept so dispose can remove exactly the instances that initialize registered; null means the
	 * listener was never registered.
	 */
	private TypedEventDispatcher.EventListener<?> testDetailsListener = null;
	private TypedEventDispatcher.EventListener<?> historyResponseListener = null;
	private TypedEventDispatcher.EventListener<?> preferenceListener = null;

	/**
	 * One lazily created descriptor shared by every caller. Each call to getShowDialogTrigger
	 * overwrites its show flag, so a trigger someone still holds changes with later calls.
	 */
	private static ShowDialog showDialog = null;
	private static final Logger LOGGER = LogManager.getLogger(LocalResultsController.class.getName());

	/**
	 * Returns the shared descriptor with show set to the requested value. Because equals and
	 * hashCode use only the FXML path, every trigger for this dialog compares equal.
	 */
	public static AbstractDialog<?> getShowDialogTrigger(boolean show) {
		if (LocalResultsController.showDialog == null) {
			LocalResultsController.showDialog = new ShowDialog();
		}
		LocalResultsController.showDialog.show = show;

		return LocalResultsController.showDialog;
	}

	/**
	 * Orders rows in descending order by timestamp, then by series id, then by test id. Example:
	 * timestamps 200 and 100 give compareTo 1, which is negated to -1, so the 200 row comes first.
	 * Rows whose three values are all equal compare as 0.
	 */
	private Comparator<TestDetails> resultComparator = new Comparator<TestDetails>() {
		@Override
		public int compare(TestDetails o1, TestDetails o2) {
			int compare = 0;
			// Compare the timestamps
			Long ts1 = o1.getLong("testTimestamp");
			Long ts2 = o2.getLong("testTimestamp");

			compare = ts1.compareTo(ts2);

			if (compare != 0) {
				return -compare; //reverse(!) compare
			}

			// If the timestamps are equal, compare the series ids
			Long tdSeries1 = o1.getLong("testSeriesId");
			Long tdSeries2 = o2.getLong("testSeriesId");

			compare = tdSeries1.compareTo(tdSeries2);

			if (compare != 0) {
				return -compare; //reverse(!) compare
			}

			Long tdTest1 = o1.getLong("testTestId");
			Long tdTest2 = o2.getLong("testTestId");

			compare = tdTest1.compareTo(tdTest2);

			if (compare != 0) {
				return -compare; //reverse(!) compare
			}

			return 0;
		}
	};

    @FXML public void initialize() {

    	// Binding managed to visible makes the hidden help box take no layout space, and it starts
    	// hidden.
    	helpBox.managedProperty().bind(helpBox.visibleProperty());
		helpBox.setVisible(false);

		// The null checks stop a second initialize call on the same instance from registering a
		// duplicate listener.
		if(this.testDetailsListener == null) {
			this.testDetailsListener = new InternalTestDetailsEventListener();
			// The event name is the number written as a string; InternalTestDetailsEventListener
			// parses it back with Integer.parseInt.
			TypedEventDispatcher.getInstance().addListener(this.testDetailsListener, Integer.toString(2039));
		}

		if (this.historyResponseListener == null) {
			this.historyResponseListener = new InternalObjectEventListener();
			TypedEventDispatcher.getInstance().addListener(this.historyResponseListener, "js.appletReadHistory.response");
		}

		if (this.preferenceListener == null) {
			this.preferenceListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(this.preferenceListener, "preference.language.changed");
		}

    	switch(AppState.getEnvironment()) {
    		case APPLET:
    			// Request the stored test results via JavaScript
    			TypedEventDispatcher.getInstance().fireEvent("js.appletReadHistory");
    			break;
    		// The success handler republishes the loaded list as "js.appletReadHistory.response",
    		// so the desktop path reuses the applet's response handling.
    		case DESKTOP: // Read the stored test results in a background task
    			try {
					AppReadHistoryTask readHistoryTask = new AppReadHistoryTask(RepositoryProvider.getRepository());

					readHistoryTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

						@Override
						public void handle(WorkerStateEvent event) {
							// A null result is dropped here. An empty list is still fired, but the
							// listener ignores empty lists.
							List<TestDetails> detailsFromDB = (List<TestDetails>) event.getSource().getValue();
							if(detailsFromDB != null) {
								TypedEventDispatcher.getInstance().fireEvent("js.appletReadHistory.response", detailsFromDB);
							}
						}
					});

					// Logs the task's exception each time the exception property changes, which is
					// how a failed read is reported.
					readHistoryTask.exceptionProperty().addListener(new ChangeListener<Throwable>() {

						@Override
						public void changed(ObservableValue<? extends Throwable> observable, Throwable oldValue,
								Throwable newValue) {
						    LOGGER.error("A problem occured while reading the history (during READ HISTORY).", readHistoryTask.getException());
						}
					});

					// The task runs on its own thread. JavaFX Task invokes setOnSucceeded handlers
					// on the FX application thread, so the table is filled from there.
					new Thread(readHistoryTask).start();

				} catch (DataException e) {
					LOGGER.error("A problem while creating a DAO occured.", e);
				}
    			break;
    		default:
    			LOGGER.debug("Unknown Environment Type: " + AppState.getEnvironment());
    			break;
    	}

		// An empty Label replaces the default placeholder text, so an empty table shows nothing.
		this.tableResults.setPlaceholder(new Label());

		// Header sorting is off because row order comes only from resultComparator, which runs
		// after each insert.
		setColumnsSortable(false, this.tableColumnId, this.tableColumnDate, this.tableColumnDown,
				this.tableColumnUp, this.tableColumnRtt);

		// The header row is looked up on the first width change rather than at once. The listener
		// then removes itself, so the reordering guard is attached only once.
		tableResults.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> source, Number oldWidth, Number newWidth) {

				TableHeaderRow header = (TableHeaderRow) tableResults.lookup("TableHeaderRow");

				// Prevent the user from reordering the columns
				header.reorderingProperty().addListener(new ChangeListener<Boolean>() {

					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
							Boolean newValue) {
						// Each attempt to start reordering is immediately reset to false.
						header.setReordering(false);
					}
				});
				// One reordering listener on the header is enough, so stop watching the width.
				tableResults.widthProperty().removeListener(this);
			}
		});

		// Every column's value is the whole TestDetails row; each cell's type key decides what it
		// shows.
		Callback<TableColumn.CellDataFeatures<TestDetails, TestDetails>, ObservableValue<TestDetails>> contentCallback = new Callback<TableColumn.CellDataFeatures<TestDetails,TestDetails>, ObservableValue<TestDetails>>() {

			@Override
			public ObservableValue<TestDetails> call(
					TableColumn.CellDataFeatures<TestDetails, TestDetails> param) {

				return new SimpleObjectProperty<>(param.getValue());
			}
		};

		setCellValueFactories(contentCallback,this.tableColumnId, this.tableColumnDate, this.tableColumnDown,
				this.tableColumnUp, this.tableColumnRtt);

		// The id column passes "testSeriesId", but the cell prints series and test id together for
		// that key.
		tableColumnId.setCellFactory(new Callback<TableColumn<TestDetails,TestDetails>, TableCell<TestDetails, TestDetails>>() {

			@Override
			public TableCell<TestDetails, TestDetails> call(
					TableColumn<TestDetails, TestDetails> param) {

				return new ResultDetailsTableCell("testSeriesId");
			}
		});

		tableColumnDate.setCellFactory(new Callback<TableColumn<TestDetails,TestDetails>, TableCell<TestDetails, TestDetails>>() {

			@Override
			public TableCell<TestDetails, TestDetails> call(
					TableColumn<TestDetails, TestDetails> param) {

				return new ResultDetailsTableCell("testTimestamp");
			}
		});

		tableColumnDown.setCellFactory(new Callback<TableColumn<TestDetails,TestDetails>, TableCell<TestDetails, TestDetails>>() {

			@Override
			public TableCell<TestDetails, TestDetails> call(
					TableColumn<TestDetails, TestDetails> param) {

				return new ResultDetailsTableCell("downloadAverage");
			}
		});

		tableColumnUp.setCellFactory(new Callback<TableColumn<TestDetails,TestDetails>, TableCell<TestDetails, TestDetails>>() {

			@Override
			public TableCell<TestDetails, TestDetails> call(
					TableColumn<TestDetails, TestDetails> param) {

				return new ResultDetailsTableCell("uploadAverage");
			}
		});

		tableColumnRtt.setCellFactory(new Callback<TableColumn<TestDetails,TestDetails>, TableCell<TestDetails, TestDetails>>() {

			@Override
			public TableCell<TestDetails, TestDetails> call(
					TableColumn<TestDetails, TestDetails> param) {

				return new ResultDetailsTableCell("rttAverage");
			}
		});

        refreshTexts();
    }

	private void setColumnsSortable(boolean sortable, TableColumn<?,?> ... columns) {
		for(TableColumn<?,?> tc : columns) {
			tc.setSortable(sortable);
		}
	}

	/**
	 * The raw varargs let one method accept all five columns; each is then used as a TestDetails
	 * column.
	 */
	private void setCellValueFactories(Callback<TableColumn.CellDataFeatures<TestDetails, TestDetails>, ObservableValue<TestDetails>> callback,TableColumn... columns) {
		for(TableColumn<TestDetails, TestDetails> tc : columns) {
			tc.setCellValueFactory(callback);
		}
	}

    /**
     * Runs at initialize and on each language change. The three average columns are prefixed with
     * the utf8.oWithStroke string plus a space when that string is non-null. For example, a prefix
     * "P" and the label "Down" give "P Down"; a null prefix leaves just "Down".
     */
    private void refreshTexts() {
    	String average = StringResource.getString("utf8.oWithStroke");

		labelResultsTitle.setText(StringResource.getString("root.results.title"));
		tableColumnId.setText(StringResource.getString("root.table.column.seriesTest"));
		tableColumnDate.setText(StringResource.getString("root.table.column.date"));
		tableColumnDown.setText(String.format("%s%s",
				average != null ? average + " " : "",
				StringResource.getString("root.table.column.down")));
		tableColumnUp.setText(String.format("%s%s",
				average != null ? average + " " : "",
				StringResource.getString("root.table.column.up")));
		tableColumnRtt.setText(String.format("%s%s",
				average != null ? average + " " : "",
				StringResource.getString("root.table.column.rtt")));
		buttonOk.setText(StringResource.getString("dialog.button.ok"));

		helpTextResults.setText(StringResource.getString("root.results.title.tooltip"));
    }

    /**
     * Each listener is removed under the same event name it was added with; using a different name
     * would leave it registered on the singleton dispatcher.
     */
    @Override
	public void dispose() {
		if(this.preferenceListener != null) {
			TypedEventDispatcher.getInstance().removeListener(this.preferenceListener, "preference.language.changed");
		}
		if(this.testDetailsListener != null) {
			TypedEventDispatcher.getInstance().removeListener(this.testDetailsListener, Integer.toString(2039));
		}
		if(this.historyResponseListener != null) {
			TypedEventDispatcher.getInstance().removeListener(this.historyResponseListener, "js.appletReadHistory.response");
		}
	}

    /**
     * Handles the history response. The content is a String in the applet case, which is parsed,
     * or a List in the desktop case, which is added directly. Null content is ignored.
     */
    @SuppressWarnings("rawtypes")
	private class InternalObjectEventListener extends TypedEventDispatcher.EventListener<Object> {

		@SuppressWarnings("unchecked")
		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {

	    	if(event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

	    	switch(event.getName()) {
				case "js.appletReadHistory.response":
					if(event.getContent() == null) {
						break;
					}

					if(event.getContent() instanceof String) {
						// Only the String path also advances the stored SeriesId and TestId
						// preferences to the highest pair found in the parsed rows.
						List<TestDetails> testDetails = NetworkInfo.parseTestDetails(
								(String) event.getContent()
						);

						if(testDetails != null && !testDetails.isEmpty()) {
						    //get the last stored tuple
                            long series = (long)Preferences.getPreference("SeriesId");
                            long test = (long)Preferences.getPreference("TestId");

                            // Example: the stored pair is series 3, test 5, and the rows are (3,7)
                            // and then (4,1). The row (3,7) has the same series and a higher test,
                            // so test becomes 7. The row (4,1) has a higher series, so series
                            // becomes 4 and test 1. The pair stored is 4, 1.
                            for(TestDetails td: testDetails) {
                                LocalResultsController.this.tableResults.getItems().add(td);

                                long tdSeries = td.getLong("testSeriesId");
                                long tdTest = td.getLong("testTestId");

                                if(tdSeries > series) {
                                    series = tdSeries;
                                    test = tdTest;
                                } else if (tdSeries == series && tdTest > test) {
                                    test = tdTest;
                                }
                            }
							// The list is sorted once after all rows are added rather than once
							// per row.
							FXCollections.sort(
									LocalResultsController.this.tableResults.getItems(),
									LocalResultsController.this.resultComparator);

                            Preferences.setPreference("SeriesId", series);
                            Preferences.setPreference("TestId", test);
						}
					} else if (event.getContent() instanceof List) {
						List<TestDetails> testDetails = (List<TestDetails>) event.getContent();

						if(testDetails != null && !testDetails.isEmpty()) {
							LocalResultsController.this.tableResults.getItems().addAll(testDetails);
							FXCollections.sort(
									LocalResultsController.this.tableResults.getItems(),
									LocalResultsController.this.resultComparator);
						}
					}
					break;
				default:

			}
		}
    }

	/**
	 * Adds one newly finished test result. A name that is not numeric makes Integer.parseInt throw
	 * NumberFormatException, and null content is ignored.
	 */
	private class InternalTestDetailsEventListener extends TypedEventDispatcher.EventListener<TestDetails> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<TestDetails> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			int what = Integer.parseInt(event.getName());

			if (event.getContent() == null) {
				return;
			}

			final TestDetails result = event.getContent();

			switch (what) {

				case 2039:

					// The add and the re-sort are handed to FxThread.run together as one Runnable,
					// so the table is never left unsorted between them.
					FxThread.run(new Runnable() {

						@Override
						public void run() {
							LocalResultsController.this.tableResults.getItems().add(result);

							FXCollections.sort(
									LocalResultsController.this.tableResults.getItems(),
									LocalResultsController.this.resultComparator);
						}
					});

				break;
				default:
					break;
			}
		}
	}

	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			switch(event.getName()) {
				case "preference.language.changed":
					refreshTexts();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A cell that renders one value of its row, chosen by the type key. updateItem delegates to
	 * updateCell, and super.updateItem keeps the cell's item and empty state correct.
	 */
	public class ResultDetailsTableCell extends TableCell<TestDetails, TestDetails> {

		private final String type;

		public ResultDetailsTableCell(String type) {
			this.type = type;
		}

		protected void updateCell(TestDetails item, boolean empty) {
			super.updateItem(item, empty);

			// Reused cells must clear their text when they become empty, or they would keep
			// showing an old row's value.
			if (empty) {
				setText(null);
			} else {
				setTextOverrun(OverrunStyle.ELLIPSIS);

				// An unknown type key leaves the text as an empty string.
				String text = "";

				if ("testSeriesId".equals(this.type) || "testTestId".equals(this.type)) {
					text = StringResource.getString("root.table.column.seriesTest.format", item
							.getFormattedValue("testSeriesId"), item
							.getFormattedValue("testTestId"));
				} else if ("testTimestamp".equals(this.type)) {
					// The pattern comes from the resource bundle and the locale is fixed to
					// English. A new formatter is built on each update.
					DateFormat df = new SimpleDateFormat(StringResource.getString("root.table.column.date.format"), Locale.ENGLISH);
					text = df.format(new Date(item.getLong("testTimestamp")));
				} else if ("downloadAverage".equals(this.type)) {
					text = item.getFormattedValue("downloadAverage");
				} else if ("uploadAverage".equals(this.type)) {
					text = item.getFormattedValue("uploadAverage");
				} else if ("rttAverage".equals(this.type)) {
					text = item.getFormattedValue("rttAverage");
				}

				setText(text);
			}
		}

		@Override
		protected void updateItem(TestDetails o, boolean z) {
			updateCell(o, z);
		}
	}

	@FXML public void onButtonHelp(ActionEvent event) {
		// Each click toggles the help box; the scrollbar policies are set again every time.
		this.helpBox.setVisible(!this.helpBox.isVisible());
		this.helpBox.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		this.helpBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
	}

	@FXML public void onButtonOk(ActionEvent event) {
		// Closes the dialog by firing the shared trigger with show set to false.
		TypedEventDispatcher.getInstance().fireEvent(LocalResultsController.getShowDialogTrigger(false));
	}

	/**
	 * Describes this dialog to the dialog framework. It carries no data, is a NOTIFICATION that
	 * disables the rest of the UI, and has a fixed size of 650 and 550.
	 */
	public static class ShowDialog extends AbstractDialog<Void> {

		protected boolean show;
		private final String path = "ui/layout/LocalResults.fxml";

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
		public double[] getSize() {
			return new double[] {650, 550};
		}

		@Override
		public void setData(Void data) {}

		@Override
		public Void getData() {
			return null;
		}

		/**
		 * Uses only the path, matching equals, so every ShowDialog instance has the same hash.
		 */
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
}
