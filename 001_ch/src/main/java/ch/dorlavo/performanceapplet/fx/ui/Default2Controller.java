/*
 * Routes events from the speed test to the gauge, graph, results and animation sub-controllers
 * that make up one measurement view. initialize registers five inner listeners with the singleton
 * TypedEventDispatcher, each for a fixed set of event names. It then hands itself to every
 * sub-controller and has them build their texts. Each listener parses the event name, usually a
 * numeric string, and turns the typed content into calls on the sub-controllers, with result text
 * formatted through StringResource. The boolean and preference listeners share wifiMode and
 * connectionType, so the connection type sent to the animation combines the last Wi-Fi event with
 * the last connection type value.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.json.CookieSettingsRoot;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.test.SpeedTestController;
import ch.dorlavo.performanceapplet.fx.util.ConnectionType;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.Objects;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.VBox;

import unnamed.Direction;

/**
 * Root controller of the view; FXMLLoader injects each nested controller into the field named
 * after an included element's fx:id plus the Controller suffix, so gauge pairs with
 * gaugeController and so on.
 */
public class Default2Controller {

	@FXML private VBox gauge;
	@FXML private VBox graph;
	@FXML private VBox results;
	@FXML private VBox animation;
	@FXML private VBox msgContainer;

	@FXML protected DefaultGaugeController gaugeController;
	@FXML protected DefaultGraphController graphController;
	@FXML protected DefaultResultsController resultsController;
	@FXML protected DefaultAnimationController animationController;

	/**
	 * Created lazily on the first event that finds no server configured, then reused, so
	 * msgContainer only ever holds this one instance.
	 */
	private Hyperlink serverLink = null;

	/**
	 * Each listener field stays non-null once registered, so a repeated initialize call does not
	 * add a second copy to the dispatcher.
	 */
	private TypedEventDispatcher.EventListener<?> stringListener = null;
	private TypedEventDispatcher.EventListener<?> longListener = null;
	private TypedEventDispatcher.EventListener<?> booleanListener = null;
	private TypedEventDispatcher.EventListener<?> netInfoListener = null;
	private TypedEventDispatcher.EventListener<?> preferenceListener = null;

	/**
	 * Set only by the boolean event 2137; the preference.ConnectionType handler reads it to pick
	 * the Wi-Fi or non-Wi-Fi variant of the connection type.
	 */
	private boolean wifiMode = false;
	/**
	 * Last connection type passed to the animation controller; starts as DEFAULT until event 2137
	 * or a ConnectionType preference event arrives.
	 */
	private ConnectionType connectionType = ConnectionType.DEFAULT;

	@FXML public void initialize() {

		// create event listeners
		if (stringListener == null) {
			stringListener = new InternalStringEventListener();
			// Numeric event names are registered as decimal strings because the handler turns them
			// back into ints with Integer.parseInt before switching on them.
			TypedEventDispatcher.getInstance().addListener(stringListener,
					Integer.toString(1371),
					Integer.toString(1367),
					Integer.toString(1372),
					Integer.toString(1368),
					Integer.toString(1347),
					Integer.toString(1373),
					Integer.toString(1369),
					Integer.toString(1378),
					Integer.toString(1377),
					Integer.toString(1379));
		}
		if (longListener == null) {
			longListener = new InternalLongEventListener();
			TypedEventDispatcher.getInstance().addListener(longListener,
					Integer.toString(14),
					Integer.toString(15),
					Integer.toString(2006));
		}
		if (booleanListener == null) {
			booleanListener = new InternalBooleanEventListener();
			// Besides the numeric names, this listener takes one textual name, which its handler
			// checks before parsing the name as a number.
			TypedEventDispatcher.getInstance().addListener(booleanListener,
					Integer.toString(1357),
					Integer.toString(2003),
					Integer.toString(2037),
					Integer.toString(2038),
					Integer.toString(2040),
					Integer.toString(2004),
					Integer.toString(2005),
					Integer.toString(2137),
					Integer.toString(2139),
					Integer.toString(2147),
					Integer.toString(2149),
					Integer.toString(16),
					"preference.javascript.ready"
					);
		}
		if (netInfoListener == null) {
			netInfoListener = new InternalNetInfoEventListener();
			TypedEventDispatcher.getInstance().addListener(netInfoListener,
					Integer.toString(2148),
					Integer.toString(2140)
					);
		}
		if (preferenceListener == null) {
			preferenceListener = new InternalPreferenceEventListener();
			// These names are matched as plain strings in the handler, with no numeric parsing.
			TypedEventDispatcher.getInstance().addListener(preferenceListener,
					"preference.language.changed",
					"preference.settings.read.done",
					"preference.preferences.read.done",
					"preference.history.read.done",
					"preference.settings.write.done",
					"preference.preferences.write.done",
					"preference.history.write.done",
					"preference.UserId",
					"preference.ServerName",
					"preference.settings.https",
					"preference.CgiPath",
					"preference.ConnectionType",
					"preference.ConnectionSpeed",
					"js.appletReadSettings.response"
					);
		}

		// pass-on references to all sub-controllers
		gaugeController.setParentController(this);
		// Every sub-controller gets the parent reference before any of them is asked to build
		// texts below.
		graphController.setParentController(this);
		resultsController.setParentController(this);
		animationController.setParentController(this);

		// setup texts
		refreshTexts();
		// The same text refresh sequence runs again on language, server name and CGI path changes
		// in the preference listener.
		gaugeController.applyLabelTexts();
		graphController.refreshSeriesNames();
		resultsController.resetLabels();
		animationController.installTooltips();
	}

