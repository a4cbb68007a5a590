package ch.dorlavo.performanceapplet.fx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import ch.dorlavo.performanceapplet.fx.ui.dialog.SimpleDialog;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import stub.StubServer;
import unnamed.Database;
import unnamed.JdbcPerformanceStore;

/**
 * Test helper: the program as a user starts it, once per test JVM, against the stand-in server,
 * with its database in a temporary home. The user has chosen server1 before; autostart is off; the
 * window was 1100 x 700 when it was closed. With the system property fixture.firstStart the database is
 * empty: the program starts as on a new user's first start.
 */
public final class ProgramFixture {

    /** The stand-in's data files (a copy; tests may change them). */
    public static Path dataDir;
    /** The stand-in's work directory (uploaded results in results/). */
    public static Path workDir;
    public static JdbcPerformanceStore store;
    public static Stage stage;

    private ProgramFixture() {
    }

    public static synchronized void start() throws Exception {
        if (stage != null) {
            return;
        }
        Path temp = Files.createTempDirectory("speedtest-test");
        dataDir = temp.resolve("data");
        try (Stream<Path> files = Files.walk(Path.of("../stubs/data"))) {
            for (Path file : (Iterable<Path>) files.sorted(Comparator.naturalOrder())::iterator) {
                Files.copy(file, dataDir.resolve(Path.of("../stubs/data").relativize(file).toString()));
            }
        }
        setManifestVersion("1.5.0");
        workDir = temp.resolve("stub");
        new StubServer(dataDir, workDir).start();
        System.setProperty("javax.net.ssl.trustStore", workDir.resolve("truststore.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        System.setProperty("user.home", temp.resolve("home").toString());
        Database.configure(null);
        store = new JdbcPerformanceStore(Database.getDataSource());
        boolean firstStart = Boolean.getBoolean("fixture.firstStart");
        if (!firstStart) {
            seed();
        }

        AppState.setEnvironment(AppState.Environment.DESKTOP);
        Platform.startup(() -> { });
        stage = onFx(() -> {
            Stage primary = new Stage();
            new Main().start(primary);
            return primary;
        });
        waitFor(() -> AppState.getAppReadSettings() && AppState.getAppReady() && AppState.getAppReadHistory()
                && (firstStart || SimpleDialog.getOpenDialogs().isEmpty()), 60);
    }

    private static void seed() throws Exception {
        store.putSetting("Provider", "Localhost Zurich");
        store.putSetting("ServerName", "server1.perf.example");
        store.putSetting("ServerPort", 80L);
        store.putSetting("TestPorts", "80,8080");
        store.putSetting("TestPortsHttps", "8443");
        store.putSetting("CgiPath", "speedtest/");
        store.putSetting("ConnectionType", "Other");
        store.putSetting("ConnectionSpeed", "other");
        store.putSetting("ConnectionVia", "Other");
        store.putSetting("Language", "en");
        store.putSetting("settings.autostart", 0L);
        store.putSetting("settings.location", false);
        store.putSetting("settings.duration", 5L);
        store.putSetting("window.width", 1100.0);
        store.putSetting("window.height", 700.0);
    }

    public static void setManifestVersion(String version) throws Exception {
        Path manifest = dataDir.resolve("update/manifest.json");
        Files.writeString(manifest, Files.readString(manifest).replaceFirst("\"version\":\"[^\"]*\"",
                "\"version\":\"" + version + "\""));
    }

    public static <T> T onFx(Callable<T> callable) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return callable.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within " + seconds + " s");
            }
            Thread.sleep(100);
        }
    }

    /** Fires the button (or hyperlink, toggle) with this CSS selector, as a click on it does. */
    public static void fire(String selector) throws Exception {
        javafx.scene.control.ButtonBase button = lookup(selector);
        onFx(() -> {
            button.fire();
            return null;
        });
    }

    /** Clicks the node with the mouse (its onMouseClicked handler). */
    public static void click(Node node) throws Exception {
        onFx(() -> {
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, true, null));
            return null;
        });
    }

    /** The stored setting, null if there is none or it cannot be read. */
    public static Object setting(String name) {
        try {
            return store.getSetting(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The node with this CSS selector (e.g. "#buttonOk"): in the open dialogs, the newest first, else
     * in the window outside any dialog (a closed dialog stays in the scene while it fades out).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T lookup(String selector) throws Exception {
        return onFx(() -> {
            List<SimpleDialog> dialogs = new ArrayList<>(SimpleDialog.getOpenDialogs());
            Collections.reverse(dialogs);
            for (SimpleDialog dialog : dialogs) {
                if (dialog.lookup(selector) != null) {
                    return (T) dialog.lookup(selector);
                }
            }
            for (Node node : stage.getScene().getRoot().lookupAll(selector)) {
                Node parent = node;
                while (parent != null && !(parent instanceof SimpleDialog)) {
                    parent = parent.getParent();
                }
                if (parent == null) {
                    return (T) node;
                }
            }
            return null;
        });
    }

    /** The open dialog shown for the given trigger class, if any. */
    public static Optional<SimpleDialog> openDialog(Class<?> triggerClass) {
        return SimpleDialog.getOpenDialogs().stream().filter(d -> triggerClass.isInstance(d.getUserData())).findFirst();
    }
}
