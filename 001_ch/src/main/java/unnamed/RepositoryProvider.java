/*
 * Lazily creates one shared repository, backed by the JDBC store over the database's data source,
 * on first request.
 */
package unnamed;

public class RepositoryProvider {

    private static TestRepository instance = null;

    private RepositoryProvider() {
    }

    public static TestRepository getRepository() throws DataException {
        if (instance == null) {
            instance = new JdbcPerformanceStore(Database.getDataSource());
        }
        return instance;
    }
}
