/*
 * Runs the tabbed settings dialog, whose four sub-controllers (server, connection, measurement,
 * series) are injected through FXML. A single static ShowDialog instance is fired through
 * TypedEventDispatcher to open or close the dialog and carries the name of the tab to select,
 * which setData applies once tabPane is injected. On OK, the server settings (desktop only), then
 * connection and measurement settings are written to Preferences in that order; a step returning
 * false stops before Preferences.commit and leaves the dialog open. initialize registers a
 * preference listener that refreshes texts and sub-controllers, and dispose removes it with the
 * same event names.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.ConnectionProvider;
import ch.dorlavo.performanceapplet.fx.model.ConnectionSpeed;
import ch.dorlavo.performanceapplet.fx.model.ConnectionType;
import ch.dorlavo.performanceapplet.fx.model.json.CookieSettingsRoot;
import ch.dorlavo.performanceapplet.fx.model.json.HSIServer;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.task.HSIServerListTask;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.TreeMap;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Controller for Dialog for combined settings (server, connection,
 * measurement, series)
 */
public class CombinedSettingsDialogController implements AbstractDialog.DataReceiver<String>, Disposable {

	/**
	 * These names are matched both against the string given to setData and against the selected
	 * Tab's id in onButtonHelp, so the FXML tab ids must equal them for help routing to work.
	 */
	public static final String TAB_SERVER = "tabServer";
	public static final String TAB_CONNECTION = "tabConnection";
	public static final String TAB_MEASUREMENT = "tabMeasurement";
	public static final String TAB_SERIES = "tabSeries";

	/**
	 * Dialog descriptor fired through the dispatcher: a NOTIFICATION dialog that disables the UI,
	 * loads the combined settings FXML and carries the requested tab name as its data.
	 */
	public static class ShowDialog extends AbstractDialog<String> {

		/**
		 * Set by getShowDialogTrigger on the shared instance and read back through isShowDialog;
		 * true requests opening, false closing.
		 */
		protected boolean show;

		@Override
		public boolean isShowDialog() {
			return show;
		}

		private final String path = "ui/layout/CombinedSettingsDialog.fxml";

		@Override
		public String getFxmlPath() {
			return path;
		}

		@Override
		public Duration getTransitionDuration() {
			return null;
		}

		@Override
		public AbstractDialog.DialogType getDialogType() {
			return AbstractDialog.DialogType.NOTIFICATION;
		}

		@Override
		public boolean isDisableUI() {
			return true;
		}

		private java.lang.String data = null;

		@Override
		public void setData(java.lang.String data) {
			this.data = data;
		}

		@Override
		public java.lang.String getData() {
			return this.data;
		}

