/*
 * Starts the program through the shared ProgramFixture and checks three results of startup: the
 * main stage is showing, a performance.db file exists under .dorlavo/performance in the user's
 * home directory, and the version label has been filled in.
 */
package ch.dorlavo.performanceapplet.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import javafx.scene.control.Label;

class StartTest {

    @Test
    void windowOpensAndStartupReadsEverything() throws Exception {
        ProgramFixture.start();
        assertTrue(ProgramFixture.stage.isShowing());
        assertTrue(Files.exists(Path.of(System.getProperty("user.home"), ".dorlavo/performance/performance.db")));
        Label version = ProgramFixture.lookup("#labelVersion");
        // This is an exact match, so the expected text must change whenever the program's version
        // string or the part after '#' changes.
        assertEquals("1.5.0 #0e4c200", version.getText());
        assertNotNull(ProgramFixture.lookup("#labelStartSimpleMeasurement"));
    }
}
