package ch.dorlavo.performanceapplet.fx.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ch.dorlavo.performanceapplet.fx.ProgramFixture;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.ui.ConfirmCancelDialogController;
import ch.dorlavo.performanceapplet.fx.ui.MeasurementInfoPopupDialogController;
import ch.dorlavo.performanceapplet.fx.ui.MeasurementSatellitPopupController;
import ch.dorlavo.performanceapplet.fx.ui.NoInternetDialogController;
import ch.dorlavo.performanceapplet.fx.ui.dialog.SimpleDialog;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import javafx.scene.control.Label;

/**
 * Speed tests started as a user starts them, against the stand-in.
 */
class MeasurementTest {

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.start();
    }

    /** Clicks a start option of the gauge and waits until the run has ended. */
    private static void run(String startLabel, int seconds) throws Exception {
        ProgramFixture.click(ProgramFixture.lookup(startLabel));
        ProgramFixture.waitFor(SpeedTestController::isRunning, 10);
        ProgramFixture.waitFor(() -> !SpeedTestController.isRunning(), seconds);
    }

    private static int storedTests() {
        try {
            return ProgramFixture.store.listTests(false).size();
        } catch (Exception e) {
            return -1;
        }
    }

    private static String lastUploadedResult() throws Exception {
        try (Stream<Path> files = Files.list(ProgramFixture.workDir.resolve("results"))) {
            return Files.readString(files.max(Comparator.comparing(Path::getFileName)).get());
        }
    }

    private static String text(String selector) throws Exception {
        return ProgramFixture.onFx(() -> ((Label) ProgramFixture.lookup(selector)).getText());
    }

    @Test
    void singleRunOverTlsIsShownUploadedAndStored() throws Exception {
        int stored = ProgramFixture.store.listTests(false).size();
        Preferences.setPreference("settings.https", true);
        try {
            run("#labelStartSimpleMeasurement", 90);
        } finally {
            Preferences.setPreference("settings.https", false);
        }

        ProgramFixture.waitFor(() -> storedTests() == stored + 1, 10);
        assertTrue(ProgramFixture.store.listTests(false).stream().allMatch(t -> t.getLong("downloadAverage") > 0));
        String xml = lastUploadedResult();
        assertTrue(xml.contains("<Testport>8443</Testport>"), xml);
        assertTrue(xml.matches("(?s).*<Download>.*<Avg>[1-9][0-9]*</Avg>.*"), xml);
        assertFalse(text("#labelDownResult").isEmpty());
        assertFalse(text("#labelRttResult").isEmpty());
        assertFalse(text("#labelTraceHopResult").isEmpty());
    }

    @Test
    void multiRunRepeatsWithACountdownAndStoresEachTest() throws Exception {
        int stored = storedTests();
        String countdown = Pattern.quote(StringResource.getString("measurement.init.wait", 3, 5, "\u0001", "\u0001"))
                .replace("\u0001", "\\E\\d+\\Q");
        Preferences.setPreference("settings.multi.value", "1:5");
        ProgramFixture.click(ProgramFixture.lookup("#labelStartMultiMeasurement"));
        ProgramFixture.waitFor(SpeedTestController::isRunning, 10);
        ProgramFixture.waitFor(() -> SpeedTestController.getCurrentLoop() == 3, 150);
        ProgramFixture.waitFor(() -> {
            try {
                return text("#labelMsg").matches(countdown);
            } catch (Exception e) {
                return false;
            }
        }, 10);
        // each result is written on a thread of its own, so the second may land just after the countdown shows
        ProgramFixture.waitFor(() -> storedTests() == stored + 2, 10);

        SpeedTestController.setStopRequested(true);
        ProgramFixture.waitFor(() -> !SpeedTestController.isRunning(), 30);
        assertEquals(stored + 2, storedTests());
    }

    @Test
    void stopAsksForConfirmationAndCancelsTheRun() throws Exception {
        ProgramFixture.click(ProgramFixture.lookup("#labelStartSimpleMeasurement"));
        ProgramFixture.waitFor(() -> SpeedTestController.isRunning(), 10);
        ProgramFixture.fire("#buttonStop");
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(ConfirmCancelDialogController.ShowConfirmCanceleDialog.class).isPresent(), 10);
        assertTrue(SpeedTestController.isRunning());
        ProgramFixture.fire("#buttonOk");

        ProgramFixture.waitFor(() -> !SpeedTestController.isRunning(), 60);
        assertEquals(StringResource.getString("measurement.canceled"), text("#labelMsg"));
    }

    @Test
    void unreachableServerShowsTheNoInternetDialogWithTheReason() throws Exception {
        Long port = Preferences.getPreference("ServerPort");
        Preferences.setPreference("ServerPort", 9L);
        try {
            ProgramFixture.click(ProgramFixture.lookup("#labelStartSimpleMeasurement"));
            ProgramFixture.waitFor(() -> ProgramFixture.openDialog(NoInternetDialogController.NoInternetDialog.class).isPresent(), 30);
            assertTrue(text("#labelExplain").contains("server1.perf.example"));
            ProgramFixture.fire("#buttonOk");
            ProgramFixture.waitFor(() -> SimpleDialog.getOpenDialogs().isEmpty(), 10);
            ProgramFixture.waitFor(() -> !SpeedTestController.isRunning(), 10);
            // nothing was measured, so no success is reported
            assertNotEquals(StringResource.getString("measurement.success"), text("#labelMsg"));
        } finally {
            Preferences.setPreference("ServerPort", port);
        }
    }

    @Test
    void satelliteAnalysisOffersThePopupsAndLocationIsSentWithTheResult() throws Exception {
        Preferences.setPreference("ConnectionType", "Satellite");
        Preferences.setPreference("settings.location", true);
        try {
            ProgramFixture.click(ProgramFixture.lookup("#labelStartSimpleMeasurement"));
            ProgramFixture.waitFor(() -> ProgramFixture.openDialog(MeasurementSatellitPopupController.ShowMeasurementSatellitPopupDialog.class).isPresent(), 90);
            ProgramFixture.waitFor(() -> !SpeedTestController.isRunning(), 90);
        } finally {
            Preferences.setPreference("settings.location", false);
        }
        assertTrue(lastUploadedResult().contains("<BrowserGeoLocationData><![CDATA[{\"latitude\":47."), lastUploadedResult());
        assertEquals(47, Preferences.<Double>getPreference("GeoLatitude").intValue());

        ProgramFixture.fire("#buttonAttention");
        ProgramFixture.waitFor(() -> ProgramFixture.openDialog(MeasurementInfoPopupDialogController.ShowMeasurementInfoPopupDialog.class).isPresent(), 10);
        // the message sits in a scroll pane, whose content joins the scene only with the pane's skin
        ProgramFixture.waitFor(() -> {
            try {
                return ProgramFixture.lookup("#labelMessageContent") != null;
            } catch (Exception e) {
                return false;
            }
        }, 10);
        assertTrue(text("#labelMessageContent").length() > 0);
        ProgramFixture.fire("#buttonOk");
        ProgramFixture.fire("#buttonDecline");
        ProgramFixture.waitFor(() -> SimpleDialog.getOpenDialogs().isEmpty(), 10);
        assertEquals("Other", Preferences.getPreference("ConnectionType"));
    }
}