		@Override
		public double[] getSize() {
			return new double[] { 700.0d, 500.0d };
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Only the constant path is hashed, so every ShowDialog has the same hash, 31 * 1 +
			// path.hashCode(), matching equals, which also compares path alone.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class comparison, so a subclass instance is never equal to a ShowDialog even
			// with the same path.
			if (getClass() != obj.getClass()) {
				return false;
			}
			ShowDialog other = (ShowDialog) obj;
			if (path == null) {
				if (other.path != null) {
					return false;
				}
			} else if (!path.equals(other.path)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Created lazily on first trigger request and then reused; each call to getShowDialogTrigger
	 * overwrites its show flag and data, so any earlier returned reference sees the latest values.
	 */
	private static ShowDialog showDialogInstance = null;

	/**
	 * Passes an empty tab name, which falls to the default branch of setData and leaves the
	 * current tab selection as it is.
	 */
	public static AbstractDialog<?> getShowDialogTrigger(boolean show) {
		return getShowDialogTrigger(show, "");
	}

	/**
	 * The tab value is stored as dialog data unchanged; onButtonCancel passes null here while
	 * onButtonOk passes an empty string through the one-argument overload.
	 */
	public static AbstractDialog<?> getShowDialogTrigger(boolean show, String tab) {
		if (showDialogInstance == null) {
			showDialogInstance = new ShowDialog();
		}

		showDialogInstance.show = show;
		showDialogInstance.setData(tab);

		return showDialogInstance;
	}

	/**
	 * Last tab name received through setData, kept even when the tab pane is not yet available.
	 */
	private String selectedTab = "";

	@Override
	public void setData(String data) {
		this.selectedTab = data;

		// setData can arrive before FXML injection; the name is then only stored and no tab is
		// selected.
		if (tabPane == null) {
			return;
		}

		switch (this.selectedTab) {
		case TAB_SERVER:
			this.tabPane.getSelectionModel().select(tabServer);
			break;
		case TAB_CONNECTION:
			this.tabPane.getSelectionModel().select(tabConnection);
			break;
		case TAB_MEASUREMENT:
			this.tabPane.getSelectionModel().select(tabMeasurement);
			break;
		case TAB_SERIES:
			this.tabPane.getSelectionModel().select(tabSeries);
			break;
		// Any other name, including the empty string, keeps whichever tab is currently selected.
		default:
			// no default implements
			break;
		}
	}

	/**
	 * Created at most once in initialize, so repeated initialization does not register a second
	 * listener.
	 */
	private TypedEventDispatcher.EventListener<?> preferenceListener = null;

	@Override
	public void dispose() {

		// Removes the listener under the same four event names used in initialize; both lists must
		// be kept in step.
		if (preferenceListener != null) {
			TypedEventDispatcher.getInstance().removeListener(preferenceListener, "preference.language.changed",
					"preference.ServerName", "preference.CgiPath", "preference.SeriesId");
		}
	}

	@FXML
	private VBox server;

	@FXML
	private CombinedSettingsServerController serverController;

	@FXML
	private VBox connection;

	@FXML
	private CombinedSettingsConnectionController connectionController;

	@FXML
	private VBox settings;

	@FXML
	private CombinedSettingsMeasurementController settingsController;

	@FXML
	private VBox series;

	@FXML
	private CombinedSettingsSeriesController seriesController;

	@FXML
	private Label labelTitle;

	@FXML
	private Region spacer;

	@FXML
	private Region spacer1;

	@FXML
	private TabPane tabPane;

	@FXML
	private Tab tabServer;

	@FXML
	private Tab tabConnection;

	@FXML
	private Tab tabMeasurement;

	@FXML
	private Tab tabSeries;

	@FXML
	private Button buttonOk;

	@FXML
	private Button buttonCancel;

	@FXML
	private Button buttonDefaultSettings;

	@FXML
	public void initialize() {
		// Both spacers take all spare horizontal width in their HBox rows.
		HBox.setHgrow(this.spacer, Priority.ALWAYS);
		HBox.setHgrow(this.spacer1, Priority.ALWAYS);

		// The listener is created and registered only when none exists yet.
		if (preferenceListener == null) {
			preferenceListener = new InternalPreferenceEventListener();

			TypedEventDispatcher.getInstance().addListener(preferenceListener, "preference.language.changed",
					"preference.ServerName", "preference.CgiPath", "preference.SeriesId");
		}

		// the server tab is only available on the desktop
		if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
			// Outside the desktop environment the server tab is removed, which is why updateTexts
			// and the apply steps also check the environment before touching server state.
			this.tabPane.getTabs().remove(tabServer);
		}

		// The same method runs again from the listener whenever the language preference changes.
		updateTexts();
	}

	private void updateTexts() {
		labelTitle.setText(StringResource.getString("dialog.combinedsettings.title"));

		if (AppState.getEnvironment() == AppState.Environment.DESKTOP) {
			tabServer.setText(StringResource.getString("dialog.serverlist.title"));
		}
		tabConnection.setText(StringResource.getString("dialog.connection.label.title"));
		tabMeasurement.setText(StringResource.getString("dialog.settings.label.title"));
		tabSeries.setText(StringResource.getString("dialog.newSeries.label.title"));
		buttonDefaultSettings.setText(StringResource.getString("dialog.button.defaultSettings"));
		buttonOk.setText(StringResource.getString("dialog.button.apply"));
		buttonCancel.setText(StringResource.getString("dialog.button.cancel"));
	}

	@FXML
	public void onButtonDefaultSettings() {

		// Defaults are written to Preferences before restoreSettings, and both happen before
		// onButtonOk, which reads the measurement values from settingsController and compares them
		// with these stored values.
		Preferences.setPreference("settings.down", 4L);
		Preferences.setPreference("settings.up", 2L);
		Preferences.setPreference("settings.buffersize", 0L);
		Preferences.setPreference("settings.duration", 10L);
		Preferences.setPreference("settings.https", false);
		Preferences.setPreference("settings.location", true);
		Preferences.setPreference("settings.multi.value", "Off");
		Preferences.setPreference("settings.autostart", 1L);

		this.settingsController.restoreSettings();

		// Set before onButtonOk so that its call to selectReferenceServer runs with autoselect
		// enabled.
		this.serverController.setAutoselect(true);

		// The defaults are committed and the dialog closed only if every apply step in onButtonOk
		// succeeds.
		onButtonOk();
	}

	@FXML
	public void onButtonOk() {

		// Server settings are applied only on the desktop; a false result, such as when no server
		// is selected, returns before commit so the dialog stays open.
		if (AppState.getEnvironment() == AppState.Environment.DESKTOP) {
			boolean result = applyServerSettings();
			if (!result) {
				return;
			}
		}

		// In the shown code applyConnectionSettings always returns true, so only the server and
		// measurement steps can stop the OK action.
		boolean result = applyConnectionSettings();
		if (!result) {
			return;
		}

		result = applyMeasurementSettings();
		if (!result) {
			return;
		}

		// Reached only after all apply steps succeed, so values set by earlier steps are committed
		// together.
		Preferences.commit();

		// Close the dialog
		TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false));
	}

