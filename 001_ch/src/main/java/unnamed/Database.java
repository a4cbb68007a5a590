/*
 * Sets up the application's SQLite database through a single static pooled data source. configure
 * checks the user's home, makes the data directory below it, points the data source at the
 * database file there and then runs the table creation scripts. getDataSource and getConnection
 * call init lazily when no data source exists yet, so callers may skip explicit setup.
 */
package unnamed;

import ch.dorlavo.performanceapplet.fx.db.jdbc.definition.SqlScripts;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sqlite.SQLiteConfig;
import org.sqlite.javax.SQLiteConnectionPoolDataSource;

public class Database {

    private static final Logger LOGGER = LogManager.getLogger(Database.class
            .getName());

    /**
     * This stays null until configure runs; getDataSource and getConnection check it before
     * initialising.
     */
    private static SQLiteConnectionPoolDataSource dataSource = null;

    private Database() {}

    public static void init() throws DataException {
        configure(null);
    }

    public static void configure(Properties props) throws DataException {
        String userHome = System.getProperty("user.home");
        if (userHome == null || userHome.isEmpty()) {
            throw new DataException("Could not determine the current user's home!");
        }

        SQLiteConfig config = new SQLiteConfig();
        // Assigned before createSchema runs, because createSchema fetches its connection through
        // getConnection, which would otherwise call init again and recurse.
        dataSource = new SQLiteConnectionPoolDataSource(config);
        
        // ensure there is data directory
        final File dbPath = new File(userHome + AppConstants.APP_DIR);
        if (!dbPath.isDirectory()) {
            dbPath.mkdirs();
        }

        // With user.home "/home/u" this gives
        // "jdbc:sqlite:/home/u/.dorlavo/performance/performance.db".
        final String url = String.format(Locale.ENGLISH, AppConstants.JDBC_URL_FORMAT, userHome);
        LOGGER.debug(String.format(Locale.ENGLISH, "JDBC-URL is: %s", url));
        dataSource.setUrl(url);
        dataSource.setDatabaseName(AppConstants.DATABASE_NAME);

        // SQL failures while creating tables are wrapped, so callers see only DataException.
        try {
            createSchema();
        } catch (SQLException e) {
            throw new DataException(e);
        }
    }

    public static DataSource getDataSource() throws DataException {
        if (dataSource == null) {
            init();
        }
        return dataSource;
    }

    public static Connection getConnection() throws DataException, SQLException {
        if (dataSource == null) {
            init();
        }
        return dataSource.getConnection();
    }

    private static void createSchema() throws DataException, SQLException {
        // The three tables are created in order on one statement, and try-with-resources closes
        // the statement and connection even if a script fails.
        try (Connection conn = getConnection();
                Statement stmt = conn.createStatement();) {
            //create tables
            stmt.executeUpdate(SqlScripts.PreferencesTable.CREATE_SQL);
            stmt.executeUpdate(SqlScripts.ResultsTable.CREATE_SQL);
            stmt.executeUpdate(SqlScripts.ResultDetailsTable.CREATE_SQL);
        }

    }

}
