package ch.dorlavo.performanceapplet.fx.host;

import static ch.dorlavo.performanceapplet.fx.ProgramFixture.onFx;
import static ch.dorlavo.performanceapplet.fx.ProgramFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.test.TestDetails;
import ch.dorlavo.performanceapplet.fx.ui.dialog.SimpleDialog;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.control.ButtonBase;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;
import stub.StubServer;

/**
 * The applet mode through the example host page. Tagged "applet": it runs in a JVM of its own
 * (001_ch/pom.xml), since the environment is static and the other tests share a desktop program.
 */
@Tag("applet")
class AppletHostTest {

    /** The host keeps the page (its WebEngine) alive. */
    private static AppletHost host;

    @Test
    void pageKeepsPreferencesSettingsAndHistory() throws Exception {
        Path temp = Files.createTempDirectory("speedtest-applet");
        System.setProperty("user.home", temp.toString());
        new StubServer(Path.of("../stubs/data"), temp.resolve("stub")).start();
        Platform.startup(() -> { });

        // what the page kept from an earlier visit
        CompletableFuture<Object> earlier = new CompletableFuture<>();
        onFx(() -> {
            WebEngine engine = new WebEngine();
            engine.getLoadWorker().stateProperty().addListener((o, old, state) -> {
                if (state == Worker.State.SUCCEEDED) {
                    earlier.complete(engine.executeScript("localStorage.setItem('settings', '{\"duration\":5}');"
                            + "localStorage.setItem('preferences', '{\"UserId\":4711,\"TestId\":7}');"
                            + "localStorage.setItem('history', '[{\"data\":{\"testTimestamp\":1,\"testSeriesId\":1,\"testTestId\":7}}]');"));
                }
            });
            engine.load(AppletHost.class.getResource("applet-host.html").toExternalForm());
            return null;
        });
        earlier.get(30, TimeUnit.SECONDS);

        Stage stage = onFx(() -> {
            Stage primary = new Stage();
            host = new AppletHost();
            host.start(primary);
            return primary;
        });
        // autostart is on: the page's javascriptReady closes the wait dialog and a measurement runs;
        // the new test joins the history the program read from the page at its start
        waitFor(() -> AppState.getWebContext() != null && history().size() == 2, 120);
        assertEquals(5L, (Long) Preferences.getPreference("settings.duration"));
        TestDetails finished = history().get(0);
        assertEquals(8L, finished.getLong("testTestId"));
        assertEquals(4711L, finished.getLong("userId"));
        assertTrue(SimpleDialog.getOpenDialogs().isEmpty());

        onFx(() -> { ((ButtonBase) stage.getScene().getRoot().lookup("#settingsButton")).fire(); return null; });
        waitFor(() -> !SimpleDialog.getOpenDialogs().isEmpty(), 10);
        onFx(() -> {
            ((ButtonBase) stage.getScene().getRoot().lookup("#toggleAutostartOff")).fire();
            ((ButtonBase) stage.getScene().getRoot().lookup("#buttonOk")).fire();
            return null;
        });
        assertEquals(0L, NetworkInfo.parseCookieSettings(pageItem("settings")).getAutostart());
    }

    private static String pageItem(String key) throws Exception {
        return (String) onFx(() -> AppState.getWebContext().eval("localStorage.getItem('" + key + "')"));
    }

    private static List<TestDetails> history() {
        try {
            return NetworkInfo.parseTestDetails(pageItem("history"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
