/*
 * Loads the server, connection and identity configuration from the repository and fills in
 * defaults for missing values, saving those defaults back so later runs reuse them. It then
 * publishes everything into Preferences on the FX thread and fires
 * "preference.preferences.read.done". It starts only after AppState reports that the settings have
 * been read, checking every 500 ms. All repository reads and writes happen under the repository's
 * monitor.
 */
package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.util.Locale;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.TestRepository;

public class AppReadyTask extends Task<Boolean> {

	private static final Logger LOGGER = LogManager.getLogger(AppReadyTask.class.getName());

	private final TestRepository dao;

	public AppReadyTask(TestRepository dao) {
		this.dao = dao;
	}

	@Override
	protected Boolean call() throws Exception {
		if (this.dao == null) {
			this.LOGGER.warn("Cannot perform the AppReadyTask - no DAO specified!");
			return false;
		}
		while (! AppState.getAppReadSettings()) {
			Thread.sleep(500);
		}
		// The lock covers both the reads and the default writes below, so no other repository task
		// can change a setting between its check and its save.
		synchronized(this.dao) {
                    Locale l =  Locale.getDefault();
                    final String p = (String) this.dao.getSetting("Provider");
                    final String sn = (String) this.dao.getSetting("ServerName");
                    final Long sp = (Long) this.dao.getSetting("ServerPort");
                    String h = (String) this.dao.getSetting("Host");
                    // A null or empty Host falls back to the server name. For example, a
                    // ServerName of "srv" with no Host gives Host "srv".
                    if (h == null || h.isEmpty()) {
                        h = sn;
                    }
                    final String tp = (String) this.dao.getSetting("TestPorts");
                    final String tps = (String) this.dao.getSetting("TestPortsHttps");
                    final String cp = (String) this.dao.getSetting("CgiPath");
                    final Long ss = (Long) this.dao.getSetting("ServerSpeed");
                    final Double sst = (Double) this.dao.getSetting("ServerSpeedThreashold");
                    final String cic = (String) this.dao.getSetting("CountryISO");
                    final String c1 = (String) this.dao.getSetting("Country");
                    String lang = (String) this.dao.getSetting("Language");
                    // A missing language takes the language of the JVM's default locale, for
                    // example "de", and stores it so the choice stays fixed.
                    if (lang == null || lang.isEmpty()) {
                        lang = l.getLanguage();
                        this.dao.putSetting("Language", lang);
                    }
                    String hu = (String) this.dao.getSetting("HomeUrl");
                    if (hu == null || hu.isEmpty()) {
                        hu = "ux.example";
                        this.dao.putSetting("HomeUrl", hu);
                    }
                    Long uid = (Long) this.dao.getSetting("UserId");
                    // Null and 0 both count as "no user id", so a stored 0 is replaced by a newly
                    // generated id, which is then persisted.
                    if (uid == null || uid == 0) {
                        uid = NetworkInfo.generateUserId();
                        this.dao.putSetting("UserId", uid);
                    }
                    Long sid = (Long) this.dao.getSetting("SeriesId");
                    // SeriesId also treats 0 as missing and starts at 1.
                    if (sid == null || sid == 0) {
                        // Initial SeriesId
                        sid = 1L;
                        this.dao.putSetting("SeriesId", sid);
                    }
                    Long tid = (Long) this.dao.getSetting("TestId");
                    // Unlike UserId and SeriesId, only null counts as missing here, because 0 is
                    // the valid starting value for the last test id.
                    if (tid == null) {
                        // Initial last TestId
                        tid = 0L;
                        this.dao.putSetting("TestId", tid);
                    }
                    Boolean dbb = (Boolean) this.dao.getSetting("desktop.bool.openLinkInExternalBrowser");
                    if (dbb == null) {
                        dbb = Boolean.FALSE;
                        this.dao.putSetting("desktop.bool.openLinkInExternalBrowser", dbb);
                    }

                // Several of the locals above are reassigned, so they are not effectively final
                // and the anonymous Runnable cannot capture them directly. These final copies are
                // what it uses.
                final String finalServerName = sn;
                final Long finalServerPort = sp;
                final String finalTestPorts = tp;
                final String finalTestPortsHttps = tps;
                final String finalCgiPath = cp;
                final String finalProvider = p;
                final String finalHost = h;    
                final Long finalServerSpeed = ss;
                final Double finalServerSpeedThreashold = sst;
                final String finalCountryISO = cic;
                final String finalCountry = c1;
                final String finalLanguage = lang;
                final String finalHomeUrl = hu;
                final Long finalUserId = uid;
                final Long finalSeriesId = sid;
                final Long finalTestId = tid;
                // the stored value is not applied at runtime; always false
                final Boolean finalDesktopBool2 = false;
                // These three reads are still inside the synchronized block, and their values go
                // to Preferences without any defaults.
                final String connType = (String) this.dao.getSetting("ConnectionType");
                final String connSpeed = (String) this.dao.getSetting("ConnectionSpeed");
                final String connVia = (String) this.dao.getSetting("ConnectionVia");
                // the following commands must be run from the FX Thread
                FxThread.run(new Runnable(){
                    @Override
                    public void run(){
                        // UserAgent is always "Desktop", whatever is stored.
                        Preferences.setPreference("UserAgent", "Desktop");
                        Preferences.setPreference("Provider", finalProvider);
                        Preferences.setPreference("ServerName", finalServerName);
                        Preferences.setPreference("ServerPort", finalServerPort);
                        Preferences.setPreference("Host", finalHost);
                        Preferences.setPreference("TestPorts", finalTestPorts);
                        Preferences.setPreference("TestPortsHttps", finalTestPortsHttps);
                        Preferences.setPreference("CgiPath", finalCgiPath);
                        Preferences.setPreference("ServerSpeed", finalServerSpeed);
                        Preferences.setPreference("ServerSpeedThreashold", finalServerSpeedThreashold);
                        Preferences.setPreference("CountryISO", finalCountryISO);
                        Preferences.setPreference("Country", finalCountry);
                        Preferences.setPreference("Language", finalLanguage);
                        Preferences.setPreference("HomeUrl", finalHomeUrl);
                        Preferences.setPreference("JFXSceneFill","linear-gradient(to bottom, #444444 0%, black 100%)");
                        Preferences.setPreference("UserId", finalUserId);
                        Preferences.setPreference("SeriesId", finalSeriesId);
                        Preferences.setPreference("TestId", finalTestId);
                        Preferences.setPreference("desktop.bool.openLinkInExternalBrowser", finalDesktopBool2);
                        Preferences.setPreference("ConnectionType", connType);
                        Preferences.setPreference("ConnectionSpeed", connSpeed);
                        // ConnectionSpeed is expected as "down/up". For example, "100/20" splits
                        // into ConnectionSpeedDown 100 and ConnectionSpeedUp 20. Null or "other"
                        // sets both to 0. Any other value must contain a "/" with a whole number
                        // on each side, or the parsing throws on the FX thread.
                        if (connSpeed != null && !"other".equals(connSpeed)) {
                            String [] connVal = connSpeed.split("[/]");
                            Preferences.setPreference("ConnectionSpeedDown", Long.parseLong(connVal[0]));
                            Preferences.setPreference("ConnectionSpeedUp", Long.parseLong(connVal[1]));
                        } else {
                            Preferences.setPreference("ConnectionSpeedDown", 0L);
                            Preferences.setPreference("ConnectionSpeedUp", 0L);
                        }
                        Preferences.setPreference("ConnectionVia", connVia);

                        // The event fires only after all preferences above are set.
                        TypedEventDispatcher.getInstance().fireEvent("preference.preferences.read.done");
                     }
                 });

		}

		return true;
	}
}