	/**
	 * Returns false when the server controller yields no reference server. If provider name, host
	 * name and port all match the stored ones, nothing is written. Otherwise eleven server
	 * preferences are stored, sent as one map through the js.appletSetPreference event, and a
	 * still running server list task is cancelled.
	 */
	private boolean applyServerSettings() {

		if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
			return true;
		}

		HSIServer selectedServer = this.serverController.selectReferenceServer();

		// no server selected yet
		if (selectedServer == null) {
			return false;
		}

		String provider = (String) Preferences.getPreference("Provider");
		String servername = (String) Preferences.getPreference("ServerName");
		// The stored port is compared through intValue against the selected server's port, so a
		// matching server with port 443 and a stored 443L counts as unchanged.
		Long serverport = (Long) Preferences.getPreference("ServerPort");

		if (selectedServer.getName().equals(provider) && selectedServer.getHostname().equals(servername)
				&& selectedServer.getPort().equals(serverport.intValue())) {
			// no changes
			return true;
		}

		// apply the new server to the preferences
		Preferences.setPreference("Provider", selectedServer.getName());
		Preferences.setPreference("ServerName", selectedServer.getHostname());
		Preferences.setPreference("ServerPort", selectedServer.getPort());
		Preferences.setPreference("Host", selectedServer.getHostname());
		Preferences.setPreference("TestPorts", selectedServer.getTestPorts());
		Preferences.setPreference("TestPortsHttps", selectedServer.getTestPortsTls());
		Preferences.setPreference("CgiPath", selectedServer.getCgiPath());
		Preferences.setPreference("ServerSpeed", selectedServer.getServerSpeed());
		Preferences.setPreference("ServerSpeedThreashold", selectedServer.getServerThreashold());
		Preferences.setPreference("CountryISO", selectedServer.getCountryCode());
		Preferences.setPreference("Country", selectedServer.getCountry());

