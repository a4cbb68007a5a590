/*
 * Stores a map of named values in the repository under its monitor, then fires
 * "preference.preferences.write.done" on the FX thread. The event fires even if a write failed,
 * and the returned boolean carries the overall success. Because the values are chained with &&,
 * the first put that returns false stops the writes. For example, if the second of three entries
 * fails, the third is never stored.
 */
package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.util.FxThread;

import java.util.Locale;
import java.util.Map;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.TestRepository;

public class AppSetPreferenceTask extends Task<Boolean> {

	private static final Logger LOGGER = LogManager.getLogger(AppSetPreferenceTask.class.getName());

	private final TestRepository dao;
	private final Map<String, Object> preferences;

	public AppSetPreferenceTask(TestRepository dao, Map<String, Object> preferences) {
		this.dao = dao;
		this.preferences = preferences;
	}

	@Override
	protected Boolean call() throws Exception {
		if (this.dao == null) {
			this.LOGGER.warn("Cannot perform the AppSetPreferenceTask - no DAO specified!");
			return false;
		}
		boolean result = true;
		synchronized(this.dao) {
			for (String name: this.preferences.keySet()) {
				Object pref = this.preferences.get(name);
				this.LOGGER.debug(String.format(Locale.ENGLISH, "Storing preference '%s' - value='%s'",
					name, (pref == null) ? "null" : pref.toString()));
				result = result && dao.putSetting(name, pref);
			}
			FxThread.run(new Runnable() {
				@Override
				public void run() {
					TypedEventDispatcher.getInstance().fireEvent("preference.preferences.write.done");
				}
			});
		}
		return result;
	}
}
