/*
 * Drives a new user's first start from end to end. ProgramFixture.start brings the program up on
 * an empty database. Each step fires a button and then polls with waitFor, because dialogs open
 * and close on the FX thread. The test expects the location-recording dialog first, then the
 * settings dialog on its server tab. It checks that accepting both leaves the server name, the
 * location flag and a user id in the stored settings.
 */
package ch.dorlavo.performanceapplet.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import ch.dorlavo.performanceapplet.fx.model.json.HSIServer;
import ch.dorlavo.performanceapplet.fx.ui.CombinedSettingsDialogController;
import ch.dorlavo.performanceapplet.fx.ui.LocationRecordingDialogController;
import ch.dorlavo.performanceapplet.fx.ui.dialog.SimpleDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;

/**
 * The first start of a new user (own JVM, empty database, pom.xml execution "firststart").
 */
@Tag("firststart")
class FirstStartTest {

    @Test
    void autostartAsksForLocationRecordingThenForTheServer() throws Exception {
        // On a first start, start does not wait for open dialogs to close, so the location dialog
        // may already be showing when it returns.
        ProgramFixture.start();
        // The dialog is matched by the trigger class held in its user data. OK accepts recording,
        // which is why settings.location must end up true.
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(LocationRecordingDialogController.ShowDialog.class).isPresent(), 60);
        ProgramFixture.fire("#buttonOk");

        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(CombinedSettingsDialogController.ShowDialog.class).isPresent(), 10);
        TabPane tabs = ProgramFixture.lookup("#tabPane");
        assertEquals("tabServer", tabs.getSelectionModel().getSelectedItem().getId());
        ComboBox<HSIServer> servers = ProgramFixture.lookup("#cbServer");
        // The server combo box fills asynchronously. Without this wait getValue can still be null
        // and the hostname check would throw.
        ProgramFixture.waitFor(() -> servers.getValue() != null, 30);
        assertEquals("server1.perf.example", servers.getValue().getHostname());
        ProgramFixture.fire("#buttonOk");

        ProgramFixture.waitFor(() -> SimpleDialog.getOpenDialogs().isEmpty(), 10);
        // Each stored value is polled rather than read once, because the store may be updated
        // after the dialogs are gone.
        ProgramFixture.waitFor(() -> "server1.perf.example".equals(ProgramFixture.setting("ServerName")), 10);
        ProgramFixture.waitFor(() -> Boolean.TRUE.equals(ProgramFixture.setting("settings.location")), 10);
        // Only the presence of the generated user id is checked, not its value.
        assertNotNull(ProgramFixture.setting("UserId"));
    }
}
