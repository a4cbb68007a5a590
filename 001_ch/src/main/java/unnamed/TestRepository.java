/*
 * Storage contract for typed settings by key and for listing, saving and deleting test records,
 * all failing with DataException.
 */
package unnamed;

import ch.dorlavo.performanceapplet.fx.test.TestDetails;

import java.util.List;

public interface TestRepository {

	<T> T getSetting(String key) throws DataException;

	<T> boolean putSetting(String key, T value) throws DataException;

	List<TestDetails> listTests(boolean withResults) throws DataException;

	boolean saveTest(TestDetails test) throws DataException;

	boolean deleteTest(TestDetails test) throws DataException;
}
