/*
 * Boots the JavaFX speed-test client, which runs either inside a web page as an applet or as a
 * desktop program. It routes every persistence and navigation request through TypedEventDispatcher
 * events. start picks the environment (main sets DESKTOP before launch, otherwise APPLET), sizes
 * the window from stored settings, loads Root.fxml, registers four listeners and then fires the
 * startup read events. JsEventListener turns js.* events into JavaScript calls on the page in
 * APPLET mode, or into background repository tasks in DESKTOP mode, where ReadyListener waits for
 * all three reads before starting the update check. Test results arrive as events named "2039" and
 * go back out as js.appletWriteHistory, as a capped cookie string built from the shared
 * cookieHistory field in the applet or as a TestDetails object on the desktop.
 */
package ch.dorlavo.performanceapplet.fx;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.json.CookieSettingsRoot;
import ch.dorlavo.performanceapplet.fx.model.json.Manifest;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.task.AppReadHistoryTask;
import ch.dorlavo.performanceapplet.fx.task.AppReadSettingsTask;
import ch.dorlavo.performanceapplet.fx.task.AppReadyTask;
import ch.dorlavo.performanceapplet.fx.task.AppSetPreferenceTask;
import ch.dorlavo.performanceapplet.fx.task.AppWriteHistoryTask;
import ch.dorlavo.performanceapplet.fx.task.AppWriteSettingsTask;
import ch.dorlavo.performanceapplet.fx.task.UpdateTask;
import ch.dorlavo.performanceapplet.fx.test.TestDetails;
import ch.dorlavo.performanceapplet.fx.test.SpeedTestController;
import ch.dorlavo.performanceapplet.fx.ui.AttentionPopupDialogController;
import ch.dorlavo.performanceapplet.fx.ui.InitializeDialogController;
import ch.dorlavo.performanceapplet.fx.ui.RootController;
import ch.dorlavo.performanceapplet.fx.ui.UpdateDialogController;
import ch.dorlavo.performanceapplet.fx.ui.VersionDialogController;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.JsBridge;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import ch.dorlavo.performanceapplet.fx.util.SpeedtestLoggerImpl;
import ch.dorlavo.speedtest.library.measurement.utils.os.SystemDetection;

import java.io.File;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Paint;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.DataException;
import unnamed.Latency;
import unnamed.RepositoryProvider;
import unnamed.TestRepository;

public class Main extends Application {
    static {
        // Set in a static initializer so the property, which names SpeedtestLoggerImpl as the
        // implementation for the library's logger interface key, is in place before main or start
        // runs any library code.
        System.setProperty(
            "ch.dorlavo.speedtest.library.utils.SpeedtestLoggerInterface",
            SpeedtestLoggerImpl.class.getName());
    }

    private static final Logger LOGGER = LogManager.getLogger(Main.class
        .getName());

    /**
     * Initial scene size when nothing is stored, and the value readWindowPreferences falls back to
     * when a stored size is null.
     */
    private static final double DEFAULT_WIDTH = 1050.0;
    private static final double DEFAULT_HEIGHT = 600.0;

    /**
     * Stage minimum size set in start, equal to the defaults.
     */
    private static final double MIN_WIDTH = 1050.0;
    private static final double MIN_HEIGHT = 600.0;

    /**
     * Repository setting keys for the desktop window geometry, read in readWindowPreferences;
     * WindowCloseHandler writes the width and height keys.
     */
    private static final String KEY_WINDOW_MAXIMIZED = "window.maximized";
    private static final String KEY_WINDOW_WIDTH = "window.width";
    private static final String KEY_WINDOW_HEIGHT = "window.height";

    /** Maximum number of test details kept in the applet history cookie. */
    public static final int TEST_DETAIL_COOKIE_LIMIT = 25;

    /**
     * Orders history newest first (see TestDetailsComparator); storeInApplet sorts with it before
     * the list is capped and serialized.
     */
    private Comparator<TestDetails> testDetailsComparator =
    	new TestDetailsComparator();
    
    /** Only used/initialized in/for desktop/standalone app. Not used or null in applet. */
    private TestRepository dao = null;
    
    /** Holds the saved test history for use in the applet. */
    private String cookieHistory = "";

