/*
 * Stores two tests of its own series straight through the fixture's store and opens the local
 * results dialog from the menu. It checks the top two table rows cell by cell: newest first, with
 * formatted rates and round-trip times. It then shows the help panel and closes the dialog. The
 * finally block deletes the series' rows from the SQLite file in the temporary home, so these
 * results do not stay behind for other tests that share the database.
 */
package ch.dorlavo.performanceapplet.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ch.dorlavo.performanceapplet.fx.test.TestDetails;
import ch.dorlavo.performanceapplet.fx.ui.LocalResultsController;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;

/** The menu's local results list the stored tests newest first, as the results panel showed them. */
class LocalResultsTest {

    /**
     * A series id used to find and delete only this test's rows; the first column shows it as
     * series/test, e.g. 9001/2.
     */
    private static final long SERIES = 9001;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.start();
    }

    @Test
    void storedTestsAreListedNewestFirstWithHelp() throws Exception {
        // a day ahead, so these two are the newest rows whatever else is stored
        long older = System.currentTimeMillis() + 86_400_000L;
        // One minute later, so the second test sorts above the first.
        long newer = older + 60_000L;
        // 95_000_000 bit/s is expected to render as "95.0 Mbit/s" and an RTT of 15 as "15 ms".
        ProgramFixture.store.saveTest(test(older, 1, 95_000_000L, 12_300_000L, 15));
        // a sub-millisecond RTT is stored as 0 ms (SpeedTestController truncates ns to ms) and shows "n/a"
        ProgramFixture.store.saveTest(test(newer, 2, 48_000_000L, 9_500_000L, 0));
        try {
            ProgramFixture.fire("#hyperlinkLocalResults");
            ProgramFixture.waitFor(() -> ProgramFixture.openDialog(LocalResultsController.ShowDialog.class).isPresent(), 10);
            TableView<TestDetails> table = ProgramFixture.lookup("#tableResults");
            // The table fills asynchronously. Other stored tests may be listed too, but the future
            // timestamps keep them below these two.
            ProgramFixture.waitFor(() -> table.getItems().size() >= 2, 10);

            // Same pattern and system zone as the date column shows; with minutes only, the
            // seconds of the timestamps do not matter.
            DateTimeFormatter date = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());
            Map<Integer, List<String>> rows = ProgramFixture.onFx(() -> {
                // Layout first, because the table builds and fills cells only for laid-out rows,
                // and the lookup below would otherwise find none.
                table.layout();
                Map<Integer, String[]> cells = new TreeMap<>();
                // Cells are read as nodes rather than through the items, so the check covers the
                // text the cells actually render; empty cells and rows below the top two are
                // skipped.
                for (Node node : table.lookupAll(".table-cell")) {
                    TableCell<?, ?> cell = (TableCell<?, ?>) node;
                    int row = cell.getIndex();
                    if (row < 2 && !cell.isEmpty()) {
                        // Each cell's text goes into its row's array at its column's index, so a
                        // row reads in display order; the array has room for five columns.
                        cells.computeIfAbsent(row, r -> new String[5])[table.getColumns().indexOf(cell.getTableColumn())] = cell.getText();
                    }
                }
                Map<Integer, List<String>> result = new TreeMap<>();
                // The TreeMap keeps rows sorted by index, so row 0 is the top, newest row.
                cells.forEach((row, texts) -> result.put(row, Arrays.asList(texts)));
                return result;
            });
            assertEquals(List.of(SERIES + "/2", date.format(Instant.ofEpochMilli(newer)), "48.0 Mbit/s", "9.5 Mbit/s", "n/a"), rows.get(0));
            assertEquals(List.of(SERIES + "/1", date.format(Instant.ofEpochMilli(older)), "95.0 Mbit/s", "12.3 Mbit/s", "15 ms"), rows.get(1));

            ScrollPane help = ProgramFixture.lookup("#helpBox");
            assertFalse(help.isVisible());
            // The help button has no id; it is taken as the first child of the parent that holds
            // the OK button.
            Button helpButton = (Button) ProgramFixture.lookup("#buttonOk").getParent().getChildrenUnmodifiable().get(0);
            ProgramFixture.onFx(() -> { helpButton.fire(); return null; });
            // fire runs synchronously on the FX thread, so visibility can be checked at once
            // without polling.
            assertTrue(help.isVisible());
            ProgramFixture.fire("#buttonOk");
            ProgramFixture.waitFor(() -> ProgramFixture.openDialog(LocalResultsController.ShowDialog.class).isEmpty(), 10);
        } finally {
            // The program's database file under the temporary user.home that ProgramFixture.start
            // sets.
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.home") + "/.dorlavo/performance/performance.db");
                    Statement sql = db.createStatement()) {
                // Details are deleted first, while their parent rows still exist for the subquery
                // to match.
                sql.executeUpdate("DELETE FROM result_details WHERE id IN (SELECT id FROM results WHERE s_id = " + SERIES + ")");
                sql.executeUpdate("DELETE FROM results WHERE s_id = " + SERIES);
            }
        }
    }

    /**
     * Builds a test holding only the keys the table shows. rttMillis is already in milliseconds,
     * and 0 should render as "n/a".
     */
    private static TestDetails test(long timestamp, long testId, long down, long up, long rttMillis) {
        TestDetails test = new TestDetails(testId);
        test.putLong(TestDetails.testTimestampKey, timestamp);
        test.putLong(TestDetails.testSeriesIdKey, SERIES);
        test.putLong(TestDetails.testTestIdKey, testId);
        test.putLong(TestDetails.downloadAverageKey, down);
        test.putLong(TestDetails.uploadAverageKey, up);
        test.putLong(TestDetails.rttAverageKey, rttMillis);
        return test;
    }
}