	private void refreshTexts() {
	}

	/**
	 * Builds the average speed text for results slot 1 (download) or 3 (upload), taking element 0
	 * of the durations for download and element 1 for upload. The duration goes into a seconds
	 * suffix with a trailing space, and both strings fill the direction's format key. Example:
	 * avgString "93.5", download, duration 10 gives getString("default.result.down.avg.format",
	 * "93.5", secondsText + " "). An empty avgString yields "", which clears the slot.
	 */
	private String formatAverage(boolean download, String avgString) {

		int[] durations = loadDurations();
		if (durations == null || durations.length == 0) {
			return "";
		}

		// prepare seconds suffix
		String durationString = StringResource.getString(
				"default.result.upDown.seconds", download ? durations[0] : durations[1]) + " ";

		// apply seconds into formatter
		return "".equals(avgString) ? "" : StringResource.getString(
				download ? "default.result.down.avg.format" : "default.result.up.avg.format", avgString, durationString);
	}

	/**
	 * Both entries always get the same value: the "settings.duration" preference, which must be
	 * stored as a Long because it is cast, or else the SpeedTestSettings default when none is
	 * stored. The clamp below applies to the default as well. Example: stored 3 becomes 10, stored
	 * 15 stays 15.
	 */
	private int[] loadDurations() {

		int[] durations = new int[2];
		Long prefDuration = (Long)Preferences.getPreference("settings.duration");
		if (prefDuration == null) {
			durations[0] = Preferences.SpeedTestSettings.getInstance().getDefaultDuration();
			durations[1] = Preferences.SpeedTestSettings.getInstance().getDefaultDuration();
		} else {
			durations[0] = prefDuration.intValue();
			durations[1] = prefDuration.intValue();
		}
		// durations below 5 seconds (or disabled, -1) fall back to 10 seconds
		if (durations[0] == -1 || durations[0] < 5) {
			durations[0] = 10;
		}
		if (durations[1] == -1 || durations[1] < 5) {
			durations[1] = 10;
		}
		return durations;
	}

