/*
 * Reads the saved test settings from the repository on a worker thread and copies them into
 * Preferences on the FX thread. It then fires "preference.settings.read.done". All reads happen
 * under the repository's monitor, and each value is kept in a final local so the Runnable passed
 * to FxThread.run can capture it. The event fires only after every preference has been set, so
 * listeners see the complete set.
 */
package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.util.Optional;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.IpVersion;
import unnamed.TestRepository;

public class AppReadSettingsTask extends Task<Boolean> {

	private static final Logger LOGGER = LogManager.getLogger(AppReadSettingsTask.class.getName());

	private final TestRepository dao;

	public AppReadSettingsTask(TestRepository dao) {
		this.dao = dao;
	}

	@Override
	protected Boolean call() throws Exception {
		if (this.dao == null) {
			this.LOGGER.warn("Cannot perform the AppReadSettingsTask - no DAO specified!");
			return false;
		}

		synchronized(this.dao) {
			// Each cast expects the type the value was stored with. A stored value of another type
			// throws ClassCastException and fails the task before any preference is set.
			final Long settingSD = (Long) this.dao.getSetting("settings.down");
			final Long settingSU = (Long) this.dao.getSetting("settings.up");
			final Long settingBS = (Long) this.dao.getSetting("settings.buffersize");
			final Long settingD = (Long) this.dao.getSetting("settings.duration");
			final Long settingA = (Long) this.dao.getSetting("settings.autostart");
			final Boolean settingL = (Boolean) this.dao.getSetting("settings.location");
			final Boolean settingH = (Boolean) this.dao.getSetting("settings.https");
			final String settingMV = (String) this.dao.getSetting("settings.multi.value");
			final Boolean settingAS = (Boolean) this.dao.getSetting("settings.automatic.server");
			// If no server toggle is stored, the value falls back to IpVersion.ALL. A stored name
			// that matches no constant makes valueOf throw IllegalArgumentException.
			final IpVersion settingsST = IpVersion.valueOf(Optional.ofNullable((String) this.dao.getSetting("settings.toggle.server")).orElse(IpVersion.ALL.name()));

			// the following commands must be run from the FX Thread
			FxThread.run(new Runnable(){
				@Override
				public void run(){
					// Preferences is updated from the FX thread, presumably because JavaFX code
					// reads these values.
					Preferences.setPreference("settings.down", settingSD);
					Preferences.setPreference("settings.up", settingSU);
					Preferences.setPreference("settings.buffersize", settingBS);
					Preferences.setPreference("settings.duration", settingD);
					Preferences.setPreference("settings.autostart", settingA);
					Preferences.setPreference("settings.location", settingL);
					Preferences.setPreference("settings.https", settingH);
					Preferences.setPreference("settings.multi.value", settingMV);
					Preferences.setPreference("settings.automatic.server", settingAS);
					Preferences.setPreference("settings.toggle.server", settingsST);

					TypedEventDispatcher.getInstance().fireEvent("preference.settings.read.done");
				}
			});     

		}

		// True means the values were read and handed to FxThread.run. Whether the Runnable has
		// already run at this point depends on FxThread.run.
		return true;
	}
}
