/*
 * Starts the program and checks that the window opens at 1100 by 700. It then resizes the window
 * to 1200 by 750 on the FX thread and posts a close request. Finally it polls the store until the
 * new width appears, after which the stored height must be 750.
 */
package ch.dorlavo.performanceapplet.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.ClassOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import javafx.application.Platform;
import javafx.stage.WindowEvent;

/**
 * Closes the program, so it runs last (junit-platform.properties, {@link ClassOrderer.OrderAnnotation}).
 */
@Order(Integer.MAX_VALUE)
class WindowSizeTest {

    @Test
    void windowSizeIsRestoredAtStartAndStoredOnClose() throws Exception {
        ProgramFixture.start();
        assertEquals(1100.0, ProgramFixture.stage.getWidth());
        assertEquals(700.0, ProgramFixture.stage.getHeight());

        // The stage is changed on the FX thread through onFx, and the null return fits its
        // value-returning form.
        ProgramFixture.onFx(() -> {
            ProgramFixture.stage.setWidth(1200);
            ProgramFixture.stage.setHeight(750);
            return null;
        });
        // the program ends the toolkit while the event is dispatched
        Platform.runLater(() -> ProgramFixture.stage.fireEvent(
                new WindowEvent(ProgramFixture.stage, WindowEvent.WINDOW_CLOSE_REQUEST)));

        // The close is handled after the event is posted, so the test polls until the width shows
        // the setting has been written, then asserts the height once.
        ProgramFixture.waitFor(() -> Double.valueOf(1200.0).equals(ProgramFixture.setting("window.width")), 10);
        assertEquals(750.0, ProgramFixture.store.<Double>getSetting("window.height"));
    }
}