	/**
	 * Maps each numeric event to one text slot, 0 to 9, of resultsController. An empty content
	 * string clears the slot. Any other content is wrapped in that slot's format key; slots 1 and
	 * 3 use formatAverage so the measuring duration appears in the text.
	 */
	private class InternalStringEventListener extends TypedEventDispatcher.EventListener<String> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<String> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}
			// Every name this listener registers is numeric, so the parse succeeds for them; a
			// parsed value not listed in the switch is ignored.
			int what = Integer.parseInt(event.getName());

			switch (what) {
			case 1367: {
				resultsController.setResultText(1,
						formatAverage(true, event.getContent()));
				break;
			}
			case 1368: {
				resultsController.setResultText(3,
						formatAverage(false, event.getContent()));
				break;
			}
			case 1347: {
				// Slot 9 receives the content as it arrives, without a format key.
				resultsController.setResultText(9,
						"".equals(event.getContent()) ? "" : event.getContent());
				break;
			}
			case 1373: {
				resultsController.setResultText(4,
						"".equals(event.getContent()) ? "" :
							StringResource.getString("default.result.rtt.min.format", event.getContent()));
				break;
			}
			case 1369: {
				resultsController.setResultText(5,
						"".equals(event.getContent()) ? "" :
							StringResource.getString("default.result.rtt.avg.format", event.getContent()));
				break;
			}
			case 1378: {
				resultsController.setResultText(6,
						"".equals(event.getContent()) ? "" :
							StringResource.getString("default.result.icmp.min.format", event.getContent()));
				break;
			}
			case 1377: {
				resultsController.setResultText(7,
						"".equals(event.getContent()) ? "" :
							StringResource.getString("default.result.icmp.avg.format", event.getContent()));
				break;
			}
			case 1379: {
				resultsController.setResultText(8,
						"".equals(event.getContent()) ? "" :
							StringResource.getString("default.result.traceroute.hop.format", event.getContent()));
				break;
			}
			case 1371: {
				resultsController.setResultText(0,
						"".equals(event.getContent()) ? "" :
							StringResource.getString("default.result.down.max.format", event.getContent()));
				break;
			}
			case 1372: {
				resultsController.setResultText(2,
						"".equals(event.getContent()) ? "" :
							StringResource.getString("default.result.up.max.format", event.getContent()));
				break;
			}
			}
		}
	}

	/**
	 * Receives two-element long arrays: speed samples for the graph and gauge, or the pair of
	 * values that sizes the graph's x-axis.
	 */
	private class InternalLongEventListener extends TypedEventDispatcher.EventListener<long[]> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<long[]> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}
			int what = Integer.parseInt(event.getName());

			// Null content is ignored, and in each case below an array whose length is not 2 is
			// skipped without effect.
			if (event.getContent() == null) {
				return;
			}

			long[] value = (long[])event.getContent();
			switch (what) {
			case 14: {	// download sample
				if (value.length == 2) {
					// The first element is halved to give the x value. Example: [10, 5000] plots
					// the point (5.0, 5000) on series 0 and moves the gauge to 5000.
					double ts = (double)value[0] / 2;
					long v = value[1];
					graphController.addPoint(0, new XYChart.Data<Number, Number>(ts, v));
					gaugeController.updateSpeed(true, v);
				}
				break;
			}
			case 15: {	// upload sample
				if (value.length == 2) {
					double ts = (double)value[0] / 2;
					long v = value[1];
					graphController.addPoint(1, new XYChart.Data<Number, Number>(ts, v));
					gaugeController.updateSpeed(false, v);
				}
				break;
			}
			case 2006: {
				if (value.length == 2) {
					long dl = value[0];
					long ul = value[1];
					// The larger of the two values sets the axis, and the graph adds a quarter on
					// top. Example: [20, 16] gives 20, so the upper bound becomes 25.
					graphController.setXAxisUpperBound((double)(dl >= ul ? dl : ul));
				}
				break;
			}
			}
		}
	}

	/**
	 * Handles on/off flags; the one textual name is handled first, and every other name falls
	 * through to a numeric switch.
	 */
	private class InternalBooleanEventListener extends TypedEventDispatcher.EventListener<Boolean> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Boolean> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}
			if (event.getContent() == null) {
				return;
			}

			Boolean b1 = event.getContent();
			boolean tryIntValues = false;
			switch (event.getName()) {
			case "preference.javascript.ready": {
				// Auto-start happens only when the flag is true and SpeedTestController reports no
				// test running, so a ready signal during a measurement does not start a second
				// one.
				if (b1 && !SpeedTestController.isRunning()) {
					AccessController.doPrivileged(new PrivilegedAction<Void>() {
						public Void run() {
							gaugeController.autoStart();
							return null;
						}
					});
				}
				break; // stop here
			}
			default: { tryIntValues = true; }
			}
			if (!tryIntValues) {
				return;
			}

			// Reached only for names other than the textual one, and all of those are registered
			// as numeric strings.
			int what = Integer.parseInt(event.getName());

			switch (what) {
			case 1357: {
				// On false the device images are reset before the measuring state changes, and
				// status slot 10 is cleared after it.
				if (!b1) {
					animationController.updateDeviceImages(false, false);
				}
				gaugeController.setMeasuringState(b1);
				if (!b1) {
					resultsController.setResultText(10, "");
				}
				if (b1) {
					gaugeController.runUpdateTicks(true);
					animationController.showStaggeredAnimations(false);
				}
				// The current-speed readout is shown with value 0 when the flag is false and
				// hidden when it is true.
				gaugeController.showCurrentSpeed(!b1, 0);
				break;
			}
			case 2003: {
				// Series are cleared only when the flag is true, while the needle reset receives
				// the flag in both cases.
				if (b1) {
					graphController.clearSeries();
				}
				gaugeController.resetNeedle(b1);
				break;
			}
			case 2037: {
				// Events 2037 and 2038 mirror each other: DOWN direction with runUpdateTicks(true)
				// here, UP with runUpdateTicks(false) there, and the flag sits in the other
				// argument of updateDeviceImages.
				if (b1) {
					gaugeController.runUpdateTicks(true);
				}
				animationController.updateDeviceImages(false, b1);
				animationController.setAnimationDirection(b1, Direction.DOWN);
				animationController.showStaggeredAnimations(b1);
				gaugeController.setNeedleRunning(b1);
				break;
			}
			case 2038: {
				if (b1) {
					gaugeController.runUpdateTicks(false);
				}
				animationController.updateDeviceImages(b1, false);
				animationController.setAnimationDirection(b1, Direction.UP);
				animationController.showStaggeredAnimations(b1);
				gaugeController.setNeedleRunning(b1);
				break;
			}
			case 2040: {
				// Both device-image arguments get the flag, matching the UP_AND_DOWN direction,
				// and the satellite animation follows the flag too.
				animationController.updateDeviceImages(b1, b1);
				animationController.setAnimationDirection(b1, Direction.UP_AND_DOWN);
				animationController.showSatelliteAnimation(b1);
				break;
			}
			case 2004: {
				// The cancel text is set whatever value the flag has.
				resultsController.setResultText(10,
						StringResource.getString("default.label.error.canceled"));
				break;
			}
			case 2005: {
				// Only a true flag disables the stop control and shows the canceling text; false
				// leaves both unchanged.
				if (b1) {
					gaugeController.setStopDisabled(true);
					resultsController.setResultText(10,
							StringResource.getString("default.label.error.isCanceling"));
				}
				break;
			}
			case 2149: {
				// A missing ConnectionTypeConfirmed preference counts as false, so the dialog
				// trigger fires until the preference is stored as true.
				Boolean isconfirmed = Preferences.getPreference("ConnectionTypeConfirmed") != null ?
						(Boolean)Preferences.getPreference("ConnectionTypeConfirmed") : false;
				if (!isconfirmed) {
					// The trigger is fired later on the JavaFX application thread through
					// Platform.runLater instead of on the thread that delivered this event.
					Platform.runLater(new Runnable() {
		                @Override public void run() {
		                	TypedEventDispatcher.getInstance().fireEvent(MeasurementSatellitPopupController.getShowMeasurementDialogTrigger(true, b1));
		                }
					});
				}
				break;
			}
			case 16: {
				if (b1) {
					Platform.runLater(new Runnable() {
		                @Override public void run() {
		                	// NetworkInfo values are read when the queued runnable runs, not when
		                	// the event arrived.
		                	TypedEventDispatcher.getInstance().fireEvent(NoInternetDialogController.getShowNoInternetTrigger(true,
		                			NetworkInfo.getProvider(),
		                			NetworkInfo.getIspName(),
		                			NetworkInfo.getClientIp(),
		                			NetworkInfo.getCountry()));
		                }
					});
				}
				break;
			}
			case 2147: {
				animationController.setAttentionButtonActive(b1);
				break;
			}
			case 2139: {
				animationController.setManInteractive(b1);
				animationController.updateDeviceImages(false, false);
				break;
			}
			// ConnectionType Changed Detection...
			case 2137: {
				// Missing ConnectionType falls back to "", which holds no "sat", so the result is
				// DEFAULT or WIFI. Lower-casing with a fixed locale keeps the check independent of
				// the default locale. Example: "Satellite" with the Wi-Fi flag true gives
				// SAT_WIFI.
				wifiMode = b1;
				String ct = Objects.requireNonNullElse(Preferences.getPreference("ConnectionType"), "");
				if (!wifiMode) {
					if (!ct.toLowerCase(Locale.ENGLISH).contains("sat")) {
						connectionType = ConnectionType.DEFAULT;
					} else {
						connectionType = ConnectionType.SAT;
					}
				} else {
					if (!ct.toLowerCase(Locale.ENGLISH).contains("sat")) {
						connectionType = ConnectionType.WIFI;
					} else {
						connectionType = ConnectionType.SAT_WIFI;
					}
				}
				animationController.setConnectionType(connectionType);
				break;
			}
			}
		}
	}

	/**
	 * Both registered names pass the network information object straight to the animation
	 * controller.
	 */
	private class InternalNetInfoEventListener extends TypedEventDispatcher.EventListener<NetworkInformationTask> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<NetworkInformationTask> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}
			if (event.getContent() == null) {
				return;
			}

			NetworkInformationTask ni = (NetworkInformationTask)event.getContent();
			int what = Integer.parseInt(event.getName());

			switch (what) {
			case 2140: {
				animationController.setNetInfo(ni);
				break;
			}
			case 2148: {
				animationController.setNetInfo(ni);
				break;
			}
			}
		}
	}

	/**
	 * Reacts to preference changes, setting read/write completions and the settings response;
	 * names are compared as plain strings.
	 */
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}

			switch (event.getName()) {
			case "preference.language.changed": {
				// A language change reruns the text refresh sequence from initialize, inside a
				// privileged block.
				AccessController.doPrivileged(new PrivilegedAction<Void>() {
                    @Override
                    public Void run() {
                    	refreshTexts();
                    	gaugeController.applyLabelTexts();
                    	graphController.refreshSeriesNames();
                    	resultsController.resetLabels();
                    	animationController.installTooltips();
						return null;
                    }
                });
				break;
			}
			case "preference.settings.read.done": {
				if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
					// nothing to do
				}
				break;
			}
			case "preference.preferences.read.done": {
				if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
					// This break ends the case early, so the server check below runs only on the
					// desktop.
					break; // skipping this event outside the desktop
				}

				// no server selected? offer a link to the settings page
				String provider = (String) Preferences.getPreference("Provider");
				String servername = (String) Preferences.getPreference("ServerName");
				Long serverport = (Long) Preferences.getPreference("ServerPort");
				if (provider == null || provider.isEmpty() || servername == null || servername.isEmpty()
						|| serverport == null || serverport <= 0) {
					if (serverLink == null) {
						serverLink = new Hyperlink();
						serverLink.setOnAction(new EventHandler<ActionEvent>() {
				            @Override
				            public void handle(ActionEvent event) {
				            	// Clicking the link fires the trigger that opens the combined
				            	// settings dialog on its "tabServer" tab.
				            	TypedEventDispatcher.getInstance().fireEvent(
				            			CombinedSettingsDialogController.getShowDialogTrigger(true, "tabServer"));
				            }
				        });
					}
					serverLink.setText(StringResource.getString("default.msg.serverselection.todo"));

					// The contains check keeps a single copy of the link when this event repeats
					// while no server is configured.
					if (!msgContainer.getChildren().contains(serverLink)) {
						msgContainer.getChildren().add(serverLink);
					}
				} else {
					// Once a server is configured the link is taken out of msgContainer; the
					// instance itself is kept for reuse.
					if (serverLink != null) {
						msgContainer.getChildren().remove(serverLink);
					}
				}
				break;
			}
			case "preference.history.read.done": {
				if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
					// nothing to do
				}
				break;
			}
			case "preference.settings.write.done": {
				if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
					// nothing to do
				}
				break;
			}
			case "preference.preferences.write.done": {
				// Repeats the read.done server check after preferences are written, so saving a
				// server removes the link and clearing one shows it.
				if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
					break; // skipping this event outside the desktop
				}

				// no server selected? offer a link to the settings page
				String provider = (String) Preferences.getPreference("Provider");
				String servername = (String) Preferences.getPreference("ServerName");
				Long serverport = (Long) Preferences.getPreference("ServerPort");
				if (provider == null || provider.isEmpty() || servername == null || servername.isEmpty()
						|| serverport == null || serverport <= 0) {
					if (serverLink == null) {
						serverLink = new Hyperlink();
						serverLink.setOnAction(new EventHandler<ActionEvent>() {
				            @Override
				            public void handle(ActionEvent event) {
				            	TypedEventDispatcher.getInstance().fireEvent(
				            			CombinedSettingsDialogController.getShowDialogTrigger(true, "tabServer"));
				            }
				        });
					}
					serverLink.setText(StringResource.getString("default.msg.serverselection.todo"));

					if (!msgContainer.getChildren().contains(serverLink)) {
						msgContainer.getChildren().add(serverLink);
					}
				} else {
					if (serverLink != null) {
						msgContainer.getChildren().remove(serverLink);
					}
				}
				break;
			}
			case "preference.history.write.done": {
				if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
					// nothing to do
				}
				break;
			}
			case "preference.UserId": {
				animationController.installTooltips();
				break;
			}
			case "preference.ServerName": {
				// A server name change refreshes texts like a language change, and it also resets
				// the device images before the tooltips are reinstalled.
				AccessController.doPrivileged(new PrivilegedAction<Void>() {
                    @Override
                    public Void run() {
                    	refreshTexts();
                    	gaugeController.applyLabelTexts();
                    	graphController.refreshSeriesNames();
                    	resultsController.resetLabels();
                    	animationController.updateDeviceImages(false, false);
                    	animationController.installTooltips();
						return null;
                    }
                });
				break;
			}
			case "preference.settings.https": {
				AccessController.doPrivileged(new PrivilegedAction<Void>() {
                    @Override
                    public Void run() {
                    	animationController.updateDeviceImages(false, false);
                    	animationController.installTooltips();
						return null;
                    }
                });
				break;
			}
			case "preference.CgiPath": {
				AccessController.doPrivileged(new PrivilegedAction<Void>() {
                    @Override
                    public Void run() {
                    	refreshTexts();
                    	gaugeController.applyLabelTexts();
                    	graphController.refreshSeriesNames();
                    	resultsController.resetLabels();
                    	animationController.installTooltips();
						return null;
                    }
                });
				break;
			}
			case "preference.ConnectionType": {
				// Uses the new value carried by the event instead of the stored preference,
				// combined with the last Wi-Fi flag from event 2137, with the same "sat" rule as
				// that event.
				String ct = (String)event.getContent();
				if (!wifiMode) {
					if (!ct.toLowerCase(Locale.ENGLISH).contains("sat")) {
						connectionType = ConnectionType.DEFAULT;
					} else {
						connectionType = ConnectionType.SAT;
					}
				} else {
					if (!ct.toLowerCase(Locale.ENGLISH).contains("sat")) {
						connectionType = ConnectionType.WIFI;
					} else {
						connectionType = ConnectionType.SAT_WIFI;
					}
				}
				animationController.setConnectionType(connectionType);
				break;
			}
			case "preference.ConnectionSpeed": {
				gaugeController.runUpdateTicks(true); // animate the gauge in case connection speed changed
				break;
			}
			case "js.appletReadSettings.response": {
				String response = (String)event.getContent();
				// A null parse result leaves the preferences untouched; otherwise each field is
				// written under its settings key, including "settings.duration", which
				// loadDurations reads for the average texts.
				CookieSettingsRoot data = NetworkInfo.parseCookieSettings(response);
				if (data != null) {
					Preferences.setPreference("settings.down", data.getDownloadStreams());
					Preferences.setPreference("settings.up", data.getUploadStreams());
					Preferences.setPreference("settings.buffersize", data.getBuffersize());
					Preferences.setPreference("settings.duration", data.getDuration());
					Preferences.setPreference("settings.multi.value", data.getMulti());
					Preferences.setPreference("settings.autostart", data.getAutostart());
					Preferences.setPreference("settings.https", data.getHttpsEnabled());
					Preferences.setPreference("settings.location", data.getLocationEnabled());
				}
				break;
			}
			}
		}
	}
}
