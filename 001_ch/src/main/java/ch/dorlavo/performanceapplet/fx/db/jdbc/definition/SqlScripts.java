/*
 * Builds the create, drop and delete statements for three tables and exposes their column names.
 * Each table's CREATE_SQL is made once, when its nested class is initialized, by reading a .sql
 * resource in this class's package through readSqlResource. The text read is then used as a format
 * string whose placeholders are filled with the table name and column names.
 */
package ch.dorlavo.performanceapplet.fx.db.jdbc.definition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Container for SQL table creation scripts and constants for the table and
 * table column names.
 */
public class SqlScripts {

    private SqlScripts() {}

    /**
     * SQL and table definition for the preferences table
     */
    public static final class PreferencesTable {

        private static final String SCRIPT_FILE = "preferences.sql";

        public static final String TABLE = "preferences";
        /**
         * Arguments fill the script's placeholders in order: table name, the four columns, then
         * name again for a later placeholder. A literal percent sign in the script must be written
         * %%, and a missing resource makes class initialization fail.
         */
        public static final String CREATE_SQL = String.format(Locale.ENGLISH, readSqlResource(SCRIPT_FILE), TABLE,
                "id", "name", "type", "pref", "name");
        /**
         * IF EXISTS lets the drop run when the table is absent.
         */
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE;
        /**
         * Has no WHERE clause, so it removes every row but keeps the table.
         */
        public static final String DELETE_SQL = "DELETE FROM " + TABLE;

        private PreferencesTable() {}

        /**
         * Noninstantiable inner class wrapping Preference table fields
         */
        public static class PreferencesColumns {
            /**
             * These names are repeated as literals in the CREATE_SQL arguments above, so a rename
             * must change both places.
             */
            public static final String ID = "id";
            public static final String NAME = "name";
            public static final String TYPE = "type";
            public static final String PREF = "pref";

            private PreferencesColumns() {}
        }
    }

    /**
     * SQL and table definition for the results table
     */
    public static final class ResultsTable {

        private static final String SCRIPT_FILE = "base_results.sql";

        public static final String TABLE = "results";
        /**
         * Eleven arguments: table name, the nine columns from id to rtt_avg, then date again for a
         * later placeholder.
         */
        public static final String CREATE_SQL = String.format(Locale.ENGLISH, readSqlResource(SCRIPT_FILE), TABLE,
                "id", "date", "s_id", "m_id", "d_max", "d_avg", "u_max", "u_avg", "rtt_min", "rtt_avg", "date");
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE;
        public static final String DELETE_SQL = "DELETE FROM " + TABLE;

        private ResultsTable() {}

        /**
         * Noninstantiable inner class wrapping Results table fields
         */
        public static class ResultsColumns {
            public static final String ID = "id";
            public static final String DATE = "date";
            public static final String S_ID = "s_id";
            public static final String M_ID = "m_id";
            public static final String D_MAX = "d_max";
            public static final String D_AVG = "d_avg";
            public static final String U_MAX = "u_max";
            public static final String U_AVG = "u_avg";
            public static final String RTT_MIN = "rtt_min";
            public static final String RTT_AVG = "rtt_avg";

            private ResultsColumns() {}
        }


    }

    /**
     * SQL and table definition for the result details table
     */
    public static final class ResultDetailsTable {

        private static final String SCRIPT_FILE = "result_details.sql";

        public static final String TABLE = "result_details";
        /**
         * Table name, the four columns, then id and name again for later placeholders in the
         * script.
         */
        public static final String CREATE_SQL = String.format(Locale.ENGLISH, readSqlResource(SCRIPT_FILE), TABLE,
                "id", "name", "type", "value", "id", "name");
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE;
        public static final String DELETE_SQL = "DELETE FROM " + TABLE;

        private ResultDetailsTable() {}

        /**
         * Noninstantiable inner class wrapping Result details table fields
         */
        public static class ResultDetailsColumns {
            public static final String ID = "id";
            public static final String NAME = "name";
            public static final String TYPE = "type";
            public static final String VALUE = "value";

            private ResultDetailsColumns() {}
        }


    }

    /**
     * Reads a SQL resource, skipping empty lines and comment lines.
     */
    private static String readSqlResource(String name) {
        String line;
        StringBuilder sb = new StringBuilder();

        // The reader decodes with the platform default charset because InputStreamReader is given
        // none.
        InputStream in = SqlScripts.class.getResourceAsStream(name);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));

        // A read error ends the loop silently, and the text collected so far is still returned.
        try {
            while ((line = br.readLine()) != null) {
                // Only lines that are empty or start with -- in the first column are dropped;
                // whitespace-only lines and indented comment lines are kept.
                if (!line.isEmpty() && !line.startsWith(SqlConstants.COMMENT_PREFIX)) {
                    // Each kept line ends in a space and a newline, so the lines a and b become "a
                    // \nb \n".
                    sb.append(line + " \n");
                }
            }
        } catch (IOException e) {
        }

        try {
            br.close();
        } catch (IOException e) {
        }

        try {
            in.close();
        } catch (IOException e) {
        }

        return sb.toString();
    }
}