    /**
     * Runs on the JavaFX application thread, either after main on the desktop or when the applet
     * host starts the application. Any exception while building the window is logged as fatal and
     * the platform exits.
     */
    @Override
    public void start(Stage primaryStage) {
        // initialize the latency measurement settings
        Latency.init(100L, 10000L, 200L);

        // the applet does not call main, so the environment is not set yet
        if (null == AppState.getEnvironment()) {
            AppState.setEnvironment(AppState.Environment.APPLET);
            // Applet runs store this preference as false; the desktop path leaves it untouched
            // here.
            Preferences.setPreference("settings.location", false);
        }

        LOGGER.debug("ApplicationInfo: " + AppState.getEnvironment());
        if (AppState.getEnvironment() == AppState.Environment.DESKTOP) {
        }
        logParameters();
        LOGGER.trace(String.format(Locale.ENGLISH, "file=%s",
        	(new File(".")).getAbsolutePath()));
        LOGGER.trace(String.format(Locale.ENGLISH, "user.dir=%s",
        	System.getProperty("user.dir", "--")));

        // dao is null outside DESKTOP or when the repository cannot be created;
        // readWindowPreferences then leaves windowSetup at its defaults.
        dao = createDao();
		WindowSetup windowSetup = new WindowSetup();
        readWindowPreferences(dao, windowSetup);

        // Listeners are registered before the UI is built so that the events fired later by
        // registerStartupTasks have receivers.
        try {
            // listen to property value changes
            registerEventListeners(primaryStage);

            // load main scene from fxml
            final FXMLLoader fxmlLoader = new FXMLLoader();
            // The bundle resolves the %key text references in the FXML.
            fxmlLoader.setResources(StringResource.getResourceBundle());
            fxmlLoader.setLocation(Main.class.getResource("ui/layout/Root.fxml"));
            Pane root = fxmlLoader.load();

            // getController returns the controller only after load() has run.
            RootController controller = fxmlLoader.getController();
            // necessary for opening a new tab on the browser
            controller.setHostServices(getHostServices());

            LOGGER.trace("windowSetup.width=" + windowSetup.width);
            LOGGER.trace("windowSetup.height=" + windowSetup.height);
            // The scene takes the stored or default size; on the desktop the stage size is set
            // again below unless the last session was maximized.
            final Scene scene = new Scene(root, windowSetup.width, windowSetup.height);
            // add default styleclass
            scene.getRoot().getStyleClass().add("main-root");
            // The stylesheet and icon paths are resolved relative to Main's package, so both live
            // in its res subfolder.
            scene.getStylesheets().add(getClass().getResource("res/application.css").toExternalForm());

            // app specific logo/icons
            try (InputStream iconStream = Main.class.getResourceAsStream("res/icon.png")) {
                primaryStage.getIcons().add(new Image(iconStream));
            }
            // set app title
            primaryStage.setTitle(StringResource
                .getString("menu.basic.hyperlink.speedtest.dorlavo"));

            // set scene and show visible application
            primaryStage.setScene(scene);
            primaryStage.setMinWidth(MIN_WIDTH);
            primaryStage.setMinHeight(MIN_HEIGHT);
            if (AppState.getEnvironment() == AppState.Environment.DESKTOP) {
            	// On the desktop the window is placed at the top-left corner of the primary
            	// screen's visual bounds, which exclude task bars and docks.
            	final Screen screen = Screen.getPrimary();
            	final Rectangle2D bounds = screen.getVisualBounds();
				primaryStage.setX(bounds.getMinX());
				primaryStage.setY(bounds.getMinY());
				// When the last session was maximized, no explicit stage size is set and the
				// scene's size stands.
				if (!windowSetup.maximized) {
					primaryStage.setWidth(windowSetup.width);
					primaryStage.setHeight(windowSetup.height);
				}
            }
			primaryStage.show();
			// The close handler is attached after show; it ends with Platform.exit, so closing the
			// main window ends the application.
			primaryStage.setOnCloseRequest(new WindowCloseHandler(dao, primaryStage));

			// Fired last, once the stage is visible and all listeners exist.
			registerStartupTasks();
        } catch (final Exception e) {
            LOGGER.fatal("Could not initalize Applet, " + e.getMessage(), e.fillInStackTrace());
            // if we cannot open the applet, we are lost
            Platform.exit();
        }
    }

    /**
     * Logs only named parameters (the --key=value form); unnamed ones are not logged, and a null
     * Parameters object yields an empty map.
     */
    private void logParameters() {
        final Parameters params = getParameters();
        Map<String, String> paramsMap = (null == params) ? 
        		Collections.<String, String>emptyMap() : params.getNamed();
        for (final Map.Entry<String,String> p : paramsMap.entrySet()) {
        	LOGGER.debug("param[" + p.getKey() + "]=" + p.getValue());
        }
    }

