/*
 * Points user.home at a temp directory, calls Database.configure(null), and checks that the
 * performance database file appears under that home. A setting is then overwritten, and settings
 * are read back with their types. Next a test is saved, listed and deleted, and result_details is
 * queried over plain JDBC to see that the delete removed the test's detail rows as well. user.home
 * is restored in finally for the other tests in the JVM.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.dorlavo.performanceapplet.fx.test.TestDetails;

class JdbcPerformanceStoreTest {

    @Test
    void settingsAndTestsAreStoredInTheUsersDatabase(@TempDir Path home) throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // This must come after user.home is set, since the test expects the database file
            // under that directory.
            Database.configure(null);
            JdbcPerformanceStore store = new JdbcPerformanceStore(Database.getDataSource());
            assertTrue(Files.exists(home.resolve(".dorlavo/performance/performance.db")));

            assertTrue(store.putSetting("ServerName", "server1.perf.example"));
            assertTrue(store.putSetting("ServerPort", 80L));
            // Writing an existing key still returns true, and the later value replaces the earlier
            // one.
            assertTrue(store.putSetting("ServerName", "server2.perf.example"));
            assertEquals("server2.perf.example", store.<String>getSetting("ServerName"));
            // The value comes back as a Long, the same type it was stored as.
            assertEquals(Long.valueOf(80), store.<Long>getSetting("ServerPort"));

            TestDetails test = new TestDetails(5);
            test.putLong(TestDetails.testTimestampKey, 1700000000000L);
            test.putLong(TestDetails.testSeriesIdKey, 1L);
            test.putLong(TestDetails.testTestIdKey, 5L);
            test.putLong(TestDetails.downloadAverageKey, 95000L);
            test.putLong(TestDetails.rttAverageKey, 1200L);
            assertTrue(store.saveTest(test));

            List<TestDetails> tests = store.listTests(false);
            assertEquals(1, tests.size());
            assertEquals(95000L, tests.get(0).getLong(TestDetails.downloadAverageKey));
            assertEquals(5L, tests.get(0).getLong(TestDetails.testTestIdKey));

            assertTrue(store.deleteTest(test));
            assertTrue(store.listTests(false).isEmpty());
            // result_details is read directly to confirm that deleteTest also cleared the detail
            // rows.
            try (Connection conn = Database.getDataSource().getConnection();
                 ResultSet details = conn.createStatement().executeQuery("SELECT COUNT(*) FROM result_details")) {
                assertEquals(0, details.getInt(1));
            }
        } finally {
            System.setProperty("user.home", userHome);
        }
    }
}
