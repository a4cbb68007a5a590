/*
 * Exercises the main window of the shared running program: the preloader's own progress window,
 * switching the language, and the about and license pages shown inside the window. Every UI change
 * runs on the FX thread through onFx. Effects that appear later, such as new texts, page loads and
 * stored settings, are polled with waitFor. The tests restore English and the plain main view,
 * because the other test classes in this JVM use the same window.
 */
package ch.dorlavo.performanceapplet.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.application.Preloader.StateChangeNotification;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

class MainWindowTest {

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.start();
    }

    @Test
    void preloaderShowsItsProgressWindowUntilTheProgramStarts() throws Exception {
        // A separate preloader on its own new stage, apart from the program's window.
        AppletPreloader preloader = new AppletPreloader();
        Stage stage = ProgramFixture.onFx(() -> {
            Stage window = new Stage();
            preloader.start(window);
            return window;
        });
        assertTrue(stage.isShowing());
        // The progress bar is found by its CSS style class, so the preloader's scene must contain
        // a control of that class.
        assertNotNull(stage.getScene().getRoot().lookup(".progress-bar"));
        assertTrue(stage.getScene().getRoot().lookup(".progress-bar") instanceof ProgressBar);

        ProgramFixture.onFx(() -> {
            // BEFORE_START is the notification that comes just before the application's start
            // runs; the preloader must hide its stage then.
            preloader.handleStateChangeNotification(new StateChangeNotification(StateChangeNotification.Type.BEFORE_START));
            return null;
        });
        assertFalse(stage.isShowing());
    }

    @Test
    void languageSwitchRetextsTheWindowAndIsStored() throws Exception {
        Label start = ProgramFixture.lookup("#labelStartSimpleMeasurement");
        ComboBox<Locale> languages = ProgramFixture.lookup("#cbLanguage");
        // The German bundle is loaded directly, so the expected texts come from the same resource
        // the window uses.
        ResourceBundle german = ResourceBundle.getBundle("ch.dorlavo.performanceapplet.fx.res.strings", Locale.GERMAN);
        try {
            ProgramFixture.onFx(() -> {
                // Selecting the locale is the only trigger; the new texts and the stored Language
                // setting must follow from it.
                languages.getSelectionModel().select(Locale.GERMAN);
                return null;
            });
            ProgramFixture.waitFor(() -> german.getString("default.button.start.simple").equals(start.getText()), 10);
            Hyperlink license = ProgramFixture.lookup("#hyperlinkLicense");
            assertEquals(german.getString("menu.basic.hyperlink.license"), license.getText());
            ProgramFixture.waitFor(() -> "de".equals(ProgramFixture.setting("Language")), 10);
        } finally {
            // English is restored even if an assertion fails, since the other tests expect English
            // texts and the English about page.
            ProgramFixture.onFx(() -> {
                languages.getSelectionModel().select(Locale.ENGLISH);
                return null;
            });
            ProgramFixture.waitFor(() -> "en".equals(ProgramFixture.setting("Language")), 10);
        }
    }

    @Test
    void aboutAndLicenseOpenInsideTheWindowAndCloseAgain() throws Exception {
        // Each page is closed before the next link fires, so the web view lookup cannot find the
        // previous page.
        for (String link : new String[] { "#hyperlinkAboutSpeedtest", "#hyperlinkLicense" }) {
            ProgramFixture.fire(link);
            // While the scene changes, the view may be missing or the lookup may fail;
            // lookupQuietly turns that into null and the wait goes on.
            ProgramFixture.waitFor(() -> {
                WebView view = lookupQuietly("#webView");
                return view != null && view.getEngine().getLocation() != null
                        && view.getEngine().getLocation().endsWith(link.contains("License") ? "license.html" : "about_speedtest_en.html");
            }, 10);
            Button close = ProgramFixture.lookup("#buttonClose");
            // Firing a disabled button does nothing, so the close button is polled until it is
            // enabled; otherwise the view would stay open.
            ProgramFixture.waitFor(() -> !close.isDisabled(), 10);
            ProgramFixture.fire("#buttonClose");
            ProgramFixture.waitFor(() -> lookupQuietly("#webView") == null, 10);
        }
        // After both rounds no web view may remain, and the start label must be reachable again.
        assertNull(ProgramFixture.lookup("#webView"));
        assertNotNull(ProgramFixture.lookup("#labelStartSimpleMeasurement"));
    }


    /**
     * Like ProgramFixture.lookup, but any exception becomes null, so it can be used inside polling
     * conditions.
     */
    private static <T extends javafx.scene.Node> T lookupQuietly(String selector) {
        try {
            return ProgramFixture.lookup(selector);
        } catch (Exception e) {
            return null;
        }
    }
}
