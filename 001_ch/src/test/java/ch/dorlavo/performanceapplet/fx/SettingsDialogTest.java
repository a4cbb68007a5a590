/*
 * Works the combined settings dialog as a user does and checks what reaches the stored settings.
 * Each test opens the dialog through open and changes controls inside one onFx block, then applies
 * or cancels. It waits in closed until the dialog is gone and then polls the store. Each finally
 * block puts back the seeded state (server1 by automatic selection, duration 5, streams down 4,
 * autostart and location off), because other test classes share this window and database.
 */
package ch.dorlavo.performanceapplet.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.json.HSIServer;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.ui.CombinedSettingsDialogController;
import ch.dorlavo.performanceapplet.fx.ui.CombinedSettingsServerController;
import ch.dorlavo.performanceapplet.fx.ui.LocationRecordingDialogController;
import ch.dorlavo.performanceapplet.fx.ui.NewSeriesConfirmationDialogController;
import ch.dorlavo.performanceapplet.fx.ui.dialog.SimpleDialog;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;

/** The settings dialog as a user works it, against the stand-in. */
class SettingsDialogTest {

    /**
     * Settings dialogs are recognised by this trigger class in their user data.
     */
    private static final Class<?> SETTINGS = CombinedSettingsDialogController.ShowDialog.class;