	/** For desktop use only!
	 * @return may return <code>null</code> */
    private TestRepository createDao() {
		// Returns null in the applet or on a DataException; start, readWindowPreferences and
		// WindowCloseHandler all check for null.
		if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
            return null;
        }
        try {
            return RepositoryProvider.getRepository();
        } catch (final DataException exc) {
            LOGGER.error("A problem while creating a DAO occured.", exc);
            return null;
        }
	}

	/**
	 * Four listeners are attached to the dispatcher singleton, and each receives only the event
	 * names listed with it.
	 */
	private void registerEventListeners(final Stage primaryStage) {
		// bind event js.appletReady, js.appletSetPreference for call in JavaScript
		final JsEventListener jsTrigger = new JsEventListener();
		// js.alert is registered here; the desktop handler takes no action for it, while in the
		// applet it is passed to the page like the other js.* events.
		TypedEventDispatcher.getInstance().addListener(
		    jsTrigger, "js.appletReady",
		    "js.appletSetPreference", "js.alert",
		    "js.appletWriteHistory",
		    "js.appletReadHistory",
		    "js.appletWriteSettings",
		    "js.appletReadSettings");
		// bind event open external documents
		final OpenDocumentListener openDocumentEventListener =
            new OpenDocumentListener();
		TypedEventDispatcher.getInstance().addListener(
		    openDocumentEventListener,
		    "preference.openDocument.myResults",
		    "preference.openDocument.publicStats",
		    "preference.openDocument.dorlavo",
		    "preference.openDocument.speedtest",
		    "preference.openDocument.qa",
		    "preference.openDocument.about",
		    "preference.openDocument.about.speedtest",
		    "preference.openDocument.license",
		    "preference.openDocument.feedback.dorlavo",
		    "preference.openDocument.feedback.isp",
		    "preference.openDocument.app.dl",
		    "preference.openDocument.java");
		// bind event change preferences
		final PreferenceListener preferenceEventListener = new PreferenceListener(primaryStage);
		// listen for language, scene fill and app update changes
		TypedEventDispatcher.getInstance().addListener(preferenceEventListener, 
		    "preference.Language",
		    "preference.JFXSceneFill",
		    "preference.AppUpdate");

		// listen for test detail results that can be saved
		TestDetailsListener testDetailsEventListener = new TestDetailsListener();
		// Test results are published under the event name "2039", the decimal string that
		// TestDetailsListener parses back into an int.
		TypedEventDispatcher.getInstance().addListener(
		    testDetailsEventListener, Integer.toString(2039));
	}

	/**
	 * Mutable holder filled by readWindowPreferences and read in start; its defaults apply
	 * whenever nothing could be read.
	 */
	private class WindowSetup {
		protected boolean maximized = false;
		protected double width = DEFAULT_WIDTH;
		protected double height = DEFAULT_HEIGHT;

		protected WindowSetup() {
		}
	}

	/**
	 * Returns unchanged outside DESKTOP or when dao is null. All three values are read before any
	 * field is assigned, so a DataException or a failed cast (for example a non-Boolean stored
	 * under window.maximized) leaves every field at its default rather than a mix.
	 */
	private void readWindowPreferences(final TestRepository dao, final WindowSetup windowSetup) {
		if (AppState.getEnvironment() != AppState.Environment.DESKTOP) {
            return;
        }
		if (null == dao) {
			LOGGER.warn("A problem while creating a DAO occured. It is still not initialized!");
			return;
		}
		// this is specific for the installed standalone application
		final Screen primaryScreen = Screen.getPrimary();
		final Rectangle2D visualBounds = primaryScreen.getVisualBounds();
		try {
			final Boolean lastMaximized = (Boolean)dao.getSetting(KEY_WINDOW_MAXIMIZED);
			final Double lastWidth = readLastWidth(dao, visualBounds);
			final Double lastHeight = readLastHeight(dao, visualBounds);
			windowSetup.maximized = (lastMaximized == null) ? false : lastMaximized.booleanValue();
			windowSetup.width = (lastWidth == null) ? DEFAULT_WIDTH : lastWidth.doubleValue();
			windowSetup.height = (lastHeight == null) ? DEFAULT_HEIGHT : lastHeight.doubleValue();
		} catch (final DataException e) {
			LOGGER.error("A problem occurred while reading the window preferences.", e);
		} catch (final Exception e) {
			LOGGER.error("An unspecified problem occurred while reading the window preferences.", e);
		}
	}

	/**
	 * Falls back to DEFAULT_WIDTH, then caps the result at the visual width minus 100 pixels: on a
	 * 1366-wide screen a stored 1400 becomes 1266, while a stored 900 stays 900. The result is
	 * never null.
	 */
	private Double readLastWidth(final TestRepository dao, final Rectangle2D visualBounds) throws DataException {
		Double lastWidth = (Double)dao.getSetting(KEY_WINDOW_WIDTH);
		if (lastWidth == null) lastWidth = DEFAULT_WIDTH;
		if (null != visualBounds && (lastWidth > visualBounds.getWidth() - 100)) {
			lastWidth = visualBounds.getWidth() - 100;
		}
		return lastWidth;
	}

	/**
	 * Same rule for the height: on a 768-high visual area the cap is 668, so the default 600 stays
	 * while a stored 700 becomes 668.
	 */
	private Double readLastHeight(final TestRepository dao, final Rectangle2D visualBounds) throws DataException {
		Double lastHeight = (Double)dao.getSetting(KEY_WINDOW_HEIGHT);
		if (lastHeight == null) lastHeight = DEFAULT_HEIGHT;
		if (null != visualBounds && (lastHeight > visualBounds.getHeight() - 100)) {
			lastHeight = visualBounds.getHeight() - 100;
		}
		return lastHeight;
	}

	/**
	 * Handles the main window's close request: asks a running test to stop, stores the current
	 * size on the desktop, then exits the JavaFX platform.
	 */
	private class WindowCloseHandler implements EventHandler<WindowEvent> {
		private final TestRepository dao;
		private final Stage primaryStage;

		public WindowCloseHandler(final TestRepository dao,
				final Stage primaryStage) {
			this.dao = dao;
			this.primaryStage = primaryStage;
		}

		public void onWindowClose(final WindowEvent event) {
			// The stop flag is set only for a running test that has not yet been asked to stop.
			if (SpeedTestController.isRunning() && ! SpeedTestController.isStopRequested()) {
				SpeedTestController.setStopRequested(true);
			}

		    if (AppState.getEnvironment() == AppState.Environment.DESKTOP) {
                if (null != dao) {
                	try {
                		// The size is stored as Double objects, which matches the casts in
                		// readLastWidth and readLastHeight on the next start.
                		dao.putSetting(KEY_WINDOW_WIDTH,
                				new Double(primaryStage.getWidth()));
                		dao.putSetting(KEY_WINDOW_HEIGHT,
                				new Double(primaryStage.getHeight()));
                	} catch (final DataException e) {
                		LOGGER.error("A problem occurred while saving the window preferences.", e);
                	}
                }
            }

		    // Exit runs whether or not the size could be saved.
		    Platform.exit();
		}

		@Override
		public void handle(final WindowEvent event) {
			onWindowClose(event);
		}
	}

	/**
	 * Fires the init-dialog show trigger and then the three startup reads in order: settings,
	 * preferences (js.appletReady) and history. On the desktop the listeners are added only after
	 * firing; this still catches the results, because the tasks' success handlers run on the FX
	 * application thread, which stays busy in start until this method returns.
	 */
	private void registerStartupTasks() {
		TypedEventDispatcher.getInstance().fireEvent(
		    InitializeDialogController.getShowInitTrigger(true, null));
		// trigger read settings event
		TypedEventDispatcher.getInstance().fireEvent(
		    "js.appletReadSettings", Object[].class);
		// trigger read preferences event
		TypedEventDispatcher.getInstance().fireEvent(
		    "js.appletReady", Object[].class);
        // trigger read history event
        TypedEventDispatcher.getInstance().fireEvent(
            "js.appletReadHistory", Object[].class);

        if (AppState.getEnvironment() == AppState.Environment.DESKTOP) {
			final ChangeListener<Boolean> appReadyListener = new ReadyListener();
			AppState.appReadSettingsProperty().addListener(appReadyListener);
			AppState.appReadyProperty().addListener(appReadyListener);
			AppState.appReadHistoryProperty().addListener(appReadyListener);
		}
	}

	/**
	 * Checks all three desktop read flags whenever any one of them changes; each read task sets
	 * only its own flag, so the update task starts on the change that leaves all three true.
	 */
	private class ReadyListener implements ChangeListener<Boolean> {

		@Override
		public void changed(final ObservableValue<? extends Boolean> observable,
		                final Boolean oldValue, final Boolean newValue) {
			// A null flag counts as not done, so each flag stays false until its task succeeds.
			boolean readSettingsDone = (null == AppState.getAppReadSettings()) ? false : AppState.getAppReadSettings();
			boolean readyDone = (null == AppState.getAppReady()) ? false : AppState.getAppReady();
			boolean readHistoryDone = (null == AppState.getAppReadHistory()) ? false : AppState.getAppReadHistory();

			LOGGER.trace(String.format(Locale.ENGLISH,
			    "Is the Dektop environment ready? READ_SETTINGS:%b && READY:%b && READ_HISTORY:%b ==> DONE:%b",
			    readSettingsDone, readyDone, readHistoryDone,
			    readSettingsDone && readyDone && readHistoryDone));

			if (readSettingsDone && readyDone && readHistoryDone) {
				// The update check runs on its own thread; its outcome comes back through
				// onUpdateSucceeded or through the exception listener.
				final Thread updateThread = new Thread(createUpdateTask());
				updateThread.start();
			}
		}


		private UpdateTask createUpdateTask() {
			final UpdateTask updateTask = new UpdateTask();
			updateTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			    public void handle(final WorkerStateEvent event) {
			        onUpdateSucceeded(event);
				}
			});
			// Failures are observed through exceptionProperty rather than setOnFailed, and the
			// listener only logs them.
			updateTask.exceptionProperty().addListener(
			    new ChangeListener<Throwable>() {
			        public void changed(final ObservableValue<? extends Throwable> observable,
			                        final Throwable oldValue, final Throwable newValue) {
			            onUpdateFailed(observable, oldValue, newValue);
			        }
			});
			return updateTask;
		}

		/**
		 * Fires preference.javascript.ready on the desktop, the same event that javascriptReady
		 * fires for the applet. The task value is an Object[] whose first element is the update
		 * flag; the second element, a Manifest, is passed to the version dialog only when that
		 * flag is TRUE, while null or FALSE shows nothing.
		 */
		private void onUpdateSucceeded(final WorkerStateEvent event) {
		    // start the gui only if everything is fine
		    TypedEventDispatcher.getInstance().fireEvent(
		        "preference.javascript.ready", Boolean.TRUE);

		    final Object[] result = (Object[]) event.getSource().getValue();
		    LOGGER.info("UpdateTask: updateAvailable=" + result[0]);

		    final Boolean update = (Boolean)result[0];
		    if (update != null && update) {
		        TypedEventDispatcher.getInstance().fireEvent(
		            VersionDialogController.getShowDialogTrigger(true, (Manifest) result[1]));
		    }
		}

		private void onUpdateFailed(final ObservableValue<? extends Throwable> observable,
		    final Throwable oldValue, final Throwable newValue) {
		    LOGGER.error("A problem occured while reading the settings (during READ SETTINGS).", newValue);
		}
	}

	/**
	 * Main method to start the applet. Just calls the <code>launch</code>
	 * method. The applet is continued in <code>start</code>.
	 *
	 * @param args the parameters to the main method
	 */
	public static void main(final String[] args) {
	    // Setting DESKTOP before launch is how start tells the two environments apart.
	    AppState.setEnvironment(AppState.Environment.DESKTOP);
	    launch(args);
	}

    /**
     * Bridge to set a string preference. For the connection speed the
     * down/up values are stored individually as well.
     *
     * @param name the name of the preference
     * @param pref the value to update
     */
    public void setStringPreference(final String name, final String pref) {
        // doPrivileged runs the write with this class's own permissions rather than those of the
        // calling page script.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                Preferences.setPreference(name, pref);
                
                // also set the down/up values for ConnectionSpeed individually
                if ("ConnectionSpeed".equals(name)) {
                    Preferences.setPreference(
                        "ConnectionSpeed", pref);
                    if (!"other".equals(pref)) {
                        // A value without "/" or with non-numeric parts throws here, after
                        // ConnectionSpeed itself has already been stored.
                        final String[] connVal = pref.split("[/]");
                        Preferences.setPreference("ConnectionSpeedDown",
                            Long.parseLong(connVal[0]));
                        Preferences.setPreference("ConnectionSpeedUp",
                        	Long.parseLong(connVal[1]));
                    } else {
                        Preferences.setPreference("ConnectionSpeedDown", 0L);
                        Preferences.setPreference("ConnectionSpeedUp", 0L);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Bridge to set a long preference.
     *
     * @param name the name of the preference
     * @param pref the value to parse and store
     */
    public void setLongPreference(final String name, final String pref) {
        // An unparsable value is logged and the preference keeps its old value; for example "12.5"
        // fails Long.parseLong and nothing is stored.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                try {
                    final Long lPref = Long.parseLong(pref);
                    Preferences.setPreference(name, lPref);
                } catch (final NumberFormatException e1) {
                    LOGGER.error(
                        "Could not set preference, " + e1.getMessage(),
                            e1.fillInStackTrace());
                }
                return null;
            }
        });
    }

    /**
     * Bridge to set a double preference.
     *
     * @param name the name of the preference
     * @param pref the value to parse and store
     */
    public void setDoublePreference(final String name, final String pref) {
        // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3" (stored
        // as 1000.0); any other text is logged and skipped.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                try {
                    final Double dPref = Double.parseDouble(pref);
                    Preferences.setPreference(name, dPref);
                } catch (final NumberFormatException e1) {
                    LOGGER.error(
                        "Could not set preference, " + e1.getMessage(),
                            e1.fillInStackTrace());
                }
                return null;
            }
        });
    }

    /**
     * Bridge to signal that the JavaScript handler is ready to process events.
     */
    public void javascriptReady() {
        // check if dialog was already displayed
        if (((InitializeDialogController.ShowInitDialog)InitializeDialogController.getShowInitTrigger()).isConfirmed()) {
            // The init dialog is hidden only when its current trigger reports that it was
            // confirmed; otherwise it is left as it is.
            TypedEventDispatcher.getInstance().fireEvent(
                InitializeDialogController.getShowInitTrigger(false, null));
        }

        // finally fire the initialized event
        TypedEventDispatcher.getInstance().fireEvent(
            "preference.javascript.ready", Boolean.TRUE);
    }

	/**
	 * Listener for the JavaScript bridge events like js.appletReady,
	 * js.appletSetPreference, js.appletReadHistory, js.appletReadSettings,
	 * js.appletWriteHistory, js.appletWriteSettings and js.alert.
	 */
    private class JsEventListener extends TypedEventDispatcher.EventListener<Object[]> {
    	/**
    	 * This listener's own lazily created repository, separate from Main.dao; ensureDao fills
    	 * it on the first desktop event.
    	 */
    	private TestRepository dao = null;

		@Override
		public void handleEvent(final TypedEventDispatcher.Event<Object[]> event) {
			// Events without a name are dropped before any environment check.
			if (null == event || null == event.getName() || event.getName().isEmpty()) return;
			LOGGER.debug("Handle Event " + event.getName() + " for Environment Type '" +
					AppState.getEnvironment() + "'");
			switch (AppState.getEnvironment()) {
			case APPLET:
				// the page's JSObject may only be called on the FX thread
				FxThread.run(() -> handleAppletEvent(event));
				break;
			case DESKTOP:
				// Desktop events are handled on the dispatching thread; the repository work itself
				// is moved to background threads by the helpers below.
				handleDesktopEvent(event);
			break;
			default:
			    LOGGER.debug("Unknown Environment Type: " + AppState.getEnvironment());
			    break;
			}
		}
	
		/**
		 * Uses the JSObect handler to send the event to the cookie in the
		 * web page.
		 *
		 * @param event the event to use
		 */
		private void handleAppletEvent(final TypedEventDispatcher.Event<Object[]> event) {
			// JsBridge returns null when there is nothing to send for this event, which ends
			// handling with no follow-up event.
			final String js = JsBridge.buildJsCall(event.getName(), event.getContent());
			// ignore empty calls
			if (null == js) return;
	
			LOGGER.debug("JavaScript: " + js);
			// Without a page window object the event is dropped and no follow-up event is fired
			// either.
			final JSObject jsWin = AppState.getWebContext();
			// if web context could not be aquired, quit immediate
			if (null == jsWin) return;
	
			// publish the event to the js handler in the web page
			Object response = null;
			try {
				// A JSException shows a popup and leaves response null, so only the follow-up
				// event below is fired.
				response = jsWin.eval(js);
			} catch (final JSException e1) {
                showJsErrorPopup(event.getName());
			}
			// send the response to all listeners
			if (null != response)
			    TypedEventDispatcher.getInstance().fireEvent(event.getName() + ".response", response);
			// send the follow-up event to all listeners (even if the response is null)
			createEvent(event.getName(), response);
		}

        private void showJsErrorPopup(final String eventName) {
            // A failure on js.appletReady passes Duration.millis(100) and the init-error message
            // key; any other event passes no duration and the generic message key.
            if ("js.appletReady".equals(eventName)) {
                // if happens on start display only the reason
                TypedEventDispatcher.getInstance().fireEvent(
                    AttentionPopupDialogController
                        .getShowAttentionPopupDialogTrigger(true,
                                                            Duration.millis(100),
                                                            "dialog.attention.label.msg.jsErrorDuringInit"));
            } else {
                TypedEventDispatcher.getInstance().fireEvent(
                    AttentionPopupDialogController
                        .getShowAttentionPopupDialogTrigger(true,
                                                            null,
                                                            "dialog.attention.label.msg.jsErrorGeneric"));
            }
        }
    
		/**
		 * Maps each JavaScript call to its .done event. js.appletReadHistory also keeps a String
		 * response in Main.cookieHistory, which storeInApplet later merges new results into; a
		 * null or non-String response leaves the old history in place.
		 */
		private void createEvent(final String eventName, final Object response) {
            switch (eventName) {
            case "js.appletReadSettings":
                TypedEventDispatcher.getInstance().fireEvent("preference.settings.read.done");
                break;
            case "js.appletReady":
                TypedEventDispatcher.getInstance().fireEvent("preference.preferences.read.done");
                break;
            case "js.appletReadHistory":
                if (response instanceof String) {
                	LOGGER.debug("Read Result from Cockie: " + response);
                	Main.this.cookieHistory = (String)response;
                }
                TypedEventDispatcher.getInstance().fireEvent("preference.history.read.done");
                break;
            case "js.appletWriteSettings":
                TypedEventDispatcher.getInstance().fireEvent("preference.settings.write.done");
                break;
            case "js.appletWriteHistory":
                TypedEventDispatcher.getInstance().fireEvent("preference.history.write.done");
                break;
            case "js.appletSetPreference":
            default:
                break;
            }
		}

		/**
		 * Handles a desktop application event by starting the matching
		 * repository task.
		 *
		 * @param event the event to handle
		 */
		private void handleDesktopEvent(final TypedEventDispatcher.Event<Object[]> event) {
			// The repository is created on the first desktop event and reused for the ones that
			// follow.
			ensureDao();
			final Object[] content = event.getContent();
			switch (event.getName()) {
			case "js.appletReadSettings":
				readSettings();
				break;
			case "js.appletReady":
				readPreferences();
				break;
			case "js.appletReadHistory":
				readHistory();
				break;
			case "js.appletSetPreference":
				setPreference(content);
				break;
			case "js.appletWriteSettings":
				writeSettings(content);
				break;
			case "js.appletWriteHistory":
				writeHistory(content);
				break;
			// js.alert has no desktop action.
			case "js.alert":
			default:
				break;
			}
		}

		/**
		 * Creates the repository once; while creation keeps failing, dao stays null and every call
		 * logs the error again.
		 */
		private void ensureDao() {
			if (null == dao) {
	        	try {
	        		dao = RepositoryProvider.getRepository();
	        	} catch (final DataException exc) {
	        		LOGGER.error("A problem while creating a DAO occured.", exc);
	        	}
	        }
			if (null == dao) {
        		LOGGER.warn("A problem while creating a DAO occured. It is still not initialized!");
	            return;
	        }
		}

		/**
		 * On success sets the AppReadSettings flag that ReadyListener waits for; a failure is only
		 * logged, so that flag stays unset and the update check does not start in this run.
		 */
		private void readSettings() {
            final AppReadSettingsTask readSettingsTask = new AppReadSettingsTask(dao);
            readSettingsTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                public void handle(final WorkerStateEvent event) {
                    AppState.setAppReadSettings(Boolean.TRUE);
                }
            });
            readSettingsTask.exceptionProperty().addListener(new ChangeListener<Throwable>() {
                public void changed(final ObservableValue<? extends Throwable> observable, final Throwable oldValue,
                        final Throwable newValue) {
                    LOGGER.error("A problem occured while reading the settings (during READ SETTINGS).", readSettingsTask.getException());
                }
            });
            final Thread readSettingsThread = new Thread(readSettingsTask);
            readSettingsThread.start();
		}

		/**
		 * Handles js.appletReady on the desktop; success sets AppReady, the second of the three
		 * flags ReadyListener needs.
		 */
		private void readPreferences() {
			final AppReadyTask readyTask = new AppReadyTask(dao);
            readyTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                public void handle(final WorkerStateEvent event) {
                    AppState.setAppReady(Boolean.TRUE);
                }
            });
            readyTask.exceptionProperty().addListener(new ChangeListener<Throwable>() {
                public void changed(final ObservableValue<? extends Throwable> observable, final Throwable oldValue,
                        final Throwable newValue) {
                    LOGGER.error("A problem occured while reading the preferences (during READY).", readyTask.getException());
                }
            });
            final Thread readyThread = new Thread(readyTask);
            readyThread.start();
        }

		/**
		 * Unlike the other two reads, success also fires js.appletReadHistory.response with the
		 * list (when it is not null) and preference.history.read.done, the same events the applet
		 * path fires after its JavaScript call.
		 */
		private void readHistory() {
            final AppReadHistoryTask readHistoryTask = new AppReadHistoryTask(dao);
            readHistoryTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @SuppressWarnings("unchecked")
                public void handle(final WorkerStateEvent event) {
                    List<TestDetails> detailsFromDB = (List<TestDetails>)event.getSource().getValue();
                    if (detailsFromDB != null) {
                    	TypedEventDispatcher.getInstance().fireEvent("js.appletReadHistory.response", detailsFromDB);
                    }
                    AppState.setAppReadHistory(Boolean.TRUE);
                    TypedEventDispatcher.getInstance().fireEvent("preference.history.read.done");
                }
            });
            readHistoryTask.exceptionProperty().addListener(new ChangeListener<Throwable>() {
                public void changed(final ObservableValue<? extends Throwable> observable, final Throwable oldValue,
                        final Throwable newValue) {
                    LOGGER.error("A problem occured while reading the history (during READ HISTORY).", readHistoryTask.getException());
                }
            });
            final Thread readHistoryThread = new Thread(readHistoryTask);
            readHistoryThread.start();
        }

		/**
		 * content[0] must be a Map from preference name to value, as built by
		 * PreferenceListener.setLanguage; a null array or any other payload is ignored. A FALSE or
		 * null task result is only logged.
		 */
		@SuppressWarnings("unchecked")
        private void setPreference(final Object[] content) {
            if (null == content) return;
            if (! (content[0] instanceof Map<?,?>)) return;
            final Map<String, Object> preferences = (Map<String, Object>)content[0];
            final AppSetPreferenceTask setPreferenceTask = new AppSetPreferenceTask(dao, preferences);
            setPreferenceTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                public void handle(final WorkerStateEvent event) {
                    Boolean result = (Boolean)event.getSource().getValue();
                    if (null == result || ! result) {
                    	LOGGER.warn("Could not store at least one of the preferences!");
                    }
                }
            });
            setPreferenceTask.exceptionProperty().addListener(new ChangeListener<Throwable>() {
                public void changed(final ObservableValue<? extends Throwable> observable, final Throwable oldValue,
                        final Throwable newValue) {
                    LOGGER.error("A problem occured while setting the preferences (during SET PREFERENCE).", setPreferenceTask.getException());
                }
            });
            final Thread setPreferenceThread = new Thread(setPreferenceTask);
            setPreferenceThread.start();
        }

		/**
		 * Only a CookieSettingsRoot in content[0] is written; other payloads are ignored without a
		 * log entry.
		 */
		private void writeSettings(final Object[] content) {
            if (null == content || content.length < 1) return;
            if (! (content[0] instanceof CookieSettingsRoot)) return;
            final CookieSettingsRoot data = (CookieSettingsRoot)content[0];
            final AppWriteSettingsTask writeSettingsTask = new AppWriteSettingsTask(dao, data);
            writeSettingsTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                public void handle(final WorkerStateEvent event) {
                    final Boolean result = (Boolean)event.getSource().getValue();
                    if (null == result || ! result) {
                    	LOGGER.warn(String.format(Locale.ENGLISH, "At least one of the settings could not be stored! result=%s >> %s", result, data.toString()));
                    }
                }
            });
            writeSettingsTask.exceptionProperty().addListener(new ChangeListener<Throwable>() {
                public void changed(final ObservableValue<? extends Throwable> observable, final Throwable oldValue,
                        final Throwable newValue) {
                    LOGGER.error("A problem occured while storing the settings (during WRITE SETTINGS).", writeSettingsTask.getException());
                }
            });
            final Thread writeSettingsThread = new Thread(writeSettingsTask);
            writeSettingsThread.start();
		}

		/**
		 * Accepts only a TestDetails in content[0], which is what storeInDesktop sends.
		 * preference.history.write.done fires after any successful run, even one whose result is
		 * FALSE; it is not fired when the task throws.
		 */
		private void writeHistory(final Object[] content) {
            if (null == content || content.length < 1)  return;
            if (! (content[0] instanceof TestDetails)) return;
            final TestDetails result = (TestDetails)content[0];
            final AppWriteHistoryTask writeHistoryTask = new AppWriteHistoryTask(dao, result);
            writeHistoryTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                public void handle(final WorkerStateEvent event) {
                    Boolean result = (Boolean)event.getSource().getValue();
                    if (null == result || ! result) {
                    	LOGGER.warn("A measurement result could not be stored!");
                    }
                    TypedEventDispatcher.getInstance().fireEvent("preference.history.write.done");
                }
            });
            writeHistoryTask.exceptionProperty().addListener(new ChangeListener<Throwable>() {
                public void changed(final ObservableValue<? extends Throwable> observable, final Throwable oldValue,
                        final Throwable newValue) {
                	LOGGER.error("A problem occured while storing the settings (during WRITE SETTINGS).", writeHistoryTask.getException());
                }
            });
            final Thread writeHistoryThread = new Thread(writeHistoryTask);
            writeHistoryThread.start();
		}

    }

    /**
     * Listener for OpenDocument calls
     */
    private class OpenDocumentListener extends
        TypedEventDispatcher.EventListener<String> {
        @Override
        public void handleEvent(final TypedEventDispatcher.Event<String> event) {
            if (null == event || null == event.getName() || event.getName().isEmpty()) return;
            LOGGER.debug("trigger open document call: " + event.getContent());
            final String content = event.getContent();
            switch (AppState.getEnvironment()) {
            case APPLET:
                // In the applet, the license and about.speedtest documents are shown inside the
                // app by asking the root controller for its internal web view; everything else
                // opens through the host services.
                if (event.getName() == "preference.openDocument.license"
                        || event.getName() == "preference.openDocument.about.speedtest") {
                    // ask the controller to set the license document in center content area
                    TypedEventDispatcher.getInstance().fireEvent(
                        "rootController.setCenterContent",
                            "centerContent.web.internal|" + content);
                }
                else {
                     getHostServices().showDocument(content);
                }
                break;
            case DESKTOP:
                openDocument(event.getName(), content);
                break;
            default:
                break;
            }
        }

        /**
         * On the desktop, the desktop.bool.openLinkInExternalBrowser preference or a mailto link
         * (checked case-insensitively, so "MAILTO:" counts) sends the document to the external
         * browser. Otherwise only license and about.speedtest are shown internally, and app.dl and
         * all other documents still open externally.
         */
        private void openDocument(final String eventName, final String content) {
            final Boolean openExternal = (Boolean) Preferences.getPreference("desktop.bool.openLinkInExternalBrowser");
            if (openExternal || content.toLowerCase(Locale.ENGLISH).startsWith("mailto")) {
                getHostServices().showDocument(content);
            } else {
                switch (eventName) {
                case "preference.openDocument.app.dl":
                    getHostServices().showDocument(content);
                    break;
                case "preference.openDocument.license":
                case "preference.openDocument.about.speedtest":
                    // ask the controller to set the license document in center content area
                    TypedEventDispatcher.getInstance().fireEvent(
                        "rootController.setCenterContent",
                            "centerContent.web.internal|" + content);
                    break;
                default:
                    getHostServices().showDocument(content);
                    break;
                }
            }
        }
    }

	/**
	 * Applies the preference changes on the defined
	 * <code>TypedEventDispatcher</code>.
	 */
	private class PreferenceListener extends TypedEventDispatcher.EventListener<Object> {
		private final Stage primaryStage;

		public PreferenceListener(final Stage primaryStage) {
			this.primaryStage = primaryStage;
		}

		@Override
		public void handleEvent(final TypedEventDispatcher.Event<Object> event) {
			// ignore empty calls
			if (null == event || null == event.getName() || event.getName().isEmpty()) return;
			switch (event.getName()) {
            case "preference.Language":
				setLanguage(event);
				break;
			case "preference.JFXSceneFill":
				setSceneFill(event);
				break;
			case "preference.AppUpdate":
				showUpdateDialog();
				break;
			default:
			    logPreferenceChange(event);
				break;
			}
		}

		/**
		 * Only when StringResource accepts the language is language.changed fired and, on the
		 * desktop, the choice persisted: a one-entry map {Language=value} goes out as
		 * js.appletSetPreference, which JsEventListener.setPreference hands to
		 * AppSetPreferenceTask.
		 */
		private void setLanguage(final TypedEventDispatcher.Event<Object> event) {
			LOGGER.debug("Language=" + Preferences.getPreference("Language"));

			if (StringResource.setLanguage((String)event.getContent())) {
			    TypedEventDispatcher.getInstance().fireEvent("preference.language.changed", Object.class);

			    if (AppState.getEnvironment() == AppState.Environment.DESKTOP) {
			        final Map<String, Object> preferencesToSet = new TreeMap<String,Object>();
                    preferencesToSet.put("Language", event.getContent());
                    TypedEventDispatcher.getInstance()
                                    .fireEvent("js.appletSetPreference",
                                               new Object[] {preferencesToSet});
			    }
			}
		}

		/**
		 * The content must be a color string that Paint.valueOf understands, such as "#ffffff" or
		 * "white"; nothing changes before the stage has a scene.
		 */
		private void setSceneFill(final TypedEventDispatcher.Event<Object> event) {
			LOGGER.debug("JFXSceneFill=" + Preferences.getPreference("JFXSceneFill"));
			if (null != primaryStage && null != primaryStage.getScene()) {
			    primaryStage.getScene().setFill(Paint.valueOf((String)event.getContent()));
			}
		}

		/**
		 * Asks where to save the update download: Windows gets a *.exe filter, macOS a *.dmg
		 * filter, and other systems no filter. Cancelling returns null and ends here; otherwise
		 * the chosen path is passed to the update dialog trigger.
		 */
		private void showUpdateDialog() {
            FileChooser fileChooser = new FileChooser();
            FileChooser.ExtensionFilter extFilter = null;

            // Set extension filter
            if (SystemDetection.isWindows()) {
                extFilter = new FileChooser.ExtensionFilter("Executable (*.exe)", "*.exe");
                fileChooser.getExtensionFilters().add(extFilter);
            } else if (SystemDetection.isMac()) {
                extFilter = new FileChooser.ExtensionFilter("Disk Image (*.dmg)", "*.dmg");
                fileChooser.getExtensionFilters().add(extFilter);
            }

            fileChooser.setInitialFileName(StringResource.getString("download.file"));

            // Show save file dialog
            File file = fileChooser.showSaveDialog(primaryStage);
            // the user cancelled the dialog
            if (null == file) return;

            TypedEventDispatcher.getInstance().fireEvent(
                UpdateDialogController.getShowDialogTrigger(true, file.getPath()));
		}

	    /**
	     * Strips the "preference." prefix to look up the stored value, so an event named
	     * "preference.X" also logs the current value of preference "X".
	     */
	    private void logPreferenceChange(final TypedEventDispatcher.Event<Object> event) {
	        LOGGER.trace(event.getName() + " >> " + event.getContent());

            final String cut = event.getName().substring("preference.".length());
            LOGGER.trace(cut + " >> " + Preferences.getPreference(cut));
        }
	}

	/**
	 * Listener for a new TestDetails entry in the history of the results.
	 */
	private class TestDetailsListener extends
	    TypedEventDispatcher.EventListener<TestDetails> {

		@Override
		public void handleEvent(final TypedEventDispatcher.Event<TestDetails> event) {
			// ignore empty calls
			if (null == event || null == event.getName() || event.getName().isEmpty()) return;
			// The event name must be a decimal integer; only 2039 is handled and any other number
			// is logged as unknown. Null content is dropped after the name is parsed.
			final int what = Integer.parseInt(event.getName());
			if (null == event.getContent()) return;
			TestDetails result = event.getContent();

			switch (what) {
            case 2039:
            	storeResult(result);
                break;
            default:
            	LOGGER.warn("Unknow event: " + event.getName());
            	break;
			}
		}

		/**
		 * Storage goes through FxThread.run, as the applet path does for its JSObject calls, and
		 * is then split by environment.
		 */
		private void storeResult(final TestDetails result) {
			FxThread.run(
				new Runnable() {
					@Override
					public void run() {
					    switch (AppState.getEnvironment()) {
						case APPLET:
						    LOGGER.debug("Storing results from applet.");
		                    storeInApplet(result);
		                    break;
		                case DESKTOP:
		                    LOGGER.debug("Storing result for application.");
		                    storeInDesktop(result);
		                    break;
						default:
						    LOGGER.debug("Unknown Environment Type: " + AppState.getEnvironment());
						    break;
					    }
					}
				});
		}

		/**
		 * Parses the cached cookie history, adds the new result, sorts newest first and serializes
		 * the list with the limit TEST_DETAIL_COOKIE_LIMIT. The cache is updated before the write
		 * event, so the next result builds on this one without reading the cookie again; a null
		 * serialization leaves both the cache and the cookie unchanged.
		 */
		private void storeInApplet(final TestDetails result) {
			final List<TestDetails> dest = NetworkInfo.parseTestDetails(cookieHistory);
	        dest.add(result);
	        Collections.sort(dest, testDetailsComparator);
	        final String testDetailsString = NetworkInfo.toTestDetailsString(dest, TEST_DETAIL_COOKIE_LIMIT);
	        if (null != testDetailsString) {
	        	// store it for possible later use
	        	cookieHistory = testDetailsString;
	            // store data to cookie
		        TypedEventDispatcher.getInstance()
		        			.fireEvent("js.appletWriteHistory",
                                       new Object[]{testDetailsString});
	        }
		}

        /**
         * The desktop path sends the TestDetails object itself under the same event name;
         * JsEventListener.writeHistory stores it through AppWriteHistoryTask.
         */
        private void storeInDesktop(final TestDetails result) {
            // hand the result over to the desktop history store
            TypedEventDispatcher.getInstance()
			            .fireEvent("js.appletWriteHistory",
                                   new Object[] { result });
        }

	}

    /**
     * Sorts in descending order: newer testTimestamp first, then larger testSeriesId, then larger
     * testTestId. With equal timestamps, series 7 sorts before series 5, since 7.compareTo(5) is 1
     * and negating it gives -1; entries equal on all three keys compare as 0.
     */
    private static class TestDetailsComparator implements  Comparator<TestDetails> {
        @Override
        public int compare(final TestDetails o1, final TestDetails o2) {
            final Long ts1 = o1.getLong("testTimestamp");
            final Long ts2 = o2.getLong("testTimestamp");
            // Negating each comparison reverses the natural Long order of that key.
            int compare = ts1.compareTo(ts2);
            if (compare != 0) return -compare;
            final Long tdSeries1 = o1.getLong("testSeriesId");
            final Long tdSeries2 = o2.getLong("testSeriesId");
            compare = tdSeries1.compareTo(tdSeries2);
            if (compare != 0) return -compare;
            final Long tdTest1 = o1.getLong("testTestId");
            final Long tdTest2 = o2.getLong("testTestId");
            compare = tdTest1.compareTo(tdTest2);
            if (compare != 0) return -compare;
            return 0;
        }
        
    }
}
