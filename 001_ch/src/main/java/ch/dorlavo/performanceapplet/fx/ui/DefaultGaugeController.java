/*
 * Drives the speed gauge of the measurement screen: it starts, stops and reports measurements
 * through one shared SpeedTestController, turns the stored connection speed into tick labels and
 * maximum rates, and moves the needle and the current-speed label as rates arrive. updateModel
 * chains two background tasks, access data and then the connection model, whose handlers may
 * rewrite the connection preferences before updateTicks reloads the model and relabels the scale.
 * updateTicks writes maxDownRate, maxUpRate and tickExponent, and updateSpeed and
 * animateCurrentSpeed read them, so the needle stays still whenever updateTicks has set the maxima
 * to zero. UI changes requested from other threads are posted through FxThread.run.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.model.ConnectionModel;
import ch.dorlavo.performanceapplet.fx.model.ConnectionProvider;
import ch.dorlavo.performanceapplet.fx.model.ConnectionSpeed;
import ch.dorlavo.performanceapplet.fx.model.ConnectionType;
import ch.dorlavo.performanceapplet.fx.model.InitAccessData;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.task.ConnectionModelTask;
import ch.dorlavo.performanceapplet.fx.task.InitAccessTask;
import ch.dorlavo.performanceapplet.fx.test.SpeedTestController;
import ch.dorlavo.performanceapplet.fx.util.BitRateFormatter;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.GaugeScale;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for the gauge part of the default view; it needs setParentController to be called
 * before any start handler runs, because those handlers reach the animation controller through the
 * parent.
 */
public class DefaultGaugeController {

  private static final Logger LOGGER = LogManager.getLogger(DefaultGaugeController.class.getName());

  private Default2Controller parentController;

  public void setParentController(Default2Controller parentController) {
    this.parentController = parentController;
  }

  /**
   * Created lazily by the first start or network-analysis call and then reused for every later
   * measurement.
   */
  private SpeedTestController measurement = null;

  /**
   * Both transitions act on the needle image: the first animates to each new rate angle, the
   * second returns the needle to the scale minimum; they exist only if the needle view was
   * injected.
   */
  protected RotateTransition needleTransition;
  protected RotateTransition needleResetTransition;

  private ConnectionModel connectionModel = null;
  private InitAccessData initAccessData;

  private InitAccessTask accessDataTask = null;
  /**
   * Upper ends of the scale for download and upload; these starting values hold until updateTicks
   * replaces them, and zero means no needle movement in updateSpeed.
   */
  private double maxDownRate = 1.5E08;
  private double maxUpRate = 1E07;
  /**
   * Unit exponent used to format the current-speed text so it matches the tick unit; it stays -1
   * until updateTicks has scaled the gauge once.
   */
  private int tickExponent = -1;

  @FXML
  protected StackPane stackPaneTacho;
  @FXML
  protected ImageView imageViewTacho;
  @FXML
  protected Label labelTick20;
  @FXML
  protected Label labelTick40;
  @FXML
  protected Label labelTick60;
  @FXML
  protected Label labelTick80;
  @FXML
  protected Label labelTick100;
  @FXML
  protected Label labelTick120;
  @FXML
  protected Label labelTickUnit;

  @FXML
  protected Label labelCurrentSpeed;

  @FXML
  protected ImageView imageViewNeedle;

  @FXML
  protected HBox hboxStart;
  @FXML
  protected Label labelFakeStart;
  @FXML
  protected Label labelStartSimpleMeasurement;
  @FXML
  protected Label labelStartMultiMeasurement;

  @FXML
  protected HBox hboxStop;
  @FXML
  protected Button buttonStop;

