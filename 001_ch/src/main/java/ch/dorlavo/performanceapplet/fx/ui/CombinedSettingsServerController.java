/*
 * Drives the server-selection settings panel: it fills a combo box with HSIServer entries, lets
 * the user filter them by IP stack and switch automatic selection on or off, and stores each
 * choice through Preferences. initialize either reuses a server list already held in the static
 * serverList, or starts an HSIServerListTask on a new thread and, once it succeeds, fades the
 * waiting view out and the selection grid in before filling the combo. Each loaded list is wrapped
 * in a SortedList ordered by weighting and then a FilteredList whose predicate follows the stack
 * toggle. Toggle changes swap that predicate and keep the previous choice when it is still
 * visible. selectReferenceServer picks a server from the external hostname, the AS number or the
 * top-level domain, falling back to configured defaults.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.model.json.HSIServer;
import ch.dorlavo.performanceapplet.fx.model.json.HSIServerList;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.task.HSIServerListTask;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.net.UnknownHostException;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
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

import unnamed.IpVersion;

public class CombinedSettingsServerController {

    private static final Logger LOGGER = LogManager.getLogger(CombinedSettingsServerController.class.getName());

    @FXML
    private VBox vboxServerContainer;
    @FXML
    private StackPane vboxServerStack;

    @FXML
    private GridPane gpAll;

    @FXML
    private GridPane gpServer;

    @FXML
    private GridPane gpFilter;

    @FXML
    private Label labelServer;
    @FXML
    private ComboBox<HSIServer> cbServer;

    @FXML
    private VBox center;
    @FXML
    private VBox vboxWait;
    @FXML
    private ProgressIndicator piWait;
    @FXML
    private Label labelTaskMsg;

    @FXML
    private ScrollPane helpBox;
    @FXML
    private Label helpLabelRefserver;
    @FXML
    private Label helpTextRefserver;
    @FXML
    private Label helpLabelListe;
    @FXML
    private Label helpTextListe;
    @FXML
    private Label helpLabelIpStack;
    @FXML
    private Label helpTextIpStack;

    @FXML
    private ToggleButton toggleAutoselectOn;
    @FXML
    private ToggleButton toggleAutoselectOff;
    @FXML
    private ToggleGroup toggleGroupAutoselect;

    @FXML
    private Label ipStackText;
    @FXML
    private ToggleButton ipStackAll;
    @FXML
    private ToggleButton ipStackDual;
    @FXML
    private ToggleButton ipStackV4;
    @FXML
    private ToggleButton ipStackV6;
    @FXML
    private ToggleGroup toggleGroupIpStack;

    /**
     * Ascending by weighting, and rebuilt each time a list is applied; stays null until a list has
     * been applied.
     */
    private SortedList<HSIServer> sortedServers;
    /**
     * Wraps sortedServers and is the list the combo actually shows; the stack toggles only ever
     * change its predicate.
     */
    private FilteredList<HSIServer> filteredServers;

    /**
     * Static, so it is shared by every instance of this controller: once one instance has loaded
     * the list, later calls to initialize take the cached branch and start no task.
     */
    private static HSIServerList serverList = null;

    /**
     * Created only when no cached list exists; otherwise it stays null, and getServerListTask
     * returns null.
     */
    private HSIServerListTask serverListTask = null;
    private Preferences.SpeedTestSettings referenceServers = null;

    /**
     * One handler is registered for both the succeeded and the failed state, so it checks the
     * state itself.
     */
    private EventHandler<WorkerStateEvent> workerStateHandler = null;

    public HSIServerListTask getServerListTask()
    {
        return serverListTask;
    }
    private static void setServerList(HSIServerList value)
    {
        serverList = value;
    }
    @FXML
    public void initialize()
    {
        // Binding managed to visible makes the hidden help box take no layout space, so toggling
        // it in showHelpText also reflows the panel.
        helpBox.managedProperty().bind(helpBox.visibleProperty());
        helpBox.setVisible(false);

        // The filter area's parent is hidden and removed from layout whenever automatic selection
        // is on, because the stack filter only matters for manual choice.
        gpFilter.getParent().managedProperty().bind(gpFilter.getParent().visibleProperty());
        gpFilter.getParent().visibleProperty().bind(toggleAutoselectOn.selectedProperty().not());

        referenceServers = Preferences.SpeedTestSettings.getInstance();

        // With no stored value, automatic selection defaults to on and that default is written
        // back, so the next start takes the first branch.
        Boolean prefAuto = (Boolean) Preferences.getPreference("settings.automatic.server");
        if(prefAuto != null)
        {
            toggleAutoselectOn.setSelected(prefAuto);
            toggleAutoselectOff.setSelected(!prefAuto);
            cbServer.setDisable(prefAuto);
        }
        else
        {
            toggleAutoselectOn.setSelected(true);
            cbServer.setDisable(true);
            Preferences.setPreference("settings.automatic.server", true);
        }
        // Each flip of the automatic toggle enables or disables the combo, jumps to the first list
        // entry and stores the new state; a manual choice is therefore replaced by the first entry
        // whenever the mode changes.
        toggleAutoselectOn.selectedProperty().addListener((observable, oldValue, newValue)
                -> {
                    cbServer.setDisable(newValue);
                    cbServer.getSelectionModel().select(0);
                    Preferences.setPreference("settings.automatic.server", newValue);
                    }

        );
        // Stores ALL as the default filter before it is read, so the cast below receives a stored
        // value on first start.
        if(Preferences.getPreference("settings.toggle.server") == null)
            Preferences.setPreference("settings.toggle.server", IpVersion.ALL);

        final IpVersion serverToggle = (IpVersion) Preferences.getPreference("settings.toggle.server");


        // The cell factory and the converter both render a server by its name, in the popup and in
        // the button respectively.
        cbServer.setCellFactory(new HSIServerCellFactory());
        cbServer.setConverter(new HSIServerStringConverter());
        cbServer.setMinWidth(100.0d);
        // Preferred width is tied to the 100 px minimum, so the closed combo stays narrow while
        // its popup cells are 300 px wide.
        cbServer.setPrefWidth(cbServer.getMinWidth());

        // Cached path: the list is already in memory, so the waiting view is removed at once,
        // without the fade used after a fresh load.
        if(serverList != null && Preferences.getPreference("ServerName")!= null) {
            final String hostname = (String) Preferences.getPreference("ServerName");
            Long port = (Long) Preferences.getPreference("ServerPort");
            final HSIServer current = serverList.findServer(hostname, port.intValue());

            vboxServerStack.getChildren().remove(vboxWait);
            gpAll.setOpacity(1.0);
            gpAll.setDisable(false);
            // The server list is copied into a new observable list before sorting, so the sorted
            // view is built over that copy.
            sortedServers = new SortedList(javafx.collections.FXCollections.observableArrayList(serverList.getServerList()));
            // Compares weighting values ascending, e.g. a server with weighting 1 is listed before
            // one with weighting 5.
            sortedServers.setComparator((o1, o2)-> o1.getWeighting().compareTo(o2.getWeighting()));
            filteredServers = new FilteredList<>(sortedServers);
            // DUAL keeps servers that have both stacks, IPV4 keeps IPv4-only servers, IPV6 keeps
            // IPv6-only servers, and any other value keeps all. The toggle is selected here before
            // the listener at the end of initialize is added, so this does not store the
            // preference again.
            switch (serverToggle) {
                case DUAL:
                    toggleGroupIpStack.selectToggle(ipStackDual);
                    filteredServers.setPredicate(server -> server.isIpv4() && server.isIpv6());
                    break;
                case IPV4:
                    toggleGroupIpStack.selectToggle(ipStackV4);
                    filteredServers.setPredicate((server -> server.isIpv4() && !server.isIpv6()));
                    break;
                case IPV6:
                    toggleGroupIpStack.selectToggle(ipStackV6);
                    filteredServers.setPredicate((server -> !server.isIpv4() && server.isIpv6()));
                    break;
                default:
                    toggleGroupIpStack.selectToggle(ipStackAll);
                    filteredServers.setPredicate((server -> true));
                    break;
            }
            cbServer.setItems(filteredServers);
            // The selection is cleared before current is selected, so the model passes through an
            // empty state and listeners see a change even if current was already the selected
            // item.
            cbServer.getSelectionModel().select(null);
            cbServer.getSelectionModel().select(current);
        }
        else {
            // The task receives the id property of labelTaskMsg, and its message text is bound to
            // that label further down.
            serverListTask = new HSIServerListTask(labelTaskMsg.idProperty());
            // On success with a non-null list it caches the list and chains two 125 ms fades. On
            // failure or a null value it only hides the spinner, so the waiting box with its
            // message stays in place.
            workerStateHandler = event-> {
                final HSIServerList value = (HSIServerList) event.getSource().getValue();
                if(value != null && event.getSource().getState()!= Worker.State.FAILED) {
                    setServerList(value);
                    // Fades the selection grid from 0 to 1; it is played only from ftWait's finish
                    // handler, so the grid appears after the waiting box is gone.
                    FadeTransition ftSelect = new FadeTransition(Duration.millis(125.0),gpAll);
                    ftSelect.setAutoReverse(false);
                    ftSelect.setCycleCount(1);
                    ftSelect.setFromValue(0.0);
                    ftSelect.setToValue(1.0);
                    // Runs after the grid is visible: it rebuilds the sorted and filtered lists
                    // from the fresh value, restores the stored server and reapplies the enabled
                    // state from the automatic toggle.
                    ftSelect.setOnFinished(finished -> {
                        HSIServer current = null;
                        final String hostname = (String) Preferences.getPreference("ServerName");
                        final Long port = (Long) Preferences.getPreference("ServerPort");
                        // Both hostname and port must be stored; otherwise current stays null and
                        // the first filtered entry is selected instead.
                        if(hostname != null && port != null) {
                            current = value.findServer(hostname, port.intValue());
                        }
                        gpAll.setDisable(false);
                        sortedServers = new SortedList(javafx.collections.FXCollections.observableArrayList(value.getServerList()));
                        sortedServers.setComparator((o1, o2)-> o1.getWeighting().compareTo(o2.getWeighting()));
                        filteredServers = new FilteredList<>(sortedServers);
                        switch (serverToggle) {
                            case DUAL:
                                toggleGroupIpStack.selectToggle(ipStackDual);
                                filteredServers.setPredicate(server -> server.isIpv4() && server.isIpv6());
                                break;
                            case IPV4:
                                toggleGroupIpStack.selectToggle(ipStackV4);
                                filteredServers.setPredicate((server -> server.isIpv4() && !server.isIpv6()));
                                break;
                            case IPV6:
                                toggleGroupIpStack.selectToggle(ipStackV6);
                                filteredServers.setPredicate((server -> !server.isIpv4() && server.isIpv6()));
                                break;
                            default:
                                toggleGroupIpStack.selectToggle(ipStackAll);
                                filteredServers.setPredicate((server -> true));
                                break;
                        }
                        cbServer.setItems(filteredServers);
                        if(current != null) {
                            cbServer.getSelectionModel().select(current);
                        } else {
                            cbServer.getSelectionModel().select(0);
                        }
                        if(toggleAutoselectOn.isSelected())
                            cbServer.setDisable(true);
                        else
                            cbServer.setDisable(false);
                    });
                    // Fades the waiting box out; when it finishes, the box is removed, the grid
                    // opacity is forced to 0 so ftSelect starts from invisible, and ftSelect is
                    // played, giving 250 ms in total.
                    FadeTransition ftWait = new FadeTransition(Duration.millis(125.0),vboxWait);
                    ftWait.setAutoReverse(false);
                    ftWait.setCycleCount(1);
                    ftWait.setFromValue(1.0);
                    ftWait.setToValue(0.0);
                    ftWait.setOnFinished(waitFinished->{
                        vboxServerStack.getChildren().remove(vboxWait);
                        gpAll.setOpacity(0.0);
                        ftSelect.play();
                    });
                    ftWait.play();

                } else {
                    piWait.setVisible(false);
                }
                // Consuming the event keeps it from travelling further once the handler has dealt
                // with it.
                event.consume();
            };
            serverListTask.setOnSucceeded(workerStateHandler);
            serverListTask.setOnFailed(workerStateHandler);
            labelTaskMsg.textProperty().bind(serverListTask.messageProperty());
            // The list is fetched on its own thread so the UI stays responsive; JavaFX runs the
            // task's succeeded and failed handlers on the application thread, where the controls
            // may be touched.
            new Thread(serverListTask).start();
        }
        // The listener is added only after the initial toggle selection above, so restoring the
        // saved filter is not treated as a user change and stored again.
        toggleGroupIpStack.selectedToggleProperty().addListener(toggleChangeListener);
        applyLocalizedTexts();
    }

    /**
     * A field initializer, so it already exists when initialize runs and registers it.
     */
    private ChangeListener<Toggle> toggleChangeListener =
            (observable,oldValue,newValue) -> {
                onIpStackToggleChanged(observable, (Toggle)oldValue,(Toggle)newValue);
            };
    private void onIpStackToggleChanged(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
        // Clicking the already selected toggle deselects it; reselecting oldValue keeps one stack
        // filter selected at all times. That reselection fires this listener again with oldValue
        // as the new value, which reapplies the same predicate.
        if(oldValue != null && newValue == null) {
            oldValue.getToggleGroup().selectToggle(oldValue);
            return;
        }
        // Before any list is loaded, the combo's items are not a FilteredList, so toggle clicks
        // during loading change neither the filter nor the preference.
        if(newValue != null && cbServer.getItems() instanceof FilteredList)
        {
            // Captured before the predicate changes, because the new filter may hide the selected
            // server.
            HSIServer tmpServer = cbServer.getSelectionModel().getSelectedItem();
            if(newValue == ipStackAll)
            {
                filteredServers.setPredicate(server -> true);
                Preferences.setPreference("settings.toggle.server", IpVersion.ALL);
            } else if(newValue == ipStackDual)
            {
                filteredServers.setPredicate(server -> server.isIpv4() && server.isIpv6());
                Preferences.setPreference("settings.toggle.server", IpVersion.DUAL);
            }
            else if(newValue == ipStackV4)
            {
                filteredServers.setPredicate(server -> server.isIpv4() && !server.isIpv6());
                Preferences.setPreference("settings.toggle.server", IpVersion.IPV4);
            } else if(newValue == ipStackV6)
            {
                filteredServers.setPredicate(server -> !server.isIpv4() && server.isIpv6());
                Preferences.setPreference("settings.toggle.server", IpVersion.IPV6);
            }
            cbServer.setItems(filteredServers);
            // A hidden previous choice is replaced by the first visible entry, and if nothing is
            // visible the selection is left untouched; a still-visible choice is cleared and
            // reselected.
            if(!filteredServers.contains(tmpServer))
                filteredServers.stream().findFirst().ifPresent(entry->cbServer.getSelectionModel().select(entry));
            else {
                cbServer.getSelectionModel().select(null);
                cbServer.getSelectionModel().select(tmpServer);
            }
        }
    }

    /**
     * Changing the toggle fires the listener from initialize, which also stores the value and
     * moves the combo to its first entry.
     */
    protected void setAutoselect(boolean auto) {
        toggleAutoselectOn.setSelected(auto);
    }

    /**
     * Resets the saved stack filter to ALL when the stored server is not visible under the current
     * filter. The live filter itself is not changed. Does nothing while no server list is loaded
     * (server unreachable) or no ServerPort is stored (first start).
     */
    protected void resetMissingServerSetting() {
        final String hostname = (String) Preferences.getPreference("ServerName");
        Long port = (Long) Preferences.getPreference("ServerPort");
        if(serverList == null || port == null)
            return;

        // The stored server is looked up by host and port in the loaded list and then checked
        // against the list as the current predicate filters it.
        HSIServer current = serverList.findServer(hostname, port.intValue());
        if(!filteredServers.contains(current)) {
            Preferences.setPreference("settings.toggle.server", IpVersion.ALL);
        }
    }

    /**
     * Each call flips visibility and reapplies the scroll bar policy: vertical bar always shown,
     * horizontal never.
     */
    public void showHelpText()
    {
        helpBox.setVisible(!helpBox.isVisible());
        helpBox.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        helpBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
    }

    /**
     * Called at the end of initialize; each call creates new tooltips, and their width is capped
     * at 300 px so long help texts wrap instead of stretching.
     */
    protected void applyLocalizedTexts() {
        labelServer.setText(StringResource.getString("dialog.serverlist.title.selection"));
        labelServer.setTooltip(new Tooltip(StringResource.getString("dialog.serverlist.tooltip")));
        labelServer.getTooltip().setMaxWidth(300.0d);
        toggleAutoselectOn.setText(StringResource.getString("dialog.serverlist.autoSeclect.on"));
        toggleAutoselectOff.setText(StringResource.getString("dialog.serverlist.autoSeclect.off"));
        helpLabelRefserver.setText(StringResource.getString("dialog.serverlist.title.selection"));
        helpTextRefserver.setText(StringResource.getString("dialog.serverlist.tooltip2"));
        helpLabelListe.setText(StringResource.getString("dialog.serverlist.refserverlist"));
        helpTextListe.setText(StringResource.getString("dialog.serverlist.refserverlist.tooltip2"));
        helpLabelIpStack.setText(StringResource.getString("dialog.serverlist.ipStack"));
        helpTextIpStack.setText(StringResource.getString("dialog.serverlist.ipStack.tooltip"));
        ipStackText.setText(StringResource.getString("dialog.serverlist.ipStack"));
        ipStackText.setTooltip(new Tooltip(StringResource.getString("dialog.serverlist.ipStack.tooltip")));
        ipStackText.getTooltip().setWrapText(true);
        ipStackText.getTooltip().setMaxWidth(300.0d);
        ipStackAll.setText(StringResource.getString("dialog.serverlist.ipStack.all"));
        ipStackDual.setText(StringResource.getString("dialog.serverlist.ipStack.dual"));
        ipStackV4.setText(StringResource.getString("dialog.serverlist.ipStack.ipv4"));
        ipStackV6.setText(StringResource.getString("dialog.serverlist.ipStack.ipv6"));
        cbServer.setTooltip(new Tooltip(StringResource.getString("dialog.serverlist.refserverlist.tooltip2")));
        cbServer.getTooltip().setMaxWidth(300.0d);
    }

    /**
     * With automatic selection off, or no server list loaded, returns the combo's current choice.
     * Otherwise it tries, in order: ISP name found in the external hostname, then AS number, then
     * top-level domain. Each match also selects the server in the combo.
     */
    protected HSIServer selectReferenceServer() {
        if(toggleAutoselectOn.isSelected() && serverList != null) {
            // Defaults in case a lookup returns nothing; an UnknownHostException from any of the
            // three lookups returns early instead of using them.
            String externalHostname = "";
            String as = "";
            Boolean ipv6 = false;
            try {
                externalHostname = NetworkInfo.getExternalHostname(true);
                as = NetworkInfo.getAs();
                ipv6 = NetworkInfo.isValidIpv6(NetworkInfo.getExternalIP());
            } catch (UnknownHostException e1) {
                LOGGER.debug("Could not fetch external hostname. Select default.");
                return cbServer.getSelectionModel().getSelectedItem();
            }
            LOGGER.debug("Select Server for " + externalHostname);
            // With no AS and a hostname that is only an IP literal, neither name nor AS matching
            // can succeed, so the default server for the detected address family is selected.
            if (as == null && (NetworkInfo.isValidIpv4(externalHostname) || NetworkInfo.isValidIpv6(externalHostname))) {
                LOGGER.debug("Could not select reference system by AS or external hostname. Select default.");
                cbServer.getSelectionModel().select(serverList.findServer(referenceServers.getDefaultServer(ipv6)));
                return cbServer.getSelectionModel().getSelectedItem();
            }
            // First pass: the first server in list order (not by weighting) whose ISP name
            // fragment occurs in the hostname and whose stack matches the host's family wins; a
            // match with the wrong stack is logged and the search continues.
            for(HSIServer hsiServer : serverList.getServerList()) {
                for (String domain : hsiServer.getIspName()) {
                    if (externalHostname.contains(domain)) {
                        if (ipv6 && hsiServer.isIpv6()) {
                            LOGGER.debug("Set reference system by external hostname. Is IPv6 system.");
                            cbServer.getSelectionModel().select(hsiServer);
                            return hsiServer;
                        } else if (!ipv6 && hsiServer.isIpv4()) {
                            LOGGER.debug("Set reference system by external hostname. Is IPv4 system.");
                            cbServer.getSelectionModel().select(hsiServer);
                            return hsiServer;
                        } else {
                            LOGGER.debug("Could not select reference system by external hostname. Found system, host is " + (ipv6 ? "V6" : "V4") + " and refernce system only " + (hsiServer.isIpv6() ? "V6" : (hsiServer.isIpv4() ? "V4" : "unknown")));
                        }
                    }
                }
            }
            // Second pass, same rule on AS fragments; a null AS skips every comparison and falls
            // through to the TLD step.
            for(HSIServer hsiServer : serverList.getServerList()) {
                for (String ispAs : hsiServer.getIspAs()) {
                    if (as != null && as.contains(ispAs)) {
                        if (ipv6 && hsiServer.isIpv6()) {
                            LOGGER.debug("Set reference system by AS. Is IPv6 system.");
                            cbServer.getSelectionModel().select(hsiServer);
                            return hsiServer;
                        } else if (!ipv6 && hsiServer.isIpv4()) {
                            LOGGER.debug("Set reference system by AS. Is IPv4 system.");
                            cbServer.getSelectionModel().select(hsiServer);
                            return hsiServer;
                        } else {
                            LOGGER.debug("Could not select reference system by AS. Found system, host is " + (ipv6 ? "V6" : "V4") + " and refernce system only " + (hsiServer.isIpv6() ? "V6" : (hsiServer.isIpv4() ? "V4" : "unknown")));
                        }
                    }
                }
            }
            // Last step: CH, DE, IT, US and LI each map to their own default server, while COM,
            // NET, ORG and every other domain fall back to the CH default.
            String tld = NetworkInfo.getTopLevelDomain(externalHostname);
            LOGGER.debug("Select Reference System by TLD -" + tld + "- and " + (ipv6 ? "V6" : "V4"));
            HSIServer hsiServer;
            switch (tld.toUpperCase()) {
                case "CH":
                    hsiServer = serverList.findServer(referenceServers.getDefaultServerCh(ipv6));
                    break;
                case "DE":
                    hsiServer = serverList.findServer(referenceServers.getDefaultServerDe(ipv6));
                    break;
                case "IT":
                    hsiServer = serverList.findServer(referenceServers.getDefaultServerIt(ipv6));
                    break;
                case "US":
                    hsiServer = serverList.findServer(referenceServers.getDefaultServerUs(ipv6));
                    break;
                case "LI":
                    hsiServer = serverList.findServer(referenceServers.getDefaultServerLi(ipv6));
                    break;
                case "COM":
                case "NET":
                case "ORG":
                default:
                    hsiServer = serverList.findServer(referenceServers.getDefaultServerCh(ipv6));
                    break;
            }
            cbServer.getSelectionModel().select(hsiServer);
            return hsiServer;
        }
        else {
            return cbServer.getSelectionModel().getSelectedItem();
        }
    }

    /**
     * Only the item-to-text direction is used for display; it shows the server name, and text
     * entered back maps to null.
     */
    private final class HSIServerStringConverter extends StringConverter<HSIServer> {

        @Override
        public HSIServer fromString(String string)
        {
            return null;
        }

        @Override
        public String toString(HSIServer item)
        {
            return item.getName();
        }
    };

    /**
     * Builds popup cells 300 px wide that truncate long names with an ellipsis.
     */
    private final class HSIServerCellFactory implements Callback<ListView<HSIServer>, ListCell<HSIServer>> {

        @Override
        public ListCell<HSIServer> call(ListView<HSIServer> param) {
            ComboBoxListCell<HSIServer> cell = new ComboBoxListCell<HSIServer>()
            {
                {
                    super.setPrefWidth(300.0d);
                }
                @Override
                public void updateItem(HSIServer item, boolean empty)
                {
                    super.updateItem(item, empty);

                    // Reused cells that become empty must clear their text, or they would keep
                    // showing the name of a server they held earlier.
                    if(empty)
                        setText(null);
                    else {
                        setTextOverrun(OverrunStyle.ELLIPSIS);
                        setText(item.getName());
                    }
                }
            };
            return cell;
        }

    };

}
