/*
 * Checks that the menu's network-info and WLAN-info dialogs show the analysis that was announced
 * last. The test fires its own analysis through the event dispatcher. It then opens each dialog
 * through its hyperlink, compares the shown content with that analysis and closes the dialog
 * again. Each time it waits until no dialog is open, so the next lookup cannot hit a dialog that
 * is still closing.
 */
package ch.dorlavo.performanceapplet.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.ui.CombinedMeasurementWlanInfoController;
import ch.dorlavo.performanceapplet.fx.ui.MeasurementNetInfoController;
import ch.dorlavo.performanceapplet.fx.ui.dialog.SimpleDialog;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;
import javafx.scene.Parent;
import javafx.scene.chart.LineChart;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;

/** The menu's network info and WLAN info dialogs show the last network analysis. */
class InfoDialogsTest {

    /**
     * start runs only once per JVM and later calls return at once, so this class shares the window
     * with the other test classes.
     */
    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.start();
    }

    @Test
    void networkAndWlanInfoShowTheLastAnalysis() throws Exception {
        // the analysis as SpeedTestController.reportConnection runs and announces it
        NetworkInformationTask analysis = new NetworkInformationTask(0L, 0L, "Other", "server1.perf.example");
        // The analysis must be fired before the hyperlinks, so the dialogs have something to show.
        TypedEventDispatcher.getInstance().fireEvent("2140", analysis);

        ProgramFixture.fire("#hyperlinkNetInfo");
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(MeasurementNetInfoController.ShowMeasurementInfoPopupDialog.class).isPresent(), 10);
        TextArea text = ProgramFixture.lookup("#networkInformation");
        // The text area must hold exactly the analysis's toString output, so any extra formatting
        // by the dialog fails here.
        assertEquals(analysis.toString(), text.getText());
        ProgramFixture.fire("#buttonClose");
        ProgramFixture.waitFor(() -> SimpleDialog.getOpenDialogs().isEmpty(), 10);

        ProgramFixture.fire("#hyperlinkWlanInfo");
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(CombinedMeasurementWlanInfoController.ShowDialog.class).isPresent(), 10);
        TabPane tabs = ProgramFixture.lookup("#tabPane");
        // Exactly three band tabs are expected, in this order and with these ids.
        assertEquals(List.of("tabWlan2gh", "tabWlan5gh", "tabWlan5gh2"), tabs.getTabs().stream().map(Tab::getId).collect(Collectors.toList()));
        // Each BSSID of each WLAN entry should become one chart series, so the two sums must
        // match. For example, entries with 3 and 1 BSSIDs need 4 series across the tab charts.
        int networks = analysis.getInterfaceInformation().getWlanInfo().stream().mapToInt(w -> w.getBssidList().size()).sum();
        // The chart data is read on the FX thread because the charts belong to the live scene
        // graph.
        int drawn = ProgramFixture.onFx(() -> tabs.getTabs().stream()
                .mapToInt(tab -> ((LineChart<?, ?>) ((Parent) tab.getContent()).lookup("#lineChart")).getData().size()).sum());
        assertEquals(networks, drawn);
        // Every band tab must carry a non-empty title.
        assertTrue(tabs.getTabs().stream().allMatch(tab -> !tab.getText().isEmpty()));
        // closing must not open a stand-alone band dialog
        ProgramFixture.fire("#buttonOk");
        // An empty open-dialog list shows that OK closed the WLAN dialog without another dialog
        // taking its place.
        ProgramFixture.waitFor(() -> SimpleDialog.getOpenDialogs().isEmpty(), 10);
    }
}
