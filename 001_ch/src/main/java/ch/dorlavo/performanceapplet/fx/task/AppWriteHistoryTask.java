/*
 * Saves one finished test result through the repository on a worker thread. It holds the
 * repository's monitor while saving and returns the repository's answer, or false without saving
 * when no repository was given.
 */
package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.test.TestDetails;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.TestRepository;

public class AppWriteHistoryTask extends Task<Boolean> {

	private static final Logger LOGGER = LogManager.getLogger(AppWriteHistoryTask.class.getName());

	private final TestRepository dao;
	private final TestDetails result;

	public AppWriteHistoryTask(TestRepository dao, TestDetails result) {
		this.dao = dao;
		this.result = result;
	}    

	@Override
	protected Boolean call() throws Exception {
		if (this.dao == null) {
			this.LOGGER.warn("Cannot perform the AppWriteHistoryTask - no DAO specified!");
			return false;
		}
		synchronized(this.dao) {
			return this.dao.saveTest(this.result);
		}
	}
}