		// The map is filled by reading back the values just set, and the TreeMap keeps its keys in
		// sorted order for the event payload.
		final Map<String, Object> preferencesToSet = new TreeMap<>();
		preferencesToSet.put("Provider",
				Preferences.getPreference("Provider"));
		preferencesToSet.put("ServerName",
				Preferences.getPreference("ServerName"));
		preferencesToSet.put("ServerPort",
				Preferences.getPreference("ServerPort"));
		preferencesToSet.put("Host", Preferences.getPreference("Host"));
		preferencesToSet.put("TestPorts",
				Preferences.getPreference("TestPorts"));
		preferencesToSet.put("TestPortsHttps",
				Preferences.getPreference("TestPortsHttps"));
		preferencesToSet.put("CgiPath",
				Preferences.getPreference("CgiPath"));
		preferencesToSet.put("ServerSpeed",
				Preferences.getPreference("ServerSpeed"));
		preferencesToSet.put("ServerSpeedThreashold",
				Preferences.getPreference("ServerSpeedThreashold"));
		preferencesToSet.put("CountryISO",
				Preferences.getPreference("CountryISO"));
		preferencesToSet.put("Country",
				Preferences.getPreference("Country"));

		TypedEventDispatcher.getInstance()
		.fireEvent("js.appletSetPreference", new Object[] { preferencesToSet });

		final HSIServerListTask hslt = this.serverController.getServerListTask();

		// Success and failure handlers are cleared before cancelling, so a task finishing late
		// cannot act on the server list after the new server was applied.
		if (hslt != null && hslt.isRunning()) {
			hslt.setOnSucceeded(null);
			hslt.setOnFailed(null);
			hslt.cancel(true);
		}

