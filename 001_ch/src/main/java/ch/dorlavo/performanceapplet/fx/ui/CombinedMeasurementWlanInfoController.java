/*
 * Runs a WLAN information dialog that spreads the details of one NetworkInformationTask over three
 * tabs, one per frequency band. getShowDialogTrigger reuses a single static ShowDialog, stores the
 * data, the show flag and the requested tab, and returns that dialog. setData passes the task to
 * the three child controllers, shows or clears a Windows lookup hint, and then selects a tab. The
 * tab is the caller's choice unless a connected BSSID's channel falls inside a band range.
 * initialize registers a preference listener that relabels the dialog on language change, and
 * dispose removes it.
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

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class CombinedMeasurementWlanInfoController implements AbstractDialog.DataReceiver<NetworkInformationTask>, Disposable {

    /**
     * The switches compare these constants with the id of the selected Tab, so a tab whose id
     * differs from all three falls to the default branch and nothing happens.
     */
    public static final String TAB_WLAN_2GH = "tabWlan2gh";
    public static final String TAB_WLAN_5GH = "tabWlan5gh";
    public static final String TAB_WLAN_5GH2 = "tabWlan5gh2";

    @FXML
    private VBox wlan2gh;

    @FXML
    private MeasurementWlan2GhInfoController wlan2ghController;

    @FXML
    private VBox wlan5gh;

    @FXML
    private MeasurementWlan5GhInfoController wlan5ghController;

    @FXML
    private VBox wlan5gh2;

    @FXML
    private MeasurementWlan5Gh2InfoController wlan5gh2Controller;

    @FXML
    private Label labelTitle;

    @FXML
    private TabPane tabPane;

    @FXML
    private Tab tabWlan2gh;

    @FXML
    private Tab tabWlan5gh;

    @FXML
    private Tab tabWlan5gh2;

    @FXML
    private Button buttonOk;

    @FXML
    private Label infoText;

    /**
     * Created on first use and then shared by every caller, so each call overwrites its data and
     * show flag and the most recent call wins.
     */
    private static ShowDialog cachedDialog = null;

    /**
     * Static, so it is shared by all controller instances and persists between dialog openings;
     * setData may overwrite it with a band detected from the channel.
     */
    private static String selectedTab = null;

    public static AbstractDialog<?> getShowDialogTrigger(boolean show, NetworkInformationTask netInfo) {
        return getShowDialogTrigger(show, netInfo, "");
    }

    /**
     * onButtonOk calls this with show false, null data and a null tab to close the dialog.
     */
    public static AbstractDialog<?> getShowDialogTrigger(boolean show, NetworkInformationTask netInfo, String tab) {
        if (cachedDialog == null) {
            cachedDialog = new ShowDialog();
        }
        selectedTab = tab;
        cachedDialog.setData(netInfo);
        cachedDialog.showRequested = show;
        return cachedDialog;
    }

    /**
     * Each child controller receives the same task and reads what it needs from it.
     */
    private void setNetworkInformation(NetworkInformationTask netInfo) {
        wlan2ghController.setData(netInfo);
        wlan5ghController.setData(netInfo);
        wlan5gh2Controller.setData(netInfo);
    }

    private static void setSelectedTab(String tab) {
        selectedTab = tab;
    }

    @Override
    public void setData(NetworkInformationTask netInfo) {
        setNetworkInformation(netInfo);

        // Without an injected tab pane there is no tab to select, so everything after this point
        // is skipped.
        if (tabPane == null) {
            return;
        }

        // On Windows, at most one WLAN entry points to a lookup issue
        List<WlanInformation> wlanInfoList = netInfo.getInterfaceInformation().getWlanInfo();
        if (SystemDetection.isWindows() && wlanInfoList.size() <= 1) {
            infoText.setText(StringResource.getString("dialog.measurement.wlan.info.label.lookup.issue"));
        } else {
            // The text is cleared explicitly so that a hint from earlier data does not remain.
            infoText.setText("");
        }

        // Every connected BSSID on every interface is checked, and the last one that matches a
        // band wins. For example, channel 6 gives the 2.4 GHz tab, 48 the lower 5 GHz tab and 120
        // the upper one. Channels such as 20 or 170 match no range and leave selectedTab
        // unchanged.
        for (WlanInformation wlanInfo : wlanInfoList) {
            for (BssidInformation bssid : wlanInfo.getBssidList()) {
                if (!bssid.isConnected()) {
                    continue;
                }
                // A channel text that is not a number is skipped.
                Long channel;
                try {
                    channel = Long.parseLong(bssid.getChannel());
                } catch (NumberFormatException e) {
                    continue;
                }
                // The lower bound is open, so zero and negative parsed values also count as the
                // 2.4 GHz band.
                if (channel <= 14) {
                    setSelectedTab(TAB_WLAN_2GH);
                } else if (channel >= 36 && channel <= 64) {
                    setSelectedTab(TAB_WLAN_5GH);
                } else if (channel >= 100 && channel <= 165) {
                    setSelectedTab(TAB_WLAN_5GH2);
                }
            }
        }

        // With the default empty tab and no matching channel, no case applies and the tab pane
        // keeps its current selection.
        switch (selectedTab) {
            case TAB_WLAN_2GH:
                tabPane.getSelectionModel().select(tabWlan2gh);
                break;
            case TAB_WLAN_5GH:
                tabPane.getSelectionModel().select(tabWlan5gh);
                break;
            case TAB_WLAN_5GH2:
                tabPane.getSelectionModel().select(tabWlan5gh2);
                break;
            default:
        }
    }

    /**
     * Kept so that dispose can remove the same instance that initialize added. It stays null until
     * initialize runs.
     */
    private TypedEventDispatcher.EventListener<?> preferenceListener = null;

    @Override
    public void dispose() {
        // If initialize never ran there is nothing to remove, so dispose does nothing.
        if (preferenceListener != null) {
            TypedEventDispatcher.getInstance().removeListener(
                    preferenceListener, 
                    "preference.language.changed",
                    "preference.ServerName",
                    "preference.CgiPath");
        }
    }

    @FXML
    public void initialize() {
        // Registers only once per controller, so a repeated initialize does not add a second
        // listener.
        if (preferenceListener == null) {
            preferenceListener = new InternalPreferenceEventListener();
            TypedEventDispatcher.getInstance().addListener(
                    preferenceListener, 
                    "preference.language.changed",
                    "preference.ServerName",
                    "preference.CgiPath");
        }

        refreshLabels();
    }

    private void refreshLabels() {
        labelTitle.setText(StringResource.getString("dialog.measurement.wlan.info.label.title"));
        tabWlan2gh.setText(StringResource.getString("dialog.measurement.wlan.info.label.2gh"));
        tabWlan5gh.setText(StringResource.getString("dialog.measurement.wlan.info.label.5gh.low"));
        tabWlan5gh2.setText(StringResource.getString("dialog.measurement.wlan.info.label.5gh.up"));
        buttonOk.setText(StringResource.getString("dialog.button.close"));
        // Only the child controller of the currently selected tab refreshes its help texts. The
        // call expects a selected tab with a non-null id.
        switch(tabPane.getSelectionModel().getSelectedItem().getId()) {
            case TAB_WLAN_2GH:
                wlan2ghController.updateHelpTexts();
                break;
            case TAB_WLAN_5GH:
                wlan5ghController.updateHelpTexts();
                break;
            case TAB_WLAN_5GH2:
                wlan5gh2Controller.updateHelpTexts();
                break;
            default:
        }
    }

    @FXML
    public void onButtonHelp() {
        // Help is forwarded to the child controller that owns the visible tab.
        switch (tabPane.getSelectionModel().getSelectedItem().getId()) {
            case TAB_WLAN_2GH:
                wlan2ghController.showHelpText();
                break;
            case TAB_WLAN_5GH:
                wlan5ghController.showHelpText();
                break;
            case TAB_WLAN_5GH2:
                wlan5gh2Controller.showHelpText();
                break;
            default:
        }
    }

    @FXML
    public void onButtonOk() {
        // Fires the shared dialog with show false to close it. This also resets the static
        // selectedTab to null.
        TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false, null, null));
    }

    /**
     * Eventlistener for preferences (language/Server/CGI).
     */
    private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {
        @SuppressWarnings("incomplete-switch")
        @Override
        public void handleEvent(TypedEventDispatcher.Event<Object> event) {
            if (event == null || event.getName() == null || event.getName().isEmpty()) {
                return;
            }

            // All three subscribed names arrive here, but only the language change has a case.
            // Server name and CGI path events pass through with no effect.
            switch (event.getName()) {
                case "preference.language.changed":
                    // Relabeling runs inside AccessController.doPrivileged with the access-control
                    // context of this code.
                    AccessController.doPrivileged(new PrivilegedAction<Void>() {
                        @Override
                        public Void run() {
                            refreshLabels();
                            return null;
                        }
                    });
            }
        }
    }

    public static class ShowDialog extends AbstractDialog<NetworkInformationTask> {

        /**
         * Set directly by getShowDialogTrigger and reported through isShowDialog.
         */
        protected boolean showRequested;
        private final String path = "ui/layout/CombinedMeasurementWlanInfo.fxml";
        public ShowDialog() {
        }

        @Override
        public boolean isShowDialog() {
            return this.showRequested;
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
            // Returns true unconditionally.
            return true;
        }

        private NetworkInformationTask networkInfo = null;

        @Override
        public void setData(NetworkInformationTask data) {
            networkInfo = data;
        }
        @Override
        public NetworkInformationTask getData() {
            return networkInfo;
        }

        @Override
        public double[] getSize() {
            // Returns a new two-value array each time, holding 1010 and 550.
            return new double[] { 1010, 550 };
        }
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
            ShowDialog other = (ShowDialog) obj;
            if (path == null) {
                if (other.path != null)
                    return false;
            } else if (!path.equals(other.path))
                return false;
            return true;
        }
    }
}