  @FXML
  public void handleButtonStart(ActionEvent event) {

    // Only the desktop build checks the server settings; other environments go straight to the
    // connection defaults.
    if (AppState.getEnvironment() == AppState.Environment.DESKTOP) {

      String provider = (String) Preferences.getPreference("Provider");
      String servername = (String) Preferences.getPreference("ServerName");
      Boolean locationRec = (Boolean) Preferences.getPreference("settings.location");
      Long serverport = (Long) Preferences.getPreference("ServerPort");

      // A null location flag means the location question was never answered; the dialog is then
      // shown in both branches, but the start is aborted only when the server settings are also
      // incomplete.
      if (locationRec == null) {

        // Provider, server name and a positive port are all required; any missing one counts as
        // incomplete.
        if (provider == null || provider.isEmpty() || servername == null || servername.isEmpty() || serverport == null || serverport <= 0) {

          TypedEventDispatcher.getInstance().fireEvent(LocationRecordingDialogController.getShowDialogTrigger(true, Boolean.TRUE));

          return;
        } else {

          TypedEventDispatcher.getInstance().fireEvent(LocationRecordingDialogController.getShowDialogTrigger(true, Boolean.FALSE));
        }
      } else if (provider == null || provider.isEmpty() || servername == null || servername.isEmpty() || serverport == null || serverport <= 0) {

        // The location question was answered but the server settings are incomplete, so the
        // settings dialog opens on its server tab and no measurement starts.
        TypedEventDispatcher.getInstance().fireEvent(CombinedSettingsDialogController.getShowDialogTrigger(true, "tabServer"));

        return;
      }
    }

    String type = (String) Preferences.getPreference("ConnectionType");
    String speed = (String) Preferences.getPreference("ConnectionSpeed");
    String via = (String) Preferences.getPreference("ConnectionVia");

    // Fill empty connection preferences with neutral defaults so the measurement always has a
    // type, speed and route; speed "other" comes with zero down and up rates.
    if ((type == null) || (type.isEmpty())) {
      Preferences.setPreference("ConnectionType", "Other");
    }
    if ((speed == null) || (speed.isEmpty())) {
      Preferences.setPreference("ConnectionSpeed", "other");
      Preferences.setPreference("ConnectionSpeedDown", 0l);
      Preferences.setPreference("ConnectionSpeedUp", 0l);
    }

    if ((via == null) || (via.isEmpty())) {
      Preferences.setPreference("ConnectionVia", "Other");
    }

    // Commit once after all defaults are written, before the measurement reads them.
    Preferences.commit();

    // Hide any result or info panel left over from an earlier run before the measurement animation
    // starts.
    if (parentController.animationController.isResultPanelShown()) {
      parentController.animationController.showResultPanel(false);
    }

    if (parentController.animationController.isInfoPanelShown()) {
      parentController.animationController.showInfoPanel(false);
    }

    if (measurement == null) {
      measurement = new SpeedTestController();
    }

    measurement.setUserLocation(StringResource.getString("default.measurement.location"));
    measurement.start();

    parentController.animationController.startMeasurementAnimation();
  }

  @FXML
  public void handleButtonStop(ActionEvent event) {

    // Asks for confirmation only while a measurement runs and no stop has been requested yet; the
    // actual stop is done elsewhere once the dialog is confirmed.
    if (SpeedTestController.isRunning() && !SpeedTestController.isStopRequested()) {

      TypedEventDispatcher.getInstance().fireEvent(ConfirmCancelDialogController.getShowConfirmCancelTrigger(true));
    }
  }

  @FXML
  public void handleNetworkAnalyse() {

    // Reports the stored connection type and reference host through the same SpeedTestController
    // instance that measurements use.
    String connectionType = (String) Preferences.getPreference("ConnectionType");
    String refServer = (String) Preferences.getPreference("Host");

    if (measurement == null) {
      measurement = new SpeedTestController();
    }

    measurement.setUserLocation(StringResource.getString("default.measurement.location"));
    measurement.reportConnection(connectionType, refServer);
  }

  @FXML
  public void initialize() {

    // Attached before any state is set, so each later change of the start label's disabled state,
    // such as one made by setMeasuringState, starts or stops the pulse.
    labelFakeStart.disabledProperty().addListener(new ChangeListener<Boolean>() {

      private Timeline timeline;

      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

        // Disabling stops the running pulse and clears any effect; enabling builds a new endless
        // timeline that fades the text fill between the two colors over 1.5 seconds and back.
        if (labelFakeStart.isDisabled()) {
          if (timeline != null) {
            timeline.stop();
          }
          labelFakeStart.setEffect(null);
        } else {
          timeline = new Timeline();
          timeline.setCycleCount(Animation.INDEFINITE);
          timeline.setAutoReverse(true);
          final KeyValue keyvalue1 = new KeyValue(labelFakeStart.textFillProperty(), Color.web("#ff9400"), Interpolator.EASE_OUT);
          final KeyValue keyvalue2 = new KeyValue(labelFakeStart.textFillProperty(), Color.web("#ffffff"), Interpolator.EASE_OUT);
          final KeyFrame keyframe1 = new KeyFrame(Duration.seconds(0), keyvalue1);
          final KeyFrame keyframe2 = new KeyFrame(Duration.millis(1500), keyvalue2);
          timeline.getKeyFrames().addAll(keyframe1, keyframe2);
          timeline.play();
        }

      }
    });