		return true;
	}

	/**
	 * Builds the stored type as "provider/id" when an external provider is set, or just the id
	 * otherwise, and the speed from the selected speed id. Preferences are rewritten only when
	 * type or speed differs from what is stored. ConnectionVia is set to "Other" on every call.
	 */
	private boolean applyConnectionSettings() {

		// handle connection type
		ConnectionType ctype = this.connectionController.selectedConnectionType();
		ConnectionSpeed cspeed = this.connectionController.selectedConnectionSpeed();

		// read the connection settings from the preferences
		String currentType = (String) Preferences.getPreference("ConnectionType");
		String currentSpeed = (String) Preferences.getPreference("ConnectionSpeed");
		String currentVia = (String) Preferences.getPreference("ConnectionVia");

		// Missing stored values become empty strings so the equals comparisons below cannot fail
		// on null.
		if (currentType == null) {
			currentType = "";
		}
		if (currentSpeed == null) {
			currentSpeed = "";
		}
		if (currentVia == null) {
			currentVia = "";
		}

		String newType = null;
		String newSpeed = null;

		// if one of the values is null, we fall back to the "other" connection
		// without speed values
		if (ctype == null || cspeed == null) {
			// Fallback when either selection is missing; if a type is still selected, the block
			// below can overwrite this type while storing a null speed with zero speeds.
			Preferences.setPreference("ConnectionType", "Other");
			Preferences.setPreference("ConnectionSpeed", "other");
			Preferences.setPreference("ConnectionSpeedDown", 0L);
			Preferences.setPreference("ConnectionSpeedUp", 0L);
		}

		// check that the connectionType is not null in the model and set the
		// type string as expected for the model
		if (ctype != null) {
			ConnectionProvider externalProvider = this.connectionController.getExternalProvider();
			String type = "";
			if (externalProvider != null) {
				type = externalProvider.getProvider() + "/" + ctype.getId();
			} else {
				type = ctype.getId();
			}

			if (type != null && !type.isEmpty()) {
				newType = type;
			}
		}

		// check that the selected speed is not null and then take its id
		if (cspeed != null) {
			newSpeed = cspeed.getId();
		}

		// check the connectionType and the connectionSpeed if the selected
		// values don't match the values from the preferences
		// we set a flag for changed and store the new connectionType and
		// connectionSpeedText
		boolean typeChanged = false;
		boolean speedChanged = false;

		// A change counts only for a non-empty new value that differs; for example a stored "dsl"
		// and a newly selected "dsl" leave typeChanged false.
		if (newType != null && !newType.isEmpty() && !currentType.equals(newType)) {
			typeChanged = true;
		}
		if (newSpeed != null && !newSpeed.isEmpty() && !currentSpeed.equals(newSpeed)) {
			speedChanged = true;
		}

		if (typeChanged || speedChanged) {

			// set the new connection type

			Preferences.setPreference("ConnectionType", newType);
			Preferences.setPreference("ConnectionSpeed", newSpeed);
			// Speed ids "other" and "hotspot", or no speed at all, carry no numbers and store zero
			// for both directions.
			if (newSpeed == null || newSpeed.equals("other") || newSpeed.equals("hotspot")) {
				Preferences.setPreference("ConnectionSpeedDown", 0L);
				Preferences.setPreference("ConnectionSpeedUp", 0L);
			} else {

				// Speed ids are expected as "down/up"; for example "100/20" is split into 100
				// stored as ConnectionSpeedDown and 20 as ConnectionSpeedUp.
				String[] connVal = newSpeed.split("[/]");

				// store the values of the speed in the preferences
				Preferences.setPreference("ConnectionSpeedDown", Long.parseLong(connVal[0]));
				Preferences.setPreference("ConnectionSpeedUp", Long.parseLong(connVal[1]));
			}
		}
		// Written on every apply, whether or not type or speed changed.
		Preferences.setPreference("ConnectionVia", "Other");

		return true;
	}

	/**
	 * Returns false, keeping the dialog open, when stream counts, buffer size or duration are
	 * missing. The stored and entered values are each packed into a CookieSettingsRoot; when they
	 * are equal as that class defines it, nothing is written or sent. Otherwise the preferences
	 * are updated and the settings are sent through js.appletWriteSettings in a form that depends
	 * on the environment.
	 */
	private boolean applyMeasurementSettings() {

		Integer downStreams = this.settingsController.getStreamsDown();
		Integer upStreams = this.settingsController.getStreamsUp();
		Integer buffersize = this.settingsController.getBuffersize();
		Integer duration = this.settingsController.getDuration();
		String multi = this.settingsController.getMulti();
		Long autostart = this.settingsController.getAutostart();

		// if buffersize or streams are not set we return
		if (downStreams == null || upStreams == null || buffersize == null) {
			return false;
		}
		// if the duration is null return
		if (duration == null) {
			return false;
		}

		boolean tlsEnabled = this.settingsController.isHttpsOn();
		boolean locationEnabled = this.settingsController.isLocationOn();

		// Snapshot of the currently stored measurement preferences, built so the entered values
		// can be compared against it as a whole.
		CookieSettingsRoot oldData = new CookieSettingsRoot();
		oldData.setDownloadStreams((Long) Preferences.getPreference("settings.down"));
		oldData.setUploadStreams((Long) Preferences.getPreference("settings.up"));
		oldData.setBuffersize((Long) Preferences.getPreference("settings.buffersize"));
		oldData.setDuration((Long) Preferences.getPreference("settings.duration"));
		oldData.setMulti((String) Preferences.getPreference("settings.multi.value"));
		oldData.setAutostart((Long) Preferences.getPreference("settings.autostart"));
		oldData.setHttpsEnabled((Boolean) Preferences.getPreference("settings.https"));
		oldData.setLocationEnabled((Boolean) Preferences.getPreference("settings.location"));

		CookieSettingsRoot newData = new CookieSettingsRoot();
		newData.setDownloadStreams(downStreams.longValue());
		newData.setUploadStreams(upStreams.longValue());
		newData.setBuffersize(buffersize.longValue());
		newData.setDuration(duration.longValue());
		newData.setMulti(multi);
		newData.setAutostart(autostart);
		newData.setHttpsEnabled(tlsEnabled);
		newData.setLocationEnabled(locationEnabled);

		if (oldData.equals(newData)) {
			return true;
		}

		Preferences.setPreference("settings.down", downStreams);
		Preferences.setPreference("settings.up", upStreams);
		Preferences.setPreference("settings.buffersize", buffersize);
		Preferences.setPreference("settings.duration", duration);
		Preferences.setPreference("settings.multi.value", multi);
		Preferences.setPreference("settings.autostart", autostart);
		Preferences.setPreference("settings.https", tlsEnabled);
		Preferences.setPreference("settings.location", locationEnabled);

		// In an applet the settings are sent as a JSON string, and only when encoding produced a
		// non-empty string; on the desktop the CookieSettingsRoot object itself is sent; other
		// environments send nothing.
		switch (AppState.getEnvironment()) {
		case APPLET:
			// json encoded settings
			String dataString = NetworkInfo.toJson(newData);

			// call javascript function if there is data present
			if (dataString != null && !dataString.isEmpty()) {
				// write cookie
				TypedEventDispatcher.getInstance().fireEvent("js.appletWriteSettings",
						new Object[] { dataString });
			}

			break;
		case DESKTOP:
			// cookie
			TypedEventDispatcher.getInstance().fireEvent("js.appletWriteSettings",
					new Object[] { newData });
			break;
		default:
			// no default implements
			break;
		}

		return true;
	}

	@FXML
	public void onButtonCancel() {

		// Cancel applies and commits nothing; only the server controller's missing-server state is
		// reset before closing.
		this.serverController.resetMissingServerSetting();

		// Close the dialog
		TypedEventDispatcher.getInstance().fireEvent(getShowDialogTrigger(false, null));
	}

	@FXML
	public void onButtonHelp() {
		// The help request goes to the sub-controller of the selected tab, found by comparing the
		// Tab's FXML id with the tab constants.
		Tab selectedTab = this.tabPane.getSelectionModel().getSelectedItem();
		switch (selectedTab.getId()) {
		case TAB_SERVER:
			this.serverController.showHelpText();
			break;
		case TAB_CONNECTION:
			this.connectionController.showHelpText();
			break;
		case TAB_MEASUREMENT:
			this.settingsController.showHelpText();
			break;
		case TAB_SERIES:
			this.seriesController.showHelpText();
			break;
		default:
			// no default implements
			break;
		}
	}

	/**
	 * Runs each dialog update inside AccessController.doPrivileged, so it executes with this
	 * code's own permissions. Events with a null or empty name are ignored. A language change
	 * refreshes every tab, a server name change refreshes the server texts, and a series id change
	 * reloads the ids before redrawing the series texts.
	 */
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(final TypedEventDispatcher.Event<Object> event) {

			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			final PrivilegedAction<Void> privilegedAction;

			switch (event.getName()) {
			case "preference.language.changed":

				// On a language change the dialog's own texts are refreshed first, then each
				// sub-controller; the connection controller rebuilds its model before its controls
				// are set up again.
				privilegedAction = new PrivilegedAction<Void>() {
					@Override
					public Void run() {
						// update the texts
						updateTexts();

						serverController.applyLocalizedTexts();

						connectionController.updateModel();
						connectionController.setupControls();

						settingsController.localizeTexts();

						seriesController.updateTexts();

						return null;
					}
				};

				AccessController.doPrivileged(privilegedAction);
				break;
			case "preference.ServerName":

				privilegedAction = new PrivilegedAction<Void>() {
					@Override
					public Void run() {

						serverController.applyLocalizedTexts();

						return null;
					}
				};

				AccessController.doPrivileged(privilegedAction);

				break;
			case "preference.SeriesId":

				privilegedAction = new PrivilegedAction<Void>() {
					@Override
					public Void run() {
						// Ids are reloaded first because updateTexts formats the current series
						// label from the stored seriesId and testId fields.
						seriesController.updateSeriesAndTestId();
						seriesController.updateTexts();

						return null;
					}
				};

				AccessController.doPrivileged(privilegedAction);
				break;
			default:
				// no default implementation
				break;
			}
		}
	}

}
