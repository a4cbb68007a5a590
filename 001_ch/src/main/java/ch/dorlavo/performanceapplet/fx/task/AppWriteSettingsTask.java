/*
 * Persists the settings held in a CookieSettingsRoot under the same "settings.*" keys that
 * AppReadSettingsTask reads back, then fires "preference.settings.write.done" on the FX thread.
 * Only eight keys are written here. "settings.automatic.server" and "settings.toggle.server",
 * which the read task also loads, are left as stored.
 */
package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.json.CookieSettingsRoot;
import ch.dorlavo.performanceapplet.fx.util.FxThread;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.TestRepository;

public class AppWriteSettingsTask extends Task<Boolean> {

	private static final Logger LOGGER = LogManager.getLogger(AppWriteSettingsTask.class.getName());

	private final TestRepository dao;
	private final CookieSettingsRoot data;

	public AppWriteSettingsTask(TestRepository dao, CookieSettingsRoot data) {
		this.dao = dao;
		this.data = data;
	}

	@Override
	protected Boolean call() throws Exception {
		if (this.dao == null) {
			this.LOGGER.warn("Cannot perform the AppWriteSettingsTask - no DAO specified!");
			return false;
		}
		boolean result = true;
		synchronized(this.dao) {
			// The first put sets the result directly, and each later put is chained with &&. After
			// the first put that returns false, the remaining keys are not written.
			result = this.dao.putSetting("settings.down", data.getDownloadStreams());
			result = result && this.dao.putSetting("settings.up", data.getUploadStreams());
			result = result && this.dao.putSetting("settings.buffersize", data.getBuffersize());
			result = result && this.dao.putSetting("settings.duration", data.getDuration());
			result = result && this.dao.putSetting("settings.autostart", data.getAutostart());
			result = result && this.dao.putSetting("settings.location", data.getLocationEnabled());
			result = result && this.dao.putSetting("settings.https", data.getHttpsEnabled());
			result = result && this.dao.putSetting("settings.multi.value", data.getMulti());
			// The event fires whatever the write result, so listeners must check the returned
			// boolean to learn whether the writes succeeded.
			FxThread.run(new Runnable() {
				@Override
				public void run() {
					TypedEventDispatcher.getInstance().fireEvent("preference.settings.write.done");
				}
			});
		}
		return result;
	}
}
