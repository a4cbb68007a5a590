/*
 * Controller of the limit-selection pane, which turns the limitation and information codes of a
 * NetworkInformationTask into translated LimitTable rows in a combo box. Each row carries a title
 * shown in the list cells and a message shown under the box. It also carries a help text and link
 * label that go to the help controller whenever the selection changes. setHelpController must run
 * before any row is selected, because the change listener writes to the help controller directly;
 * the popup controller calls it in its initialize. Only the two column labels follow language
 * changes; row texts are resolved once, when the rows are populated.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.BitRateFormatter;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkInformation;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkLimitations;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.OverrunStyle;
import javafx.util.Callback;

public class MeasurementInfoSelectController {
	
	@FXML
	private Label labelLimit;
	
	@FXML
	private ComboBox<LimitTable> comboBoxLimits;
	
	@FXML
	private Label labelMessage;
	
	@FXML
	private Label labelMessageContent;
	
	/**
	 * Key prefixes; a limitation code, an information code or "generic" is appended to form each
	 * row's title, message and help resource keys.
	 */
	private static final String TITLE_KEY_PREFIX = "dialog.measurement.info.label.title.";
	private static final String MSG_KEY_PREFIX = "dialog.measurement.info.label.msg.";
	private static final String HELP_KEY_PREFIX = "dialog.measurement.info.label.help.";
	private TypedEventDispatcher.EventListener<?> languageListener = null;
	
	/**
	 * Backing list for the combo box; populateLimits appends rows to it and then hands it to the
	 * combo box.
	 */
	private ObservableList<LimitTable> limitItems = FXCollections.observableArrayList();
	
	private MeasurementInfoHelpController helpController = null;
	
	public void setHelpController(MeasurementInfoHelpController helpController) {
		this.helpController = helpController;
	}
	
	private NetworkInformationTask networkInfo = null; 
	
	/**
	 * Rows are built at once, and building them selects the first row, which calls into the help
	 * controller.
	 */
	public void setNetworkInformation(NetworkInformationTask netInfo) {
		networkInfo = netInfo;
		populateLimits();
	}
	
	@FXML
	public void initialize() {
		if (languageListener == null) {
			languageListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed");
		}
		
		// The drop-down cells and the button cell are both LimitListCell, so both show only the
		// row's title.
		comboBoxLimits.setCellFactory(new Callback<ListView<LimitTable>,ListCell<LimitTable>>() {
            @Override
            public ListCell<LimitTable> call(ListView<LimitTable> param) {
                return new LimitListCell();
            }
		});
		comboBoxLimits.setButtonCell(new LimitListCell());
		comboBoxLimits.valueProperty().addListener(new ChangeListener<LimitTable>() {
			@Override
			public void changed(ObservableValue<? extends LimitTable> observable, LimitTable oldValue, LimitTable newValue) {
				// Reads the combo box's current value rather than newValue; the message goes to
				// this pane, while the help text and link label go to the help controller.
				labelMessageContent.setText(comboBoxLimits.getValue().getMsg());
				helpController.updateContent(comboBoxLimits.getValue().getHelp());
				helpController.updateLink(comboBoxLimits.getValue().getLink());
			}
		});
		
		refreshTexts();
	}
	
	private void refreshTexts() {
		labelLimit.setText(StringResource.getString("dialog.measurement.info.table.column.limit"));
		labelMessage.setText(StringResource.getString("dialog.measurement.info.table.column.message"));
	}
	
	private void populateLimits() {
	
		// Appended to the help text of every limitation row, and used alone as the help text of
		// the fallback row when no task is set.
		String genericHelp = StringResource.getString(HELP_KEY_PREFIX.concat("generic"));

		if (networkInfo != null) {
			List<NetworkLimitations> limits = networkInfo.getInterfaceInformation().getLimit();
			List<NetworkInformation> infos = networkInfo.getInterfaceInformation().getInfo();
			// Subscribed speeds show "-" when the preference is absent; a stored value must be a
			// Long because of the cast, and it is multiplied by 1000 before formatting, so a
			// stored 50000 reaches formatBitRate as 50000000.
			Long tmpSubDown = (long) 0;
			Long tmpSubUp = (long) 0;
			String formatSubDown = "-";
			String formatSubUp = "-";
			if (Preferences.getPreference("ConnectionSpeedDown") != null) {
				tmpSubDown = (Long) Preferences.getPreference("ConnectionSpeedDown");
				formatSubDown = BitRateFormatter.formatBitRate(tmpSubDown * 1000, false);
			}
			if (Preferences.getPreference("ConnectionSpeedUp") != null) {
				tmpSubUp = (Long) Preferences.getPreference("ConnectionSpeedUp");
				formatSubUp = BitRateFormatter.formatBitRate(tmpSubUp * 1000, false);
			}
			
			for (NetworkLimitations nl : limits) {
				// NL001, NL002 and NL006 to NL008 use messages without arguments; NL003 and NL004
				// pass the formatted down and up speeds; NL005 also passes the interface's
				// physical speed; any other code adds no row.
				switch (nl) {
				case NL001:
				case NL002:
				case NL006:
				case NL007:
				case NL008:
					limitItems.add(new LimitTable(
							StringResource.getString(TITLE_KEY_PREFIX.concat(nl.limitationCode)),
							StringResource.getString(MSG_KEY_PREFIX.concat(nl.limitationCode)),
							StringResource.getString(HELP_KEY_PREFIX.concat(nl.limitationCode)).concat(genericHelp),
							StringResource.getString("dialog.measurement.info.label.help.generic.link.text")));
					break;
				case NL003:
				case NL004:
					limitItems.add(new LimitTable(
							StringResource.getString(TITLE_KEY_PREFIX.concat(nl.limitationCode)),
							StringResource.getString(MSG_KEY_PREFIX.concat(nl.limitationCode), 
									formatSubDown, 
									formatSubUp),
							StringResource.getString(HELP_KEY_PREFIX.concat(nl.limitationCode)).concat(genericHelp),
							StringResource.getString("dialog.measurement.info.label.help.generic.link.text")));
					break;
				case NL005:
					limitItems.add(new LimitTable(
							StringResource.getString(TITLE_KEY_PREFIX.concat(nl.limitationCode)),
							StringResource.getString(MSG_KEY_PREFIX.concat(nl.limitationCode), 
									formatSubDown, 
									formatSubUp,
									networkInfo.getInterfaceInformation().getPhySpeedWithUnit()),
							StringResource.getString(HELP_KEY_PREFIX.concat(nl.limitationCode)).concat(genericHelp),
							StringResource.getString("dialog.measurement.info.label.help.generic.link.text")));
					break;
				default:
					break;
				}
			}
				
			// Information rows come after all limitation rows, so limitations are listed first in
			// the combo box.
			for (NetworkInformation ni : infos) {
				switch (ni) {
				// NI001's message gets the average RTT divided by 1000000, and its help text gets
				// the generic link label as an argument instead of having the generic help
				// appended.
				case NI001:
					limitItems.add(new LimitTable(
							StringResource.getString(TITLE_KEY_PREFIX.concat(ni.informationCode)),
							StringResource.getString(MSG_KEY_PREFIX.concat(ni.informationCode), 
									networkInfo.getTestRttResult().getRttAvg()/1000000),
							StringResource.getString(HELP_KEY_PREFIX.concat(ni.informationCode), 
									StringResource.getString("dialog.measurement.info.label.help.generic.link.text")),
							StringResource.getString("dialog.measurement.info.label.help.generic.link.text")));
					break;
				// NI002 passes only the link label to its help text, with no message arguments.
				case NI002:
					limitItems.add(new LimitTable(
							StringResource.getString(TITLE_KEY_PREFIX.concat(ni.informationCode)),
							StringResource.getString(MSG_KEY_PREFIX.concat(ni.informationCode)),
							StringResource.getString(HELP_KEY_PREFIX.concat(ni.informationCode), 
									StringResource.getString("dialog.measurement.info.label.help.generic.link.text")),
							StringResource.getString("dialog.measurement.info.label.help.generic.link.text")));
					break;
				// NI003 formats all three keys without arguments and without the generic help
				// text.
				case NI003:
					limitItems.add(new LimitTable(
							StringResource.getString(TITLE_KEY_PREFIX.concat(ni.informationCode)),
							StringResource.getString(MSG_KEY_PREFIX.concat(ni.informationCode)),
							StringResource.getString(HELP_KEY_PREFIX.concat(ni.informationCode)),
							StringResource.getString("dialog.measurement.info.label.help.generic.link.text")));
					break;
				default:
					break;
				}
			}
		} else {
			// With no task set, a single generic row is shown, so the combo box is never left
			// without a first row to select.
			limitItems.add(new LimitTable(
					StringResource.getString(TITLE_KEY_PREFIX.concat("generic")),
					StringResource.getString(MSG_KEY_PREFIX.concat("generic")),
					genericHelp,
					StringResource.getString("dialog.measurement.info.label.help.generic.link.text")));
		}
		
		comboBoxLimits.setItems(limitItems);
		// Selecting index 0 changes the value to a new row object, which fires the value listener
		// and fills the message label and the help pane from the first row.
		comboBoxLimits.getSelectionModel().clearAndSelect(0);
	}

	/**
	 * Row model holding four string properties; the plain getters return current values, and the
	 * property getters give bindable access.
	 */
	public class LimitTable {
		private final StringProperty limitProperty;
        private final StringProperty msgProperty;
        private final StringProperty helpProperty;
        private final StringProperty linkProperty;
        
        public LimitTable(String limit, String msg, String help, String link) {
            this.limitProperty = new SimpleStringProperty(limit);
            this.msgProperty = new SimpleStringProperty(msg);
            this.helpProperty = new SimpleStringProperty(help);
            this.linkProperty = new SimpleStringProperty(link);
        }
        public StringProperty getLimitProperty() {
            return limitProperty;
        }
        public StringProperty getMsgProperty() {
            return msgProperty;
        }
        public StringProperty getHelpProperty() {
            return helpProperty;
        }
        public StringProperty getLinkProperty() {
            return linkProperty;
        }
        public String getLimit() {
        	return limitProperty.get();
        }
        public String getMsg() {
        	return msgProperty.get();
        }
        public String getHelp() {
        	return helpProperty.get();
        }
        public String getLink() {
        	return linkProperty.get();
        }
	}
	
	/**
	 * Shows only the row's title, cut with an ellipsis when it is too wide; empty cells clear
	 * their text.
	 */
	private class LimitListCell extends ListCell<LimitTable> {
	    @Override
	    protected void updateItem(LimitTable item, boolean empty) {
	        // super.updateItem must run first so the cell records its new item and empty state
	        // before the text is set.
	        super.updateItem(item, empty);

	        if (empty) {
	            setText(null);
	        } else {
	        	setTextOverrun(OverrunStyle.ELLIPSIS);
	            setText(item.getLimit()); 
	        }
	    }
	}
	
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			// Unnamed events are dropped before the switch, because switching on a null string
			// throws NullPointerException.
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