    /**
     * Set by open and used by node and fire; it refers to the dialog from the most recent open.
     */
    private SimpleDialog dialog;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.start();
    }

    @Test
    void chosenServerAndMeasurementSettingsAreStoredAndShownAgainCancelDiscards() throws Exception {
        try {
            open();
            // All control changes and the OK click run as one FX task, so nothing else on the FX
            // thread runs between them.
            onFx(() -> {
                fire("#toggleAutoselectOff");
                ComboBox<HSIServer> servers = node("#cbServer");
                // The server is chosen by its name from the loaded list; the stored host and port
                // show which entry was taken.
                servers.getItems().stream().filter(s -> s.getName().equals("Localhost Berlin")).forEach(servers::setValue);
                this.<ComboBox<Integer>>node("#comboBoxStreamsDown").setValue(8);
                this.<ComboBox<Integer>>node("#comboBoxDuration").setValue(10);
                fire("#buttonOk");
            });
            closed();
            // The five settings are polled together because they may reach the store at different
            // moments.
            ProgramFixture.waitFor(() -> "server2.perf.example".equals(setting("ServerName")) && Long.valueOf(80).equals(setting("ServerPort"))
                    && Long.valueOf(8).equals(setting("settings.down")) && Long.valueOf(10).equals(setting("settings.duration"))
                    && Boolean.FALSE.equals(setting("settings.automatic.server")), 10);

            open();
            assertEquals("Localhost Berlin", this.<ComboBox<HSIServer>>node("#cbServer").getValue().getName());
            assertEquals(8, this.<ComboBox<Integer>>node("#comboBoxStreamsDown").getValue());
            // Cancel after changing the duration to 20 must leave the stored value at 10.
            onFx(() -> {
                this.<ComboBox<Integer>>node("#comboBoxDuration").setValue(20);
                fire("#buttonCancel");
            });
            closed();
            // Both the program's preference cache and the database are checked, so neither may
            // hold the cancelled 20.
            assertEquals(10L, (Long) Preferences.getPreference("settings.duration"));
            assertEquals(10L, setting("settings.duration"));
        } finally {
            // Restores automatic selection, 4 streams down and 5 s; automatic selection must then
            // pick server1 again.
            open();
            onFx(() -> {
                fire("#toggleAutoselectOn");
                this.<ComboBox<Integer>>node("#comboBoxStreamsDown").setValue(4);
                this.<ComboBox<Integer>>node("#comboBoxDuration").setValue(5);
                fire("#buttonOk");
            });
            closed();
            ProgramFixture.waitFor(() -> "server1.perf.example".equals(setting("ServerName")) && Long.valueOf(5).equals(setting("settings.duration")), 10);
        }
    }

    @Test
    void automaticSelectionGoesByProviderNameThenAsThenTheDefaultsFile() throws Exception {
        // The client is "localhost" in AS64500; server1 is listed under both, server2 under neither.
        String list = Files.readString(ProgramFixture.dataDir.resolve("serverlist.json"));
        // Replacing the "localhost" name list removes server1's match by provider name.
        String noName = list.replace("[\"localhost\"]", "[\"none\"]");
        try {
            // With example-isp renamed to localhost, a name match picks server2, although server1
            // still matches AS64500, so a name match comes before an AS match.
            assertEquals("server2.perf.example", autoSelect(noName.replace("[\"example-isp\"]", "[\"localhost\"]")));
            // No name matches; server1's AS is moved away and AS64501 becomes AS64500, so server2
            // wins by AS.
            assertEquals("server2.perf.example", autoSelect(noName.replace("AS64500", "AS1").replace("AS64501", "AS64500")));
            // Neither a name nor an AS matches, so the defaults file decides, and it names
            // server1.
            assertEquals("server1.perf.example", autoSelect(noName.replace("AS64500", "AS1")));
        } finally {
            // Serving the unchanged list again restores both the file and the stored server1
            // choice for the other tests.
            assertEquals("server1.perf.example", autoSelect(list));
        }
    }

    @Test
    void newSeriesAfterConfirmationStartsAtTestZeroAlsoWhenOpenedFromTheLocationDialog() throws Exception {
        // Current counters are kept for the finally block; the expected new series is series + 1.
        long series = Preferences.getPreference("SeriesId");
        long test = Preferences.getPreference("TestId");
        try {
            // A non-zero test id makes the reset to 0 visible.
            onFx(() -> Preferences.setPreference("TestId", 3L));
            // as on a first start: the location dialog's "decline" opens the settings while it fades out
            open(() -> {
                // Shows the location dialog and closes it in the same FX task; open then waits for
                // the settings dialog that this close brings up.
                TypedEventDispatcher.getInstance().fireEvent(LocationRecordingDialogController.getShowDialogTrigger(true, true));
                ((ButtonBase) ProgramFixture.openDialog(LocationRecordingDialogController.ShowDialog.class).get().lookup("#buttonClose")).fire();
            });
            onFx(() -> {
                // The fourth tab holds the series controls that buttonIncrease belongs to.
                this.<TabPane>node("#tabPane").getSelectionModel().select(3);
                fire("#buttonIncrease");
            });
            ProgramFixture.waitFor(() -> ProgramFixture.openDialog(NewSeriesConfirmationDialogController.ShowNewSeriesConfirmationDialog.class).isPresent(), 10);
            SimpleDialog confirmation = ProgramFixture.openDialog(NewSeriesConfirmationDialogController.ShowNewSeriesConfirmationDialog.class).get();
            // Yes runs synchronously on the FX thread, so the label can be checked at once. For
            // example, series 41 must show as 42 with test 0.
            onFx(() -> ((ButtonBase) confirmation.lookup("#buttonYes")).fire());
            assertEquals(StringResource.getString("dialog.newSeries.label.current.format", series + 1, 0L),
                    this.<Label>node("#labelSeriesCurrentValue").getText());
            ProgramFixture.waitFor(() -> Long.valueOf(series + 1).equals(setting("SeriesId")) && Long.valueOf(0).equals(setting("TestId")), 10);
        } finally {
            onFx(() -> {
                // Cancel and the restored counters run in one FX task; commit makes the restored
                // ids reach the store, which is then polled for the old series.
                fire("#buttonCancel");
                Preferences.setPreference("SeriesId", series);
                Preferences.setPreference("TestId", test);
                Preferences.commit();
            });
            closed();
            ProgramFixture.waitFor(() -> Long.valueOf(series).equals(setting("SeriesId")), 10);
        }
    }

    @Test
    void defaultSettingsResetToTheDefaultsFile() throws Exception {
        try {
            open();
            // No OK follows, so the defaults button must apply the defaults and close the dialog
            // by itself.
            onFx(() -> fire("#buttonDefaultSettings"));
            closed();
            // measurement.duration.default=10, streams 4/2, multi 10:60, autostart 1 in settings-defaults.properties
            ProgramFixture.waitFor(() -> Long.valueOf(10).equals(setting("settings.duration")) && Long.valueOf(4).equals(setting("settings.down"))
                    && Long.valueOf(2).equals(setting("settings.up")) && "10:60".equals(setting("settings.multi.value"))
                    && Long.valueOf(1).equals(setting("settings.autostart")) && Boolean.TRUE.equals(setting("settings.location")), 10);
        } finally {
            // Restores duration 5 and turns off autostart and location, which the defaults had
            // turned on.
            open();
            onFx(() -> {
                this.<ComboBox<Integer>>node("#comboBoxDuration").setValue(5);
                fire("#toggleAutostartOff");
                fire("#toggleLocationOff");
                fire("#buttonOk");
            });
            closed();
            ProgramFixture.waitFor(() -> Long.valueOf(5).equals(setting("settings.duration")) && Long.valueOf(0).equals(setting("settings.autostart"))
                    && Boolean.FALSE.equals(setting("settings.location")), 10);
        }
    }

    /** Serves this server list, opens the dialog on a fresh start's empty list cache, selects automatically and applies. */
    private String autoSelect(String serverList) throws Exception {
        // Writes the list that will be served, then clears the controller's static cached list
        // through reflection, so the dialog fetches the new file instead of reusing an earlier
        // list.
        Files.writeString(ProgramFixture.dataDir.resolve("serverlist.json"), serverList);
        var cache = CombinedSettingsServerController.class.getDeclaredField("serverList");
        cache.setAccessible(true);
        cache.set(null, null);
        open();
        onFx(() -> {
            // Fired only when not yet selected, since firing a toggle button inverts its state.
            if (!this.<ToggleButton>node("#toggleAutoselectOn").isSelected()) {
                fire("#toggleAutoselectOn");
            }
            fire("#buttonOk");
        });
        closed();
        // Read from the preference cache right after the close, not from the store.
        return Preferences.getPreference("ServerName");
    }

    /** Opens the dialog with the settings button and waits until the server list and the connection types are shown. */
    private void open() throws Exception {
        // The main window's settings button, found outside any dialog.
        ButtonBase settings = ProgramFixture.lookup("#settingsButton");
        open(settings::fire);
    }

    /**
     * how runs on the FX thread. The dialog counts as ready once gpAll exists and is enabled and
     * the connection types are loaded, which may take up to 20 s.
     */
    private void open(Runnable how) throws Exception {
        onFx(how);
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(SETTINGS).isPresent(), 10);
        dialog = ProgramFixture.openDialog(SETTINGS).get();
        ProgramFixture.waitFor(() -> node("#gpAll") != null && !node("#gpAll").isDisabled()
                && !this.<ComboBox<?>>node("#comboBoxConnType").getItems().isEmpty(), 20);
    }

    private void closed() throws Exception {
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(SETTINGS).isEmpty(), 10);
    }

    @SuppressWarnings("unchecked")
    private <T extends Node> T node(String id) {
        // on the FX thread: the dialog's scene graph is still being built while the test waits
        try {
            // Looks only inside dialog, so a node with the same id in the main window or another
            // dialog is never returned; a failure becomes IllegalStateException.
            return ProgramFixture.onFx(() -> (T) dialog.lookup(id));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void fire(String id) {
        // Safe to call inside an onFx block, because ProgramFixture.onFx runs the call directly
        // when it is already on the FX thread.
        this.<ButtonBase>node(id).fire();
    }

    /**
     * Returns null when the setting is missing or cannot be read, so polling conditions simply
     * stay false.
     */
    private static Object setting(String name) {
        try {
            return ProgramFixture.store.getSetting(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adapts a Runnable to ProgramFixture.onFx, which waits up to 30 s and rethrows any failure
     * from the action.
     */
    private static void onFx(Runnable action) throws Exception {
        ProgramFixture.onFx(() -> {
            action.run();
            return null;
        });
    }
}
