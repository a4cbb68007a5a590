/*
 * Runs UpdateTask twice on the test thread and reads its Object[] result, whose first slot is the
 * update flag and whose second is a Manifest. The first run has the fixture's manifest version
 * raised to 1.6.0 and the second has it back at 1.5.0. The newer manifest is then passed through
 * TypedEventDispatcher to open the version dialog, whose label is checked before the dialog is
 * cancelled. Last, DownloadTask runs with os.name set to macOS, and the file it writes is compared
 * with the fixture's macOS installer.
 */
package ch.dorlavo.performanceapplet.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.json.Manifest;
import ch.dorlavo.performanceapplet.fx.task.DownloadTask;
import ch.dorlavo.performanceapplet.fx.task.UpdateTask;
import ch.dorlavo.performanceapplet.fx.ui.VersionDialogController;
import javafx.scene.control.Label;

/** A newer manifest on the server offers the update, whose installer is downloaded. */
class UpdateTest {

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.start();
    }

    @Test
    void newerManifestOffersTheUpdateAndItsInstallerDownloads(@TempDir Path dir) throws Exception {
        Object[] newer;
        try {
            ProgramFixture.setManifestVersion("1.6.0");
            newer = check();
        } finally {
            // This is restored in finally so that a failed check cannot leave 1.6.0 in place for
            // the second check or for other tests that share the running program.
            ProgramFixture.setManifestVersion("1.5.0");
        }
        assertEquals(Boolean.TRUE, newer[0]);
        // At 1.5.0 the manifest matches the running version, so no update is offered.
        assertEquals(Boolean.FALSE, check()[0]);

        TypedEventDispatcher.getInstance().fireEvent(VersionDialogController.getShowDialogTrigger(true, (Manifest) newer[1]));
        // The event only requests the dialog, so the test polls until the dialog is listed as open
        // before it reads the label.
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(VersionDialogController.ShowDialog.class).isPresent(), 10);
        Label version = ProgramFixture.lookup("#labelVersionNew");
        assertTrue(version.getText().contains("1.6.0"), version.getText());
        ProgramFixture.fire("#buttonCancel");
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(VersionDialogController.ShowDialog.class).isEmpty(), 10);

        // DownloadTask picks the installer by os.name (Linux has none): as on macOS
        String osName = System.getProperty("os.name");
        DownloadTask download = new DownloadTask(dir.resolve("Setup.dmg").toString());
        System.setProperty("os.name", "Mac OS X");
        try {
            // run() executes on the test thread, so the forced os.name is in effect for the whole
            // download and get() can return the result without waiting on another thread.
            download.run();
        } finally {
            System.setProperty("os.name", osName);
        }
        assertEquals(Boolean.TRUE, download.get());
        assertEquals(Files.readString(ProgramFixture.dataDir.resolve("download/macos/Setup.dmg")), Files.readString(dir.resolve("Setup.dmg")));
    }

    /**
     * Each call builds a fresh UpdateTask, so it sees whatever manifest version is set at that
     * moment.
     */
    private static Object[] check() throws Exception {
        UpdateTask task = new UpdateTask();
        task.run();
        return task.get();
    }
}
