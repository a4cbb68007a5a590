/*
 * Loads the stored test history from the repository on a worker thread. It first waits until
 * AppState reports the application ready, checking every 500 ms. It then reads while holding the
 * repository object's monitor, the same lock the other repository tasks take, so the read cannot
 * interleave with a write.
 */
package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.test.TestDetails;

import java.util.List;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.TestRepository;

public class AppReadHistoryTask extends Task<List<TestDetails>> {

	private static final Logger LOGGER = LogManager.getLogger(AppReadHistoryTask.class.getName());

	private final TestRepository dao;

	public AppReadHistoryTask(TestRepository dao) {
		this.dao = dao;
	}

	protected List<TestDetails> readHistory() throws Exception {
		if (this.dao == null) {
			this.LOGGER.warn("Cannot perform the AppReadHistoryTask - no DAO specified!");
			return null;
		}
		while (! AppState.getAppReady()) {
			Thread.sleep(500);
		}
		synchronized (this.dao) {
			return this.dao.listTests(false);
		}
	}

	@Override
	protected List<TestDetails> call() throws Exception {
		return readHistory();
	}
}
