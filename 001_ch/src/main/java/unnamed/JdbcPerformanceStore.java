package unnamed;

import ch.dorlavo.performanceapplet.fx.test.TestDetails;
import ch.dorlavo.performanceapplet.fx.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JdbcPerformanceStore implements TestRepository {

    private static final Logger LOGGER = LogManager.getLogger(Database.class.getName());

    /**
     * These single-letter codes are stored in the type column of both the preferences and
     * result_details tables.
     */
    private final static String TYPE_BOOLEAN = "b";
    private final static String TYPE_LONG = "l";
    private final static String TYPE_DOUBLE = "d";
    private final static String TYPE_STRING = "s";

    private final DataSource dataSource;
    private Map<String, String> preferenceTypes = null;

    /**
     * The DataSource is checked once here, so the other methods use it without a null check. Each
     * call opens its own connection and closes it when done.
     */
    public JdbcPerformanceStore(final DataSource dataSource) throws DataException {

        if (dataSource == null) {
            throw new DataException("No DataSource available!");
        } else {
            this.dataSource = dataSource;
        }
    }

    /**
     * @param name of the setting
     * @param <T>  setting type
     * @return the setting
     * @throws DataException database exception
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getSetting(String name) throws DataException {

        // A missing name returns null without any database call, the same result as a name that is
        // not found.
        if (name == null || name.isEmpty()) {
            LOGGER.debug("Cannot fetch preference without a name!");
            return null;
        }

        LOGGER.trace("Get preference: " + name);
        // The leading wildcard makes this a suffix match. If several stored names end with the
        // given name, only the first row the database returns is used, and the query has no ORDER
        // BY, so which row that is can vary. A '%' or '_' inside the name also acts as a LIKE
        // wildcard.
        final String sql = format("SELECT %s, %s FROM %s WHERE %s LIKE ?",
                "type", "pref",
                "preferences",
                "name"
        );

        try (final Connection conn = dataSource.getConnection()) {
            try (final PreparedStatement stmt = conn.prepareStatement(sql)) {

                // matches every preference name ending with the given name
                stmt.setString(1, "%" + name);
                final ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    return readPreference(rs);
                }

                rs.close();
            }
        } catch (final SQLException e) {
            throw new DataException(e);
        }

        return null;
    }

    /**
     * Reads name and (converted) value from the given ResultSet
     *
     * @param rs ResultSet
     * @param <T> Template Type
     * @return the converted value
     * @throws SQLException database error
     */
    @SuppressWarnings("unchecked")
    private <T> T readPreference(final ResultSet rs) throws SQLException {
        // Columns are read by position, type first and value second, matching the SELECT in
        // getSetting. The ResultSet is closed here, so the caller must not read it again.
        final String type = rs.getString(1);
        final String pref = rs.getString(2);
        rs.close();

        LOGGER.trace("Get preference: result=" + pref);
        // A missing or empty type, like an unknown one, yields the raw string.
        if (type == null || type.isEmpty() || type.equalsIgnoreCase(TYPE_STRING)) {
            return (T) pref;
        } else if (type.equalsIgnoreCase(TYPE_BOOLEAN)) {
            // parseBoolean gives true only for "true", ignoring case. Any other text becomes
            // false.
            return pref == null || pref.isEmpty() ? null : (T) Boolean.valueOf(Boolean.parseBoolean(pref));
        } else if (type.equalsIgnoreCase(TYPE_LONG)) {
            // Text that is not a number throws NumberFormatException, which escapes without being
            // wrapped in DataException. The unchecked cast means a wrong T fails only at the
            // caller's assignment.
            return pref == null || pref.isEmpty() ? null : (T) Long.valueOf(Long.parseLong(pref));
        } else if (type.equalsIgnoreCase(TYPE_DOUBLE)) {
            return pref == null || pref.isEmpty() ? null : (T) Double.valueOf(Double.parseDouble(pref));
        } else {
            return (T) pref;
        }
    }

    /**
     * Writes the preference to the database
     *
     * @param name name of the setting
     * @param pref value of the setting
     * @param <T>  object type
     * @return <code>true</code> if the preference was written without a database error
     */

    @Override
    public <T> boolean putSetting(String name, T pref) throws DataException {

        // Check if a name for the preference was provided
        if (name == null || name.isEmpty()) {
            LOGGER.debug("Cannot set preference without a name!");
            return false;
        } else if (pref == null) {
            LOGGER.debug("Cannot set preference with no content: " + name + ">> " + null);
            return false;
        }

        LOGGER.trace("Set preference: " + name + " >> " + pref.toString());
        final String sqlSelect = format("SELECT %s, %s FROM %s WHERE %s LIKE ?",
                "type", "pref",
                "preferences",
                "name"
        );

        final String sqlInsert = format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)",
                "preferences",
                "name", "type", "pref"
        );

        final String sqlUpdate = format("UPDATE %s SET %s=? WHERE %s=?",
                "preferences",
                "pref", "name"
        );

        Pair<String, String> typeValuePair = toTypeValuePair(name, pref);

        try (final Connection conn = dataSource.getConnection()) {
            try (final PreparedStatement stmtSelect = conn.prepareStatement(sqlSelect)) {
                try (final PreparedStatement stmtInsert = conn.prepareStatement(sqlInsert)) {
                    try (final PreparedStatement stmtUpdate = conn.prepareStatement(sqlUpdate)) {

                        // prepare queries to be ready to go
                        stmtInsert.setString(1, name);
                        stmtInsert.setString(2, typeValuePair.getFirst());
                        stmtInsert.setString(3, typeValuePair.getSecond());

                        stmtUpdate.setString(1, typeValuePair.getSecond());
                        stmtUpdate.setString(2, name);

                        // The type lookup uses the same suffix match as getSetting, while the
                        // update statement matches the name exactly.
                        stmtSelect.setString(1, "%" + name);
                        try (final ResultSet rsSelect = stmtSelect.executeQuery()) {
                            // Get the database value type
                            String rsType = null;
                            if (rsSelect.next()) {
                                rsType = rsSelect.getString(1);
                            }
                            // insert or update the preference
                            storePreference(stmtInsert, stmtUpdate, name, typeValuePair, rsType);
                        }
                        // True means no SQLException and no type mismatch occurred. It does not
                        // depend on how many rows the update or insert changed.
                        return true;
                    }
                }
            }
        } catch (final SQLException e) {
            throw new DataException(e);
        }

    }

    /**
     * Converts the value into a string and the appropriate type (defined by <code>TYPE_*</code>)
     *
     * @param name name of the setting
     * @param pref value of the setting
     * @param <T>  object type
     * @return a pair of (type, value)
     */
    @SuppressWarnings("unchecked")
    private <T> Pair<String, String> toTypeValuePair(String name, T pref) {

        // Several Java types share one stored code, so reading a value back does not restore its
        // original class. For example, putSetting("x", 5) stores ("l", "5") and getSetting("x")
        // returns Long 5. Float 1.5f is stored as "d" and comes back as a Double. IpVersion values
        // are stored by name() and come back as a String.
        if (pref instanceof Boolean) {
            return Pair.of(TYPE_BOOLEAN, Boolean.toString((boolean) pref));
        } else if (pref instanceof String) {
            return Pair.of(TYPE_STRING, "" + (String) pref);
        } else if (pref instanceof Long) {
            return Pair.of(TYPE_LONG, Long.toString((long) pref));
        } else if (pref instanceof Integer) {
            return Pair.of(TYPE_LONG, Integer.toString((int) pref));
        } else if (pref instanceof Short) {
            return Pair.of(TYPE_LONG, Short.toString((short) pref));
        } else if (pref instanceof Double) {
            return Pair.of(TYPE_DOUBLE, Double.toString((double) pref));
        } else if (pref instanceof Float) {
            return Pair.of(TYPE_DOUBLE, Float.toString((float) pref));
        } else if (pref instanceof IpVersion) {
            return Pair.of(TYPE_STRING, "" + ((IpVersion) pref).name());
        } else {
            LOGGER.info("Can't determine the the preferences type: " + name + " >> " + pref + " -- using #toString().");
            // The empty type code is read back by readPreference as a plain String.
            return Pair.of("", pref.toString());
        }
    }

    /**
     * A null databaseType means no row matched the lookup, or the matched row's type column is SQL
     * NULL; both cases insert. An existing type must equal the new one, ignoring case. For
     * example, a stored "l" cannot be overwritten with a String value, which would need "s".
     */
    private boolean storePreference(PreparedStatement stmtInsert, PreparedStatement stmtUpdate, String name, Pair<String, String> typeValuePair, final String databaseType) throws DataException, SQLException {
        if (databaseType != null) {
            // the value already is in the database - so let's check if the object types are the same
            if (!databaseType.equalsIgnoreCase(typeValuePair.getFirst())) {
                throw new DataException(
                        String.format(
                                Locale.ENGLISH, "Can't update preference '%s'! Their types does not match: db='%s' ./. new='%s'",
                                name, databaseType, typeValuePair.getFirst()
                        )
                );
            }

            return updatePreference(stmtUpdate, name, typeValuePair);
        }

        return insertPreference(stmtInsert, name, typeValuePair);
    }

    private boolean updatePreference(PreparedStatement stmtUpdate, String name, Pair<String, String> typeValuePair) throws SQLException {
        stmtUpdate.setString(1, typeValuePair.getSecond());
        stmtUpdate.setString(2, name);

        // True only when at least one row with exactly this name was changed.
        return stmtUpdate.executeUpdate() > 0;
    }

    private boolean insertPreference(PreparedStatement stmtInsert, String name, Pair<String, String> typeValuePair) throws SQLException {
        stmtInsert.setString(1, name);
        stmtInsert.setString(2, typeValuePair.getFirst());
        stmtInsert.setString(3, typeValuePair.getSecond());

        return stmtInsert.executeUpdate() > 0;

    }

    /**
     * @param includeDetails a flag to express if all detail data should also be fetched
     * @return a unordered list of the stored test resutls
     * @throws DataException database exception
     */
    @Override
    public List<TestDetails> listTests(final boolean includeDetails) throws DataException {
        LOGGER.trace("Get all Results from the database.");
        final String sqlResults = format("SELECT * FROM %s",
                "results"
        );

        final String sqlDetails = format("SELECT %s, %s, %s FROM %s WHERE id=?",
                "name", "type", "value",
                "result_details",
                "id"
        );

        // prepare result list for this run
        final List<TestDetails> results = new ArrayList<>();

        try (final Connection conn = dataSource.getConnection()) {
            try (final PreparedStatement stmtResults = conn.prepareStatement(sqlResults)) {
                try (final PreparedStatement stmtDetails = conn.prepareStatement(sqlDetails)) {

                    final ResultSet rsResults = stmtResults.executeQuery();

                    // scan through the result set & return no data if there were no rows found
                    int columnCount = rsResults.getMetaData().getColumnCount();
                    // The column count describes the query's columns, not its rows. An empty table
                    // passes this check, the loop below runs zero times, and an empty list is
                    // still returned.
                    if (columnCount < 1) {
                        rsResults.close();
                        LOGGER.debug("No results where found. Returning an empty list.");
                        return results;
                    }

                    while (rsResults.next()) {
                        final TestDetails result = readResult(rsResults);

                        // Load the all the other desired datasets
                        if (!includeDetails) {
                            results.add(result);
                            continue;
                        }

                        // Fetch the result details
                        long resultId = result.getLong("id");
                        stmtDetails.setLong(1, resultId);

                        ResultSet rsDetails = stmtDetails.executeQuery();

                        // scan through the result set
                        columnCount = rsDetails.getMetaData().getColumnCount();
                        if (columnCount > 0) {
                            readResultDetails(rsDetails, result);
                        } else {
                            LOGGER.debug(format("No Result Details where found for Result ID %d", resultId));
                        }

                        // close the open ResultSet & add result to list.
                        rsDetails.close();
                        results.add(result);
                        continue;
                    }

                    rsResults.close();
                    return results;
                }
            }
        } catch (final SQLException e) {
            throw new DataException(e);
        }
    }

    /**
     * Reads all test result values from the scanned ResultSet
     *
     * @param rsResults ResultSet
     * @return TestDetails with all base data.
     * @throws SQLException database error
     */
    private TestDetails readResult(final ResultSet rsResults) throws SQLException {
        final TestDetails result = new TestDetails();

        // Common minimum index
        long resultId = rsResults.getLong("id");
        result.putLong("id", resultId);
        result.putLong("testTimestamp", rsResults.getLong("date"));
        result.putLong("testSeriesId", rsResults.getLong("s_id"));
        result.putLong("testTestId", rsResults.getLong("m_id"));
        result.putLong("downloadMaximum", rsResults.getLong("d_max"));
        result.putLong("downloadAverage", rsResults.getLong("d_avg"));
        result.putLong("uploadMaximum", rsResults.getLong("u_max"));
        result.putLong("uploadAverage", rsResults.getLong("u_avg"));
        result.putLong("rttMinimum", rsResults.getLong("rtt_min"));
        result.putLong("rttAverage", rsResults.getLong("rtt_avg"));

        return result;
    }

    /**
     * Reads all values from the result detail table. The table column <code>name</code>
     * contains the name of the value, the column <code>type</code> is used to parse the
     * value back into the correct <code>{class}.class</code>.
     *
     * @param rsDetails ResultSet
     * @param result    TestDetails class
     * @throws SQLException database eror
     */
    private void readResultDetails(final ResultSet rsDetails, final TestDetails result) throws SQLException {
        while (rsDetails.next()) {
            String name = rsDetails.getString(1);
            String type = rsDetails.getString(2);
            String value = rsDetails.getString(3);

            // A null type makes this switch throw NullPointerException. Unknown codes are skipped.
            // The literals must stay equal to the TYPE_* constants. Booleans are kept as 1 or 0 so
            // that formatValue can read them back through getLong.
            switch (type) {
                case "d":
                    // A null or non-numeric value throws an unchecked exception here, which the
                    // caller does not wrap in DataException.
                    result.putDouble(name, Double.valueOf(value));
                    break;
                case "l":
                    result.putLong(name, Long.valueOf(value));
                    break;
                case "b":
                    result.putLong(name, Boolean.parseBoolean(value) ? 1L : 0L);
                    break;
                case "s":
                    result.putString(name, value);
                    break;
            }
        }
    }

    /**
     * Get map with result detail names as keys and the <code>TYPE_{}</code> field as the value;
     *
     * @return map with all <code>TYPE_{}</code> assigned to their result detail names.
     */
    protected Map<String, String> getPreferenceTypes() {
        // The map is built on the first call and the same mutable instance is then returned, so
        // changes a caller makes to it persist. TreeMap sorts keys by String order, so uppercase
        // names come first; for example "ConnectionSpeed" sorts before "appVersion". saveTest
        // writes details in this order. A subclass can override this method to change which
        // details are stored.
        if (preferenceTypes == null) {
            preferenceTypes = new TreeMap<>();

            // add the detail names and their respective types...
            preferenceTypes.put("appVersion", TYPE_STRING);
            preferenceTypes.put("userId", TYPE_LONG);
            preferenceTypes.put("testServerName", TYPE_STRING);
            preferenceTypes.put("testServerPort", TYPE_LONG);
            preferenceTypes.put("testServerIP", TYPE_STRING);
            preferenceTypes.put("testServerCountry", TYPE_STRING);

            preferenceTypes.put("deviceIP", TYPE_STRING);
            preferenceTypes.put("externalIP", TYPE_STRING);

            preferenceTypes.put("downloadDuration", TYPE_LONG);
            preferenceTypes.put("uploadDuration", TYPE_LONG);
            preferenceTypes.put("fctResult", TYPE_LONG);

            preferenceTypes.put("downloadResults", TYPE_STRING);
            preferenceTypes.put("downloadStreamInfo", TYPE_STRING);
            preferenceTypes.put("downloadedBytes", TYPE_LONG);

            preferenceTypes.put("uploadResults", TYPE_STRING);
            preferenceTypes.put("uploadStreamInfo", TYPE_STRING);
            preferenceTypes.put("uploadedBytes", TYPE_LONG);

            preferenceTypes.put("errorDuringTest", TYPE_BOOLEAN);
            preferenceTypes.put("uploadedToServer", TYPE_BOOLEAN);
            preferenceTypes.put("totalBytes", TYPE_LONG);

            preferenceTypes.put("ConnectionVia", TYPE_STRING);
            preferenceTypes.put("ConnectionType", TYPE_STRING);
            preferenceTypes.put("ConnectionSpeed", TYPE_STRING);

            preferenceTypes.put("appVersionCode", TYPE_STRING);
            preferenceTypes.put("java.runtime.version", TYPE_STRING);
            preferenceTypes.put("java.vm.vendor", TYPE_STRING);

            preferenceTypes.put("UserAgent", TYPE_STRING);
            preferenceTypes.put("os.name", TYPE_STRING);
        }

        return preferenceTypes;
    }

    /**
     * Persist the test restul into the database storage.
     *
     * @param result fetched measurement data
     * @return true if it could be added to the database
     * @throws DataException database exception
     */
    @Override
    public boolean saveTest(final TestDetails result) throws DataException {
        if (result == null || result.getData().isEmpty()) {
            LOGGER.debug("Cannot add Result without any content!");
            return false;
        }

        LOGGER.trace("Store a Results to the database: " + result.toString());
        try (final Connection conn = dataSource.getConnection()) {
            try (final PreparedStatement stmtInsertResult = conn.prepareStatement(insertResultSql())) {
                try (final PreparedStatement stmtSelectResult = conn.prepareStatement(selectResultSql())) {
                    try (final PreparedStatement stmtSelectResultMax = conn.prepareStatement(maxIdSql())) {
                        try (final PreparedStatement stmtInsertDetails = conn.prepareStatement(insertDetailSql())) {
                            // The maximum id is taken before the insert so that a later comparison
                            // can show whether the insert added a row with a higher id.
                            long maxResultIdBefore = fetchMaxResultId(stmtSelectResultMax);

                            bindResult(stmtInsertResult, result);

                            // executeUpdate returns the number of inserted rows, so 0 means no
                            // results row was added.
                            if (stmtInsertResult.executeUpdate() == 0) {
                                LOGGER.debug("Result was not inserted sucessfully");
                                return false;
                            }

                            long maxResultIdAfter = fetchMaxResultId(stmtSelectResultMax);
                            bindResultKey(stmtSelectResult, result);

                            // Get the Results assigned ID from the database
                            long resultId = fetchInsertedResultId(stmtSelectResult, maxResultIdBefore, maxResultIdAfter);

                            // There is no result ID ==> the inesrted Results data could not be fetched
                            if (resultId == -1) {
                                // The results row has already been inserted at this point, so
                                // returning here leaves it without any detail rows.
                                return false;
                            }

                            // Now the Details need to be stored too...
                            final Map<String, String> toStore = getPreferenceTypes();
                            if (toStore.size() > 0) {
                                // The id parameter stays bound for every executeUpdate in the
                                // loop, because insertDetail only rebinds parameters 2 to 4.
                                stmtInsertDetails.setLong(1, resultId);

                                for (Map.Entry<String, String> entry : toStore.entrySet()) {
                                    insertDetail(stmtInsertDetails, result, entry, resultId);
                                }
                            }

                            return true;
                        }
                    }
                }
            }
        } catch (final SQLException e) {
            throw new DataException(e);
        }
    }

    /**
     * Get the most recently inserted Results ID
     *
     * @param stmtSelectResultMax PreparedStatement for Result ID detection
     * @return the most recent ID
     * @throws SQLException database exception
     */
    private long fetchMaxResultId(PreparedStatement stmtSelectResultMax) throws SQLException {
        // MAX over an empty table still returns one row holding NULL, which getLong reads as 0. So
        // -1 results only when the query returns no row at all.
        long maxResultId = -1;
        ResultSet rsResultMax = stmtSelectResultMax.executeQuery();

        if (rsResultMax.next()) {
            maxResultId = rsResultMax.getLong(1);
        }
        rsResultMax.close();
        return maxResultId;
    }

    private void bindResult(PreparedStatement stmtInsertResult, TestDetails result) throws SQLException {
        stmtInsertResult.setLong(1, result.getLong("testTimestamp"));
        stmtInsertResult.setLong(2, result.getLong("testSeriesId"));
        stmtInsertResult.setLong(3, result.getLong("testTestId"));
        stmtInsertResult.setLong(4, result.getLong("downloadMaximum"));
        stmtInsertResult.setLong(5, result.getLong("downloadAverage"));
        stmtInsertResult.setLong(6, result.getLong("uploadMaximum"));
        stmtInsertResult.setLong(7, result.getLong("uploadAverage"));
        stmtInsertResult.setLong(8, result.getLong("rttMinimum"));
        stmtInsertResult.setLong(9, result.getLong("rttAverage"));
    }

    private void bindResultKey(PreparedStatement stmtSelectResult, TestDetails result) throws SQLException {
        stmtSelectResult.setLong(1, result.getLong("testTimestamp"));
        stmtSelectResult.setLong(2, result.getLong("testSeriesId"));
        stmtSelectResult.setLong(3, result.getLong("testTestId"));
    }

    /**
     * Determine the id which was assigned to the inserted result set
     *
     * @param stmtSelectResult   PreparedStatement for Result ID detection
     * @param maxResultIdBefore  biggest result id before insert
     * @param maxResultIdAfter   biggest result id after insert
     * @return the most recent ID
     * @throws SQLException database error
     */
    private long fetchInsertedResultId(PreparedStatement stmtSelectResult, long maxResultIdBefore, long maxResultIdAfter) throws SQLException {
        ResultSet rsSelectResult = stmtSelectResult.executeQuery();
        long resultId;
        if (!rsSelectResult.next()) {
            LOGGER.trace("old_max(id)=" + maxResultIdBefore + " ./. new_max(id)=" + maxResultIdAfter);
            LOGGER.debug("Could not fetch the ID from the inserted Result! ==> FIRST ROUND");

            // let's have a second attempt...
            if (maxResultIdAfter <= maxResultIdBefore) {
                LOGGER.debug("Could not fetch the ID from the inserted Result! ==> SECOND ROUND");
                resultId = -1;
            } else{
                resultId = maxResultIdAfter;
            }
        } else {
            resultId = rsSelectResult.getLong(1);
        }

        rsSelectResult.close();
        LOGGER.trace("Inserted Result ID: " + resultId);
        return resultId;
    }

    private String formatValue(TestDetails result, String type, String name) {
        String value;
        switch (type) {
            case TYPE_DOUBLE:
                value = Double.toString(result.getDouble(name));
                break;
            case TYPE_LONG:
                value = Long.toString(result.getLong(name));
                break;
            case TYPE_BOOLEAN:
                // Any nonzero long counts as true. For example, 2 is stored as "true".
                value = result.getLong(name) == 0
                        ? Boolean.FALSE.toString()
                        : Boolean.TRUE.toString();
                break;
            case TYPE_STRING:
                value = result.getString(name);
                break;
            // An unknown type code yields null, so insertDetail writes no row for it.
            default:
                value = null;
                break;
        }

        return value;
    }

    private void insertDetail(PreparedStatement stmtInsertDetails, TestDetails result, Map.Entry<String, String> entry, long resultId) throws SQLException {
        String value;
        String type = entry.getValue();

        stmtInsertDetails.setString(2, entry.getKey());
        stmtInsertDetails.setString(3, type);

        value = formatValue(result, type, entry.getKey());
        LOGGER.debug(String.format(Locale.ENGLISH, "Store Detail: [%d, '%s', '%s', '%s']", resultId, entry.getKey(), type, value));

        // A detail row is written only for a non-null value. For null, parameter 4 is bound but no
        // statement runs.
        if (value != null) {
            stmtInsertDetails.setString(4, value);
            stmtInsertDetails.executeUpdate();
        } else {
            stmtInsertDetails.setNull(4, Types.VARCHAR);
            LOGGER.debug("The value for the Result Detail '" + entry.getKey() + "' (Type '" + type + "') was 'null'!");
        }
    }

    /**
     * Deletes a stored Test and its details.
     * <p>
     * The Result ID is taken from the result, or fetched by 'date', 's_id' and 'm_id'.
     *
     * @param result data fetched from the speed measurement
     * @return <code>true</code> if the result was found and deleted
     * @throws DataException database exception
     */
    @Override
    public boolean deleteTest(final TestDetails result) throws DataException {
        LOGGER.trace("Delete a Result from the database.");
        final String sqlSelectResult = format(
                "SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=?",
                "id", "results", "date", "s_id", "m_id"
        );

        final String sqlDetails = format("DELETE FROM %s WHERE %s=?", "result_details", "id");
        final String sqlResult = format("DELETE FROM %s WHERE %s=?", "results", "id");

        try (final Connection conn = dataSource.getConnection()) {
            try (final PreparedStatement stmtSelectResult = conn.prepareStatement(sqlSelectResult)) {
                try (final PreparedStatement stmtDetails = conn.prepareStatement(sqlDetails);
                     final PreparedStatement stmtResult = conn.prepareStatement(sqlResult)) {
                    long resultId = fetchResultId(stmtSelectResult, result);

                    // Delete the result details first, then the result itself
                    stmtDetails.setLong(1, resultId);
                    stmtDetails.executeUpdate();

                    stmtResult.setLong(1, resultId);
                    if (stmtResult.executeUpdate() > 0) {
                        return true;
                    } else {
                        LOGGER.debug(format("No Result was found for Result ID %d", resultId));
                    }
                }
            }
        } catch (final SQLException e) {
            throw new DataException(e);
        }

        return false;
    }

    /**
     * Get the database id of a result.
     *
     * @param stmtSelectResult PreparedStatement for Result ID detection
     * @param result           data fetched from the speed measurement
     * @return 'id' of the fetched result-row, or -1 if no results were fetched.
     * @throws SQLException database error
     */
    private long fetchResultId(PreparedStatement stmtSelectResult, TestDetails result) throws SQLException {
        // A stored id greater than 0 is used directly. Otherwise the row is looked up by date,
        // s_id and m_id, and -1 remains if nothing matches.
        long resultId = result.getLong("id", -1L);
        // Get the id of the row the data should be fetched
        if (resultId <= 0) {
            stmtSelectResult.setLong(1, result.getLong("testTimestamp"));
            stmtSelectResult.setLong(2, result.getLong("testSeriesId"));
            stmtSelectResult.setLong(3, result.getLong("testTestId"));

            // Execute statemant to fetch the results id by date, test series & test test
            final ResultSet rsSelectResult = stmtSelectResult.executeQuery();

            // scan through the result set
            if (rsSelectResult.next()) {
                LOGGER.debug("The results ID was not part of the object. Trying to fetch by TS, SeriesID and TestID.");
                // Fetch results unique ID - by date, series & test
                resultId = rsSelectResult.getLong(1);
            }

            rsSelectResult.close();
        }

        return resultId;
    }

    /**
     * Create a SQL statement
     *
     * @param format format template
     * @param args   values
     * @return SQL statement
     */
    private static String format(String format, Object... args) {
        // Locale.ENGLISH keeps %d output in ASCII digits whatever the default locale is. Only
        // constant table and column names are formatted in; values go through ? parameters.
        return String.format(Locale.ENGLISH, format, args);
    }

    private static String insertResultSql() {
        // The column order here fixes parameter indices 1 to 9 in bindResult. Both must change
        // together.
        return format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "results",
                "date", "s_id", "m_id",
                "d_max", "d_avg", "u_max", "u_avg",
                "rtt_min", "rtt_avg"
        );
    }

    private static String maxIdSql() {
        return format("SELECT MAX(%s) FROM %s",
                "id", "results"
        );
    }

    private static String selectResultSql() {
        // The parameter order date, s_id, m_id must match bindResultKey and fetchResultId.
        return format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=?",
                "id", "results",
                "date", "s_id", "m_id"
        );
    }

    private static String insertDetailSql() {
        // Index 1, the id, is bound once in saveTest. Indices 2 to 4, name, type and value, are
        // bound per entry in insertDetail.
        return format("INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
                "result_details",
                "id", "name", "type", "value"
        );
    }
}
