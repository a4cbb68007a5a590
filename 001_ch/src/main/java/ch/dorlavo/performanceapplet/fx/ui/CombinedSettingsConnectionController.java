/*
 * JavaFX controller for a connection settings panel that asks for the connection type and speed.
 * On first display it runs a background task that gathers external access data while a wait
 * overlay is shown. It then fades in the connection grid, sets up the labels and combo boxes, and
 * starts a second background task that loads the connection model. That task's handler picks a
 * provider by matching the reduced hostname, fills the type and speed lists from that provider or
 * from defaults, and preselects entries from the init data or stored preferences. The
 * initAccessData, externalProvider and connectionModel fields are written by task handlers on the
 * FX thread and read by the public getters.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.model.ConnectionModel;
import ch.dorlavo.performanceapplet.fx.model.ConnectionProvider;
import ch.dorlavo.performanceapplet.fx.model.ConnectionSpeed;
import ch.dorlavo.performanceapplet.fx.model.ConnectionType;
import ch.dorlavo.performanceapplet.fx.model.InitAccessData;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.task.ConnectionModelTask;
import ch.dorlavo.performanceapplet.fx.task.InitAccessTask;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.animation.FadeTransition;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;
import javafx.util.StringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CombinedSettingsConnectionController {
	private static final Logger LOGGER = LogManager.getLogger(CombinedSettingsConnectionController.class.getName());

	@FXML private VBox vboxConnectionContainer;
	@FXML private StackPane vboxConnectionStack;
	@FXML private VBox center;
	@FXML private GridPane gpConnList;
	
	@FXML private Label labelConnType;
	@FXML private Label labelConnSpeed;
	@FXML private ComboBox<ConnectionType> comboBoxConnType;
	@FXML private ComboBox<ConnectionSpeed> comboBoxConnSpeed;
	
	@FXML private VBox vboxWait;
	@FXML private ProgressIndicator piWait;
	@FXML private Label labelTaskMsg;
	
	@FXML private ScrollPane helpBox;
	@FXML private Label helpLableConnType;
	@FXML private Label helpTextConnType;
	@FXML private Label helpLableConnSpeed;
	@FXML private Label helpTextConnSpeed;
	
	/**
	 * Set only when a provider's identifiers match the reduced external hostname in updateModel.
	 * Nothing in this class clears it, so it stays null when no provider matched.
	 */
	private ConnectionProvider externalProvider = null;
	/**
	 * Assigned only by the init task's handler on success. getExternalIP and getExternalHostname
	 * dereference it, so they must not be called before that handler has run.
	 */
	private InitAccessData initAccessData;
	/**
	 * Holds the last successful result of the model task. It is set back to null when that task
	 * fails or returns null.
	 */
	private ConnectionModel connectionModel = null;

	public String getExternalIP() {
		return this.initAccessData.getExternalIP();
	}

	public String getExternalHostname() {
		return this.initAccessData.getExternalHostname();
	}

	public ConnectionProvider getExternalProvider() {
		return externalProvider;
	}

	public ConnectionModel getConnectionModel() {
		return connectionModel;
	}

	private InitAccessTask initAccessTask = null;
	private EventHandler<WorkerStateEvent> initHandler = null;

	@FXML
	public void initialize() {
        // Hiding the help pane and excluding it from layout keeps it from taking space until
        // showHelpText toggles it on.
        helpBox.setVisible(false);
        helpBox.setManaged(false);
		
		// The else branch runs only when initialize is invoked again after the init handler has
		// stored its data. It then skips the wait overlay and sets up the controls at once.
		if(this.initAccessData == null){
			this.initAccessTask = new InitAccessTask(this.labelTaskMsg.idProperty());
			
			this.initHandler = new EventHandler<WorkerStateEvent>() {
				@SuppressWarnings("unchecked")
				@Override
				public void handle(final WorkerStateEvent event) {
					final InitAccessData value = (InitAccessData) event.getSource().getValue();
										
					// Success and failure share this handler, and a failed Task reports a null
					// value. On either condition only the spinner is hidden: the wait box stays,
					// the grid stays disabled and no model load starts.
					if(value == null || event.getSource().getState() == Worker.State.FAILED){
						LOGGER.debug("InitAccessData is null or error received... " + value + " " + event.getSource().getState());
						LOGGER.debug("InitAccessData is null or error received... " + event.getSource().getException());
						
						piWait.setVisible(false);
					} else {
						initAccessData = value;
						
				        // Animation chain: the wait box fades out over 125 ms and is removed from
				        // the stack, then the grid fades in from 0 to 1 over 125 ms. Only when the
				        // fade-in finishes is the grid enabled, setupControls run and updateModel
				        // started. This order installs the cell factories and converters before
				        // the model handler fills the items.
				        final FadeTransition ftSelect = new FadeTransition(Duration.millis(125), gpConnList);
				        ftSelect.setAutoReverse(false);
				        ftSelect.setCycleCount(1);
				        ftSelect.setFromValue(0.0);
				        ftSelect.setToValue(1.0);
				        ftSelect.setOnFinished(new EventHandler<ActionEvent>() {
							@Override
							public void handle(final ActionEvent event) {
								gpConnList.setDisable(false);
								setupControls();
								updateModel();
							}
						});
						
						final FadeTransition ftWait = new FadeTransition(Duration.millis(125), vboxWait);
						ftWait.setAutoReverse(false);
						ftWait.setCycleCount(1);
						ftWait.setFromValue(1.0);
						ftWait.setToValue(0.0);
						ftWait.setOnFinished(new EventHandler<ActionEvent>() {
							@Override
							public void handle(final ActionEvent event) {
								vboxConnectionStack.getChildren().remove(vboxWait);
								
								// Opacity is zeroed before play so the grid is not briefly drawn
								// at full opacity before the fade-in starts.
								gpConnList.setOpacity(0.0);
						        
						        ftSelect.play();
							}
						});
						ftWait.play();				
					}
					
					event.consume();
				}
			};
			initAccessTask.setOnSucceeded(this.initHandler);
			initAccessTask.setOnFailed(this.initHandler);
			
			// Binding the label to the task's message property shows the task's progress text
			// while the wait overlay is visible.
			labelTaskMsg.textProperty().bind(initAccessTask.messageProperty());

			final Thread connThread = new Thread(initAccessTask);
			connThread.start();
		} else {
			vboxConnectionStack.getChildren().remove(vboxWait);

			this.gpConnList.setOpacity(1.0);
			this.gpConnList.setDisable(false);
			setupControls();
			updateModel();
		}
	}

	/**
	 * Each call flips the help pane's visible and managed flags together. It also reapplies the
	 * scrollbar policy: never horizontal, always vertical.
	 */
	public void showHelpText() {
        if (!helpBox.isVisible()) {
            helpBox.setVisible(true);
            helpBox.setManaged(true);
        }
        else {
            helpBox.setVisible(false);
            helpBox.setManaged(false);
        }
        helpBox.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        helpBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
	}

	@SuppressWarnings("unchecked")
	public void updateModel() {
		final ConnectionModelTask modelTask = new ConnectionModelTask();
		final EventHandler<WorkerStateEvent> stateHandler = new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(final WorkerStateEvent event) {
				final ConnectionModel value = (ConnectionModel) event.getSource().getValue();
				
				// When the task fails, the model is cleared and the combo boxes keep whatever they
				// held before.
				if(value == null || event.getSource().getState() == Worker.State.FAILED){
					connectionModel = null;
				} else {
					connectionModel = value;
	
					ObservableList<ConnectionType> connectionTypeItems = null;
					ObservableList<ConnectionSpeed> connectionSpeedItems = null;

					// Reduces the hostname to its last two labels joined without a dot, so
					// "a.b.example.ch" becomes "examplech". Provider lists are matched against
					// this form, and a name with two or fewer labels is used unchanged (also a
					// missing name, when the address could not be looked up).
					final String[] parts = Objects.toString(initAccessData.getExternalHostname(), "").split("\\.");
					String ehn;
					if (parts.length > 2)
						ehn = parts[parts.length-2] + parts[parts.length-1];
					else
						ehn = initAccessData.getExternalHostname();
					LOGGER.debug("ExternalHostName: " + ehn);
					
	                // Provider matching is skipped when the reduced name is null, empty or equal
	                // to the external IP string; those cases fall back to the defaults.
	                if(ehn != null && !ehn.isEmpty() && !ehn.equals(initAccessData.getExternalIP())) {
	                	LOGGER.debug("ConnectionModel: try to load provider specific data");
	                	// Each provider's identifier string is split on commas, e.g. "aaach,bbbch"
	                	// gives ["aaach", "bbbch"]. The first provider whose list contains the
	                	// reduced name wins, and the loop stops there.
	                	for(ConnectionProvider p : connectionModel.getConnectionProvider()){
	                		final List<String> providers = new ArrayList<String>();
	                		
	                		LOGGER.debug("Providers: " + Arrays.asList(p.getProvider().split("[,]")));
	                		
	                		providers.addAll(Arrays.asList(p.getProvider().split("[,]")));
	                		// A provider whose string contains "cablecomch" or "highspeedch" also
	                		// accepts "cnlabch". It additionally accepts any reduced name starting
	                		// with "102030".
	                		if (p.getProvider().contains("cablecomch") || p.getProvider().contains("highspeedch")) {
	                			providers.add("cnlabch");
	                			if (ehn.startsWith("102030"))
	                				providers.add(ehn);
	                		}

	                		if (providers.contains(ehn)) {
	                			externalProvider = p;
	                			break;
	                		}
	                    }
	                	
	                	// For a matched provider, the speed list is seeded from its first
	                	// connection type, so the provider needs at least one type. The defaults
	                	// use the visible types and the default type's speeds.
	                	if (externalProvider != null) {
		                	LOGGER.trace("ConnectionModel: load provider specific data");
							connectionTypeItems = FXCollections.observableArrayList(externalProvider.getConnectionType());
							connectionSpeedItems = FXCollections.observableArrayList(externalProvider.getConnectionType().get(0).getConnectionSpeed());
	                	} else {
	                		LOGGER.trace("ConnectionModel: load defaults");

							connectionTypeItems = FXCollections.observableArrayList(connectionModel.getConnectionDefault().getVisibleConnectionType());
							connectionSpeedItems = FXCollections.observableArrayList(connectionModel.getConnectionDefault().getDefaultConnectionType().getConnectionSpeed());
	                	}
	                } else {
	                	LOGGER.debug("ConnectionModel: load defaults");

						connectionTypeItems = FXCollections.observableArrayList(connectionModel.getConnectionDefault().getVisibleConnectionType());
						connectionSpeedItems = FXCollections.observableArrayList(connectionModel.getConnectionDefault().getDefaultConnectionType().getConnectionSpeed());
	                }
	                
	                if (comboBoxConnType != null) {
	                	comboBoxConnType.setMinWidth(100);
	                	comboBoxConnType.setPrefWidth(comboBoxConnType.getMinWidth());
	                    comboBoxConnType.show();
	                	comboBoxConnType.setItems(connectionTypeItems);
	                	// When the type list has exactly one entry it is selected straight away;
	                	// with several entries the user must choose.
	                	if (comboBoxConnType.getItems().size() == 1)
	                		comboBoxConnType.getSelectionModel().select(0);
	                	comboBoxConnType.hide();
	                    // Each selection change replaces the speed items with the newly selected
	                    // type's speeds and auto-selects the only one when the list has exactly
	                    // one. A null selection leaves the speeds untouched. A new listener is
	                    // added each time this handler succeeds.
	                    comboBoxConnType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ConnectionType>() {
							@Override
							public void changed(ObservableValue<? extends ConnectionType> observable, ConnectionType oldValue, ConnectionType newValue) {
			                	if (comboBoxConnSpeed != null
			                			&& comboBoxConnType != null
			                			&& comboBoxConnType.getSelectionModel().getSelectedItem() != null) {
			                    	comboBoxConnSpeed.show();
			                		comboBoxConnSpeed.getItems().clear();
									final List<ConnectionSpeed> list = comboBoxConnType.getSelectionModel().getSelectedItem().getConnectionSpeed();	
									comboBoxConnSpeed.getItems().addAll(FXCollections.observableArrayList(list));
									if (comboBoxConnSpeed.getItems().size() == 1)
										comboBoxConnSpeed.getSelectionModel().select(0);
			                    	comboBoxConnSpeed.hide();
			                	}
							}
						});
	                }
	                
	                if (comboBoxConnSpeed != null) {
	                	comboBoxConnSpeed.setMinWidth(100);
	                	comboBoxConnSpeed.setPrefWidth(comboBoxConnSpeed.getMinWidth());
	                	comboBoxConnSpeed.setItems(connectionSpeedItems);
	                	// The binding is recomputed whenever the type selection changes. It keeps
	                	// the speed combo disabled while no type is selected.
	                	comboBoxConnSpeed.disableProperty().bind(new BooleanBinding() {
	                        {
	                            super.bind(comboBoxConnType.getSelectionModel().selectedItemProperty());
	                        }

	                        @Override
	                        protected boolean computeValue() {
	                        	return comboBoxConnType.getSelectionModel().isEmpty();
	                        }
	                    });
	                }
					
					// Non-empty init data overrides the stored preference, and getInitConnType
					// must not be null. If no item matches, the current selection is left as it
					// is.
					String connType = (String) Preferences.getPreference("ConnectionType");
					if (!initAccessData.getInitConnType().isEmpty())
						connType = initAccessData.getInitConnType();
					if (connType != null && comboBoxConnType.getItems() != null && !comboBoxConnType.getItems().isEmpty()) {
						ConnectionType type = null;
						for (final ConnectionType t : comboBoxConnType.getItems()) {
							LOGGER.debug("find connection type -- " + connType + " : " + t.getId());
							// With a matched provider, a value containing "/" is compared by its
							// second slash-separated part; "x/dsl" matches id "dsl". Otherwise the
							// whole value must equal the id exactly.
							if (externalProvider != null && connType.contains("/") && t.getId().equals(connType.split("[/]")[1])) {
								type = t;
								break;
							}
							if (t.getId().equals(connType)) {
								type = t;
								break;
							}
						}
						if (type != null)
							comboBoxConnType.getSelectionModel().select(type);
					}
					
					String connSpeed = (String) Preferences.getPreference("ConnectionSpeed");
					// Init speeds override the preference only when both are non-empty. They are
					// joined as "down/up", e.g. "100/10", and compared exactly with the speed ids.
					if (!initAccessData.getInitSpeedDown().isEmpty() && !initAccessData.getInitSpeedUp().isEmpty())
						connSpeed = initAccessData.getInitSpeedDown().concat("/").concat(initAccessData.getInitSpeedUp());
					if (connSpeed != null && comboBoxConnSpeed.getItems() != null && !comboBoxConnSpeed.getItems().isEmpty()) {
						ConnectionSpeed speed = null;
						for (final ConnectionSpeed t : comboBoxConnSpeed.getItems()) {
							LOGGER.debug("find connection speed -- " + connSpeed + " : " + t.getId());
							if (t.getId().equals(connSpeed)) {
								speed = t;
								break;
							}
						}
						if (speed != null)
							comboBoxConnSpeed.getSelectionModel().select(speed);
					}
					
					// The event is consumed only on the success path; the failure path returns
					// without consuming it.
					event.consume();
				}
			}
		};
		modelTask.setOnSucceeded(stateHandler);
		modelTask.setOnFailed(stateHandler);

		final Thread connThread = new Thread(modelTask);
		connThread.start();
	}

	/**
	 * Applies the localized label texts and tooltips, capping tooltip width at 300. It then
	 * installs the cell factories and converters and resets the selections, and finally fills the
	 * help pane with the same texts.
	 */
	protected void setupControls() {
		labelConnType.setText(StringResource.getString("dialog.connection.label.type"));
		labelConnType.setTooltip(new Tooltip(StringResource.getString("dialog.connection.label.type.tooltip")));
		labelConnType.getTooltip().setMaxWidth(300);
		comboBoxConnType.setTooltip(new Tooltip(StringResource.getString("dialog.connection.label.type.tooltip")));
		comboBoxConnType.getTooltip().setMaxWidth(300);

		labelConnSpeed.setText(StringResource.getString("dialog.connection.label.speed"));
		labelConnSpeed.setTooltip(new Tooltip(StringResource.getString("dialog.connection.label.speed.tooltip")));
		labelConnSpeed.getTooltip().setMaxWidth(300);
		comboBoxConnSpeed.setTooltip(new Tooltip(StringResource.getString("dialog.connection.label.speed.tooltip")));
		comboBoxConnSpeed.getTooltip().setMaxWidth(300);
		
		if (comboBoxConnType != null) {
			comboBoxConnType.setCellFactory(new ConnectionTypeCellFactory());
			comboBoxConnType.setConverter(new ConnectionTypeStringConverter());
			// Exactly one type item is selected, and a selection among several is cleared. An
			// empty list is left untouched.
			if (comboBoxConnType.getItems().size() == 1 && comboBoxConnType.getSelectionModel() != null) {
				comboBoxConnType.getSelectionModel().select(0);
			} else if (comboBoxConnType.getItems().size() > 1 && comboBoxConnType.getSelectionModel() != null) {
				comboBoxConnType.getSelectionModel().clearSelection();
			}
		}
		if (comboBoxConnSpeed != null) {
			comboBoxConnSpeed.setCellFactory(new ConnectionSpeedCellFactory());
			comboBoxConnSpeed.setConverter(new ConnectionSpeedStringConverter());
			// Unlike the type combo, every count other than one, including zero, clears the speed
			// selection.
			if (comboBoxConnSpeed.getItems().size() == 1) {
				comboBoxConnSpeed.getSelectionModel().select(0);
			} else {
				comboBoxConnSpeed.getSelectionModel().clearSelection();
			}
		}

		helpLableConnType.setText(StringResource.getString("dialog.connection.label.type"));
		helpTextConnType.setText(StringResource.getString("dialog.connection.label.type.tooltip"));
		helpLableConnSpeed.setText(StringResource.getString("dialog.connection.label.speed"));
		helpTextConnSpeed.setText(StringResource.getString("dialog.connection.label.speed.tooltip"));		
	}
	
	/**
	 * Returns null while no type is selected.
	 */
	protected ConnectionType selectedConnectionType() {
		return this.comboBoxConnType.getSelectionModel().getSelectedItem();
	}
	
	/**
	 * Returns null while no speed is selected or after the speed list was replaced.
	 */
	protected ConnectionSpeed selectedConnectionSpeed() {
		return this.comboBoxConnSpeed.getSelectionModel().getSelectedItem();
	}
	
	/**
	 * Builds list cells with a preferred width of 300 that truncate with an ellipsis. An item with
	 * null or empty text is shown by its id.
	 */
	private final class ConnectionTypeCellFactory implements Callback<ListView<ConnectionType>, ListCell<ConnectionType>> {
		@Override
		public ListCell<ConnectionType> call(ListView<ConnectionType> param) {
			final ComboBoxListCell<ConnectionType> cell = new ComboBoxListCell<ConnectionType>(){
				{
					super.setPrefWidth(300);
				}

				@Override
				public void updateItem(ConnectionType item, boolean empty) {
					super.updateItem(item, empty);
					if (empty) {
						setText(null);
					} else {
						setTextOverrun(OverrunStyle.ELLIPSIS);
						setText(item.getText() != null && !item.getText().isEmpty() ? item.getText() : item.getId());
					}
				}
			};
			return cell;
		}
	}

	/**
	 * Display-only converter whose toString uses the same text-or-id rule as the cells. fromString
	 * always returns null, so typed text never maps back to an item.
	 */
	private final class ConnectionTypeStringConverter extends StringConverter<ConnectionType> {
		@Override
		public ConnectionType fromString(String string) {
			return null;
		}

		@Override
		public String toString(ConnectionType item) {
			return item.getText() != null && !item.getText().isEmpty() ? item.getText() : item.getId();
		}
	}

	/**
	 * Speed cells show only the item text, with no fallback to the id when the text is missing.
	 */
	private final class ConnectionSpeedCellFactory implements Callback<ListView<ConnectionSpeed>, ListCell<ConnectionSpeed>> {
		@Override
		public ListCell<ConnectionSpeed> call(ListView<ConnectionSpeed> param) {
			final ComboBoxListCell<ConnectionSpeed> cell = new ComboBoxListCell<ConnectionSpeed>(){
				{
					super.setPrefWidth(300);
				}

				@Override
				public void updateItem(ConnectionSpeed item, boolean empty) {
					super.updateItem(item, empty);
					if (empty) {
						setText(null);
					} else {
						setTextOverrun(OverrunStyle.ELLIPSIS);
						setText(item.getText());
					}
				}
			};
			return cell;
		}
	}

	/**
	 * Display-only converter: toString returns the speed text, and fromString always returns null.
	 */
	private final class ConnectionSpeedStringConverter extends StringConverter<ConnectionSpeed> {
		@Override
		public ConnectionSpeed fromString(String string) {
			return null;
		}

		@Override
		public String toString(ConnectionSpeed item) {
			return item.getText();
		}
	}
}