    // The needle transitions are built only when the needle image was injected; rotateNeedle and
    // resetNeedle use them without a null check.
    if (imageViewNeedle != null) {
      needleTransition = new RotateTransition(Duration.millis(500), imageViewNeedle);
      needleResetTransition = new RotateTransition(Duration.millis(500), imageViewNeedle);
      needleResetTransition.setToAngle(GaugeScale.NON_LINEAR.getMinAngle());
      needleResetTransition.setCycleCount(1);
    }

    // Starts idle: the speed label is hidden, the start area is enabled and shown, and the stop
    // area is disabled and hidden; managed follows visible so hidden boxes take no layout space.
    labelCurrentSpeed.setVisible(false);
    labelFakeStart.setDisable(false);
    hboxStart.setVisible(!labelFakeStart.isDisabled());
    hboxStart.setManaged(!labelFakeStart.isDisabled());
    buttonStop.setDisable(true);
    hboxStop.setVisible(!buttonStop.isDisabled());
    hboxStop.setManaged(!buttonStop.isDisabled());

    applyLabelTexts();
  }

  /**
   * Fetches access data only once: after a successful fetch initAccessData is cached and later
   * calls only refresh the ticks and texts, while a failed fetch leaves it null so the next call
   * tries again.
   */
  public void updateModel() {

    if (initAccessData == null) {
      LOGGER.debug("Check Access Data for Provider ...");
      accessDataTask = new InitAccessTask(null);
      // The same handler serves success and failure; it keeps the value only when it is non-null
      // and the task did not fail, and only then loads the connection model.
      EventHandler<WorkerStateEvent> stateHandlerIADT = new EventHandler<WorkerStateEvent>() {
        @Override
        public void handle(WorkerStateEvent event) {
          LOGGER.debug("Handle Access Data for Provider...");
          InitAccessData value = (InitAccessData) event.getSource().getValue();
          if (value != null && event.getSource().getState() != Worker.State.FAILED) {
            initAccessData = value;

            ConnectionModelTask modelTask = new ConnectionModelTask();
            EventHandler<WorkerStateEvent> stateHandlerCMT = new EventHandler<WorkerStateEvent>() {
              @Override
              public void handle(WorkerStateEvent event) {
                ConnectionModel value = (ConnectionModel) event.getSource().getValue();
                if (value != null && event.getSource().getState() != Worker.State.FAILED) {
                  connectionModel = value;

                  // keep only the last two labels of the external hostname, joined without the dot
                  String ehn;
                  // Example: "a.b.example.ch" splits into four labels and gives "examplech"; a
                  // name with two labels or fewer is kept as it is.
                  String[] parts = initAccessData.getExternalHostname().split("\\.");
                  if (parts.length > 2)
                    ehn = parts[parts.length - 2] + parts[parts.length - 1];
                  else
                    ehn = initAccessData.getExternalHostname();

                  LOGGER.debug("ExternalHostName: " + ehn);

                  ConnectionProvider externalProvider = null;
                  // Provider matching is skipped when the external hostname equals the external
                  // IP, since the IP alone gives no provider name to compare.
                  if (ehn != null && !ehn.isEmpty() && !initAccessData.getExternalHostname().equals(initAccessData.getExternalIP())) {
                    LOGGER.debug("ConnectionModel: try to load provider specific data");
                    // Each provider lists its ids as a comma-separated string; the first provider
                    // whose list contains the trimmed hostname is chosen.
                    for (ConnectionProvider p : connectionModel.getConnectionProvider()) {
                      List<String> providers = new ArrayList<>();
                      LOGGER.debug("Providers: " + Arrays.asList(p.getProvider().split("[,]")));
                      providers.addAll(Arrays.asList(p.getProvider().split("[,]")));
                      // Two particular provider ids also accept one more fixed id, and the trimmed
                      // hostname itself when it starts with the given digit prefix.
                      if (p.getProvider().contains("cablecomch") || p.getProvider().contains("highspeedch")) {
                        providers.add("cnlabch");
                        if (ehn.startsWith("102030")) {
                          providers.add(ehn);
                        }
                      }
                      if (providers.contains(ehn)) {
                        externalProvider = p;
                        break;
                      }
                    }
                  }

                  if (externalProvider != null) {
                    LOGGER.trace("ConnectionModel: load provider specific data");

                    // Start from the stored preferences, and let the non-empty initial values in
                    // the access data override them.
                    String connType = (String) Preferences.getPreference("ConnectionType");
                    if (!initAccessData.getInitConnType().isEmpty()) {
                      connType = initAccessData.getInitConnType();
                    }
                    String connSpeed = (String) Preferences.getPreference("ConnectionSpeed");
                    if (!initAccessData.getInitSpeedDown().isEmpty() && !initAccessData.getInitSpeedUp().isEmpty()) {
                      // Down and up are joined as "down/up", the same form as the speed ids they
                      // are compared with below.
                      connSpeed = initAccessData.getInitSpeedDown() + "/" + initAccessData.getInitSpeedUp();
                    }

                    List<ConnectionType> connTypeList = externalProvider.getConnectionType();
                    // Speeds are always looked up in the first connection type of the provider,
                    // whichever type is matched below.
                    List<ConnectionSpeed> connSpeedList = externalProvider.getConnectionType().get(0).getConnectionSpeed();

                    ConnectionType ctype = null;
                    if (connType != null && connTypeList != null && !connSpeedList.isEmpty()) {
                      for (ConnectionType t : connTypeList) {
                        LOGGER.debug("find connection type -- " + connType + " : " + t.getId());
                        // A stored type has the form "provider/id", as written further down, so
                        // only the part after the slash is compared with the type id.
                        if (externalProvider != null && connType.contains("/") && t.getId().equals(connType.split("[/]")[1])) {
                          ctype = t;
                          break;
                        } else if (t.getId().equals(connType)) {
                          ctype = t;
                          break;
                        }
                      }
                    }

                    ConnectionSpeed cspeed = null;
                    for (ConnectionSpeed t : connSpeedList) {
                      LOGGER.debug("find connection speed -- " + connSpeed + " : " + t.getId());
                      if (t.getId().equals(connSpeed)) {
                        cspeed = t;
                        break;
                      }
                    }

                    String currentType = (String) Preferences.getPreference("ConnectionType");
                    String currentSpeed = (String) Preferences.getPreference("ConnectionSpeed");
                    if (currentType == null) {
                      currentType = "";
                    }
                    if (currentSpeed == null) {
                      currentSpeed = "";
                    }

                    // Without a matching type and speed the preferences stay untouched; only the
                    // scale is refreshed from the current values.
                    if (ctype == null || cspeed == null) {
                      updateTicks(true);
                      event.consume();
                      return;
                    }

                    String newType = externalProvider.getProvider() + "/" + ctype.getId();
                    String newSpeed = cspeed.getId();

                    boolean typeChanged = false;
                    boolean speedChanged = false;

                    // Preferences are rewritten only when the derived type or speed differs from
                    // the stored one, which avoids a needless commit.
                    if (newType != null && !newType.isEmpty() && !currentType.equals(newType)) {
                      typeChanged = true;
                    }
                    if (newSpeed != null && !newSpeed.isEmpty() && !currentSpeed.equals(newSpeed)) {
                      speedChanged = true;
                    }

                    if (typeChanged || speedChanged) {
                      Preferences.setPreference("ConnectionType", newType);
                      Preferences.setPreference("ConnectionSpeed", newSpeed);

                      // Named speeds "other" and "hotspot" carry no numbers and store zero rates;
                      // any other id is parsed as "down/up", e.g. "100000/10000" stores 100000 and
                      // 10000.
                      if (newSpeed != null && !"other".equals(newSpeed) && !"hotspot".equals(newSpeed)) {

                        String[] connVal = newSpeed.split("[/]");
                        Preferences.setPreference("ConnectionSpeedDown", Long.parseLong(connVal[0]));
                        Preferences.setPreference("ConnectionSpeedUp", Long.parseLong(connVal[1]));

                      } else {
                        Preferences.setPreference("ConnectionSpeedDown", 0l);
                        Preferences.setPreference("ConnectionSpeedUp", 0l);
                      }

                      Preferences.setPreference("ConnectionVia", "Other");
                      Preferences.commit();
                    }
                  }

                  // Reached whether or not a provider matched, so the scale and the texts always
                  // reflect the preferences as they are now.
                  updateTicks(true);
                  applyLabelTexts();
                  event.consume();
                } else {
                  connectionModel = null;
                }
              }
            };
            modelTask.setOnSucceeded(stateHandlerCMT);
            modelTask.setOnFailed(stateHandlerCMT);
            // Each task runs on its own new thread; its handlers run on the JavaFX application
            // thread, where the labels may be changed.
            new Thread(modelTask).start();
          } else {
            LOGGER.debug("data is null or error received... " + value + " " + event.getSource().getState());
            LOGGER.debug("data is null or error received... " + event.getSource().getException());
          }
          event.consume();
        }
      };
      accessDataTask.setOnSucceeded(stateHandlerIADT);
      accessDataTask.setOnFailed(stateHandlerIADT);
      new Thread(accessDataTask).start();
    } else {
      updateTicks(true);
      applyLabelTexts();
    }

  }

  /**
   * Set by applyLabelTexts and cleared when the start menu is rebuilt, so a menu built before the
   * texts were reapplied is replaced on its next opening.
   */
  private boolean textsApplied = false;

  protected void applyLabelTexts() {
    // localized texts
    labelFakeStart.setText(StringResource.getString("default.button.start"));
    labelStartSimpleMeasurement.setText(StringResource.getString("default.button.start.simple"));
    labelStartMultiMeasurement.setText(StringResource.getString("default.button.start.multi"));
    buttonStop.setText(StringResource.getString("default.button.stop"));
    textsApplied = true;
  }

  @FXML
  public void onButtonStart(MouseEvent event) {
    // Refreshes model and scale each time the start menu is requested, before the menu is shown.
    this.updateModel();

    ContextMenu menu;

    // The existing menu is reused only if no text refresh happened since it was built; otherwise a
    // new menu with the current texts replaces it.
    if (labelFakeStart.getContextMenu() != null && !textsApplied) {

      menu = labelFakeStart.getContextMenu();
    } else {

      menu = new ContextMenu();
      MenuItem item = new MenuItem();
      item.setStyle("-fx-text-fill: black;");
      Label l = new Label(StringResource.getString("default.button.start.simple"));
      l.setStyle("-fx-text-fill: black;");
      // Binding both widths to the start label makes each menu entry as wide as the label it drops
      // from.
      l.minWidthProperty().bind(labelFakeStart.widthProperty());
      l.prefWidthProperty().bind(labelFakeStart.widthProperty());
      item.setGraphic(l);
      item.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          // Both entries start a measurement through the same handlers as the separate start
          // labels and then close the menu.
          onStartSimpleMeasurement(null);
          menu.hide();
        }
      });
      menu.getItems().add(item);

      item = new MenuItem();
      item.setStyle("-fx-text-fill: black;");
      l = new Label(StringResource.getString("default.button.start.multi"));
      l.setStyle("-fx-text-fill: black;");
      l.minWidthProperty().bind(labelFakeStart.widthProperty());
      l.prefWidthProperty().bind(labelFakeStart.widthProperty());
      item.setGraphic(l);
      item.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          onStartMultiMeasurement(null);
          menu.hide();
        }
      });
      menu.getItems().add(item);

      labelFakeStart.setContextMenu(menu);
      textsApplied = false;
    }

    // Opening is skipped while the menu is already showing, so repeated hover events do not reopen
    // it.
    if (!menu.isShowing()) {

      // place the menu directly below the start label, in screen coordinates
      Scene scene = labelFakeStart.getScene();
      // Screen position = window origin + scene offset in the window + label position in the
      // scene; the label height is added to y so the menu opens just below it.
      Point2D windowCoord = new Point2D(scene.getWindow().getX(), scene.getWindow().getY());
      Point2D sceneCoord = new Point2D(scene.getX(), scene.getY());
      Point2D nodeCoord = labelFakeStart.localToScene(0.0, 0.0);
      double clickX = Math.round(windowCoord.getX() + sceneCoord.getX() + nodeCoord.getX());
      double clickY = Math.round(windowCoord.getY() + sceneCoord.getY() + nodeCoord.getY());

      menu.show(scene.getWindow(), clickX, clickY + labelFakeStart.getHeight());
    }
  }

  @FXML
  public void onMouseOver(MouseEvent event) {
    // Hovering opens the start menu only on the entered event; all other mouse events are ignored.
    if (MouseEvent.MOUSE_ENTERED != event.getEventType()) {
      return;
    }

    onButtonStart(event);
  }

  protected void autoStart() {
    // Runs on a background thread because the start path may block while reading and writing
    // preferences.
    Task<Void> task = new Task<Void>() {

      @Override
      protected Void call() throws Exception {

        Long autostart = (Long) Preferences.getPreference("settings.autostart");

        // An autostart value of zero only reports the connection; a null or any other value starts
        // a single measurement.
        if (autostart != null && autostart == 0) {

          handleNetworkAnalyse();

          // In both branches the init dialog is closed after one millisecond if it was confirmed.
          if (((InitializeDialogController.ShowInitDialog) InitializeDialogController.getShowInitTrigger()).isConfirmed()) {
            TypedEventDispatcher.getInstance().fireEvent(InitializeDialogController.getShowInitTrigger(false, Duration.millis(1)));
          }
          return null;
        }

        // Automatic starts always force single mode before starting.
        Preferences.setPreference("settings.multi.bool", false);
        if (((InitializeDialogController.ShowInitDialog) InitializeDialogController.getShowInitTrigger()).isConfirmed()) {

          TypedEventDispatcher.getInstance().fireEvent(InitializeDialogController.getShowInitTrigger(false, Duration.millis(1)));
        }
        handleButtonStart(null);
        return null;
      }
    };
    new Thread(task).start();
  }

  protected static final int DIRECTION_DOWN = 0;
  protected static final int DIRECTION_UP = 1;

  /**
   * Reloads the connection model on a new thread, then derives the scale from the stored speed;
   * useDownRate chooses whether the download or the upload maximum labels the ticks.
   */
  protected void updateTicks(boolean useDownRate) {
    ConnectionModelTask modelTask = new ConnectionModelTask();
    EventHandler<WorkerStateEvent> stateHandler = new EventHandler<WorkerStateEvent>() {
      @Override
      public void handle(WorkerStateEvent event) {
        ConnectionModel value = (ConnectionModel) event.getSource().getValue();
        // A failed or empty load clears the model, so the default-speed fallback below is skipped.
        if (value != null && event.getSource().getState() != Worker.State.FAILED) {
          connectionModel = value;
        } else {
          connectionModel = null;
        }

        String[] split;
        String connSpeed = (String) Preferences.getPreference("ConnectionSpeed");
        // With no speed stored, or speed "other", the first speed of the model's default
        // connection type is used when one exists.
        if (connectionModel != null && (connSpeed == null || connSpeed.isEmpty() || "other".equals(connSpeed))) {
          ConnectionType defaultType = connectionModel.getConnectionDefault().getDefaultConnectionType();
          if (defaultType != null && !defaultType.getConnectionSpeed().isEmpty()) {
            connSpeed = defaultType.getConnectionSpeed().get(0).getId();
          }
        }
        if (connSpeed != null && !connSpeed.isEmpty()) {
          split = connSpeed.split("[/]");
          try {
            // The speed "down/up" is parsed and multiplied by 1000, e.g. "100000/10000" gives
            // maxDownRate 1.0E8 and maxUpRate 1.0E7.
            maxDownRate = Double.parseDouble(split[0]) * 1000;
            maxUpRate = Double.parseDouble(split[1]) * 1000;

            // All three values come from the same maximum, so the tick texts, the unit and the
            // exponent used later for the current-speed text stay consistent.
            String[] ticks = GaugeScale.NON_LINEAR.tickLabels(useDownRate ? maxDownRate : maxUpRate);
            String unit = GaugeScale.NON_LINEAR.unitLabel(useDownRate ? maxDownRate : maxUpRate);
            tickExponent = GaugeScale.NON_LINEAR.unitExponent(useDownRate ? maxDownRate : maxUpRate);

            // The six tick labels get the first six entries of the returned array in order.
            labelTick20.setText(ticks[0]);
            labelTick40.setText(ticks[1]);
            labelTick60.setText(ticks[2]);
            labelTick80.setText(ticks[3]);
            labelTick100.setText(ticks[4]);
            labelTick120.setText(ticks[5]);
            labelTickUnit.setText(unit);
          } catch (NumberFormatException e) {
            maxDownRate = 0;
            maxUpRate = 0;

            labelTick20.setText(StringResource.getString("default.label.tick20"));
            labelTick40.setText(StringResource.getString("default.label.tick40"));
            labelTick60.setText(StringResource.getString("default.label.tick60"));
            labelTick80.setText(StringResource.getString("default.label.tick80"));
            labelTick100.setText(StringResource.getString("default.label.tick100"));
            labelTick120.setText(StringResource.getString("default.label.tick120"));
            labelTickUnit.setText(StringResource.getString("default.label.tickUnit"));
          }
        } else {
          // No speed at all is treated like an unparsable one: zero maxima and the fixed tick
          // texts.
          maxDownRate = 0;
          maxUpRate = 0;
          labelTick20.setText(StringResource.getString("default.label.tick20"));
          labelTick40.setText(StringResource.getString("default.label.tick40"));
          labelTick60.setText(StringResource.getString("default.label.tick60"));
          labelTick80.setText(StringResource.getString("default.label.tick80"));
          labelTick100.setText(StringResource.getString("default.label.tick100"));
          labelTick120.setText(StringResource.getString("default.label.tick120"));
          labelTickUnit.setText(StringResource.getString("default.label.tickUnit"));
        }
        event.consume();
      }
    };
    modelTask.setOnSucceeded(stateHandler);
    modelTask.setOnFailed(stateHandler);
    new Thread(modelTask).start();
  }

  /**
   * The angle is computed by the non-linear scale from the chosen maximum and the rate; the label
   * color tells download from upload, and the label keeps its current visibility while its text is
   * updated.
   */
  protected void updateSpeed(boolean useDownRate, long rate) {
    if (useDownRate) {
      if (maxDownRate > 0.0) {
        final double angle = GaugeScale.NON_LINEAR.angleFor(maxDownRate, rate);
        rotateNeedle(angle);
      }

      labelCurrentSpeed.setStyle("-fx-text-fill: line-chart-color0;");
      animateCurrentSpeed(labelCurrentSpeed.isVisible(), rate);
    } else {
      if (maxUpRate > 0.0) {
        final double angle = GaugeScale.NON_LINEAR.angleFor(maxUpRate, rate);
        rotateNeedle(angle);
      }

      labelCurrentSpeed.setStyle("-fx-text-fill: line-chart-color1;");
      animateCurrentSpeed(labelCurrentSpeed.isVisible(), rate);
    }
  }

  protected void showCurrentSpeed(boolean visible, long rate) {
    animateCurrentSpeed(visible, rate);
  }

  /**
   * Stopping first lets a new target take effect at once, so the next animation starts from the
   * needle's current angle instead of finishing the previous one.
   */
  private void rotateNeedle(final double angle) {
    FxThread.run(new Runnable() {
      @Override
      public void run() {
        needleTransition.stop();
        needleTransition.setToAngle(angle);
        needleTransition.play();
      }
    });
  }

  private void animateCurrentSpeed(final boolean visible, final long rate) {
    FxThread.run(new Runnable() {
      @Override
      public void run() {
        // Only the number part before the first space of the formatted rate is shown, since the
        // unit is already on the tick-unit label.
        labelCurrentSpeed.setText(BitRateFormatter.formatBitRateInUnit(rate, tickExponent, true).split("[ ]")[0]);
        // Hiding fades out over 500 ms and then sets the label invisible; showing sets it visible
        // and fades in over 250 ms; when already visible only the text changes.
        if (!visible) {
          FadeTransition fadeTransition = new FadeTransition(Duration.millis(500), labelCurrentSpeed);
          fadeTransition.setFromValue(1.0);
          fadeTransition.setToValue(0.0);
          fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

              labelCurrentSpeed.setVisible(false);
            }
          });
          fadeTransition.play();
          LOGGER.trace("hiding current speed label");
        } else if (!labelCurrentSpeed.isVisible()) {
          FadeTransition fadeTransition = new FadeTransition(Duration.millis(250), labelCurrentSpeed);
          fadeTransition.setFromValue(0.0);
          fadeTransition.setToValue(1.0);
          labelCurrentSpeed.setVisible(true);
          fadeTransition.play();
          LOGGER.trace("showing current speed label");
        }
      }
    });
  }

  protected void runUpdateTicks(final boolean useDownRate) {
    FxThread.run(new Runnable() {
      @Override
      public void run() {
        updateTicks(useDownRate);
      }
    });
  }

  /**
   * True snaps the needle to the scale minimum at once; false animates it there over 500 ms.
   */
  protected void resetNeedle(final Boolean reset) {

    FxThread.run(new Runnable() {
      @Override
      public void run() {
        if (reset) {
          imageViewNeedle.setRotate(GaugeScale.NON_LINEAR.getMinAngle());
        } else {
          needleResetTransition.play();
        }
      }
    });
  }

  /**
   * With true the start area is enabled and shown while stop is disabled and hidden; with false it
   * is the other way round, and each change is posted to the JavaFX thread.
   */
  protected void setMeasuringState(boolean measuring) {
    setNodeDisabled(labelFakeStart, !measuring);
    FxThread.run(new Runnable() {
      @Override
      public void run() {
        hboxStart.setVisible(measuring);
        hboxStart.setManaged(hboxStart.isVisible());
      }
    });
    setNodeDisabled(buttonStop, measuring);
    FxThread.run(new Runnable() {
      @Override
      public void run() {
        hboxStop.setVisible(!measuring);
        hboxStop.setManaged(hboxStop.isVisible());
      }
    });
  }

  protected void setStopDisabled(boolean disable) {
    setNodeDisabled(buttonStop, disable);
  }

  private void setNodeDisabled(final Node node, final Boolean disabled) {
    FxThread.run(new Runnable() {
      @Override
      public void run() {
        node.setDisable(disabled);
      }
    });
  }

  protected void setNeedleRunning(boolean running) {
    playTransition(null, needleTransition, running, 0);
  }

  /**
   * The delay is slept on the calling thread before the change is posted, so a non-zero delay
   * blocks the caller; an interrupt ends the sleep early and restores the interrupt flag.
   */
  private void playTransition(final Node node, final Transition transition, final Boolean visible, long millis) {

    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      LOGGER.warn("Thread Sleep Interrupted!", e);
      Thread.currentThread().interrupt();
    }

    FxThread.run(new Runnable() {
      @Override
      public void run() {
        // A null node changes no visibility; the transition is still played or stopped according
        // to visible.
        if (node != null) {
          node.setVisible(visible);
        }
        if (visible) {
          transition.play();
        } else {
          transition.stop();
        }
      }
    });

  }

  @FXML
  public void onStartSimpleMeasurement(MouseEvent event) {
    // A missing flag is stored as false first; afterwards the flag is forced to false in any case,
    // so the start below always runs in single mode.
    Boolean multiEnabled = (Boolean) Preferences.getPreference("settings.multi.bool");

    if (multiEnabled == null) {
      Preferences.setPreference("settings.multi.bool", false);
      multiEnabled = false;
    }

    if (multiEnabled) {
      Preferences.setPreference("settings.multi.bool", false);
    }

    handleButtonStart(null);
  }

  @FXML
  public void onStartMultiMeasurement(MouseEvent event) {
    // A missing flag is stored as true first; afterwards the flag is forced to true in any case,
    // so the start below always runs in multi mode.
    Boolean multiEnabled = (Boolean) Preferences.getPreference("settings.multi.bool");

    if (multiEnabled == null) {
      Preferences.setPreference("settings.multi.bool", true);
      multiEnabled = true;
    }

    if (!multiEnabled) {
      Preferences.setPreference("settings.multi.bool", true);
    }

    handleButtonStart(null);
  }

}
