/*
 * Drives the connection diagram of a JavaFX view, with client, router and server images and up to
 * four icons moving along paths between them. Every horizontal position comes from the width of
 * stackPaneConnection through bindings, so resizing the pane moves the paths, the connection
 * image, the satellite icon and the home/internet boxes together. connectionTypeProperty is the
 * shared state that picks path heights, router offsets, router and client images and whether the
 * satellite icons show. Address labels are filled from the external address, the resolved server
 * name and the interface data in netInfo. The transitions have no path until setAnimationDirection
 * gives them one, so startMeasurementAnimation sets the direction before it shows the icons.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.res.ImageResource;
import ch.dorlavo.performanceapplet.fx.util.ConnectionType;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkLimitations;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;
import ch.dorlavo.speedtest.library.utils.IpAddressUtils;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PathTransition;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.Direction;

/**
 * Default 2 Animation Controller
 *
 * Handles animations on default 2 and default action
 * Starts, stops and sets direction of the different animations
 * Sets images for server, router and client
 * Show/hide additional info, e.g. IP addresses on various devices depending on the actual connection type
 */
public class DefaultAnimationController {

    /**
     * Kept once setParentController runs; the methods shown here never read it.
     */
    private Default2Controller parentController;

    /**
     * Its width drives every binding below; its layout bounds restart running transitions.
     */
    @FXML
    protected StackPane stackPaneConnection;

    /**
     * Connection image whose fit width and x offset come from the two inner bindings and are
     * rebuilt on every type change.
     */
    @FXML
    protected ImageView imageViewConn;

    /**
     * The first of the four icons moved by anim1Transition to anim4Transition; each stays hidden
     * until animateNodeVisibility shows it.
     */
    @FXML
    protected ImageView imageViewAnim;

    @FXML
    protected ImageView imageViewAnim2;

    @FXML
    protected ImageView imageViewAnim3;

    @FXML
    protected ImageView imageViewAnim4;

    @FXML
    protected ImageView imageViewRouter;

    @FXML
    protected ImageView imageViewMan;

    @FXML
    protected ImageView imageViewServer;

    /**
     * The three satellite icons show together, and are hidden for the DEFAULT and WIFI types.
     */
    @FXML
    protected ImageView ivSatRouter;

    @FXML
    protected ImageView ivSatServer;

    @FXML
    protected ImageView ivSat;

    @FXML
    protected ImageView imageHomeNet;

    @FXML
    protected ImageView imageInternet;

    @FXML
    protected VBox vboxRouter;

    @FXML
    protected VBox vboxMan;

    @FXML
    protected VBox vboxServer;

    @FXML
    protected HBox hboxHomeNet;

    @FXML
    protected HBox hboxInternet;

    /**
     * Its disabled state starts or stops the blink timeline, and setAttentionButtonActive keeps
     * visible and disabled opposite.
     */
    @FXML
    protected Button buttonAttention;

    /**
     * Router and client address labels filled by updateIpAddresses; their visibility also reports
     * whether the result panel is shown.
     */
    @FXML
    protected Label labelRouterWanIp;

    @FXML
    protected Label labelRouterLanIp;

    @FXML
    protected Label labelManIp;

    @FXML
    protected Label labelServer;

    @FXML
    protected Label labelServerIp;

    /**
     * Last value from NetworkInfo.getExternalIp; while it is null updateIpAddresses changes no
     * label.
     */
    private String externalIp = null;

    /**
     * Starts as DEFAULT. The path y bindings, the router offset listener and the image choices all
     * read it, so setting it recomputes them.
     */
    private ObjectProperty<ConnectionType> connectionTypeProperty = new SimpleObjectProperty<>(ConnectionType.DEFAULT);

    /**
     * Interface data set through setNetInfo; it is null until then, and every reader checks it for
     * null before using it.
     */
    private NetworkInformationTask netInfo;

    /**
     * Rebuilt by setConnectionType with the new type, because each binding holds the type it was
     * made with.
     */
    private ConnWidthDoubleBinding connWidthBinding = null;
    private ConnTranslateXDoubleBinding connTranslateXBinding = null;

    /**
     * True while the staggered or satellite icons play; the resize listener and
     * applyPathTransition read it to restart transitions.
     */
    private boolean animating = false;
    /**
     * Last client flag from updateDeviceImages, kept so the mouse-exit handler restores the
     * matching active or idle image.
     */
    private boolean pcActive = false;

    /**
     * Created in initialize only when the animation image views were injected, so they are null
     * otherwise.
     */
    protected PathTransition anim1Transition;

    protected PathTransition anim2Transition;

    protected PathTransition anim3Transition;

    protected PathTransition anim4Transition;

    /**
     * The three paths share the same MoveTo and LineTo objects, so binding each element once in
     * bindPathPoints moves all three paths at once.
     */
    private Path upPath = new Path();

    private Path downPath = new Path();

    private Path upAndDownPath = new Path();

    /**
     * Start points: the left one sits at the client side and the center one at the server side of
     * the diagram.
     */
    private MoveTo leftMoveTo = new MoveTo();

    private MoveTo centerMoveTo = new MoveTo();

    private LineTo leftLineTo = new LineTo();

    private LineTo negativeLineTo = new LineTo();

    private LineTo positiveLineTo = new LineTo();

    private LineTo satLineTo = new LineTo();

    private LineTo wideLineTo = new LineTo();

    private LineTo centerLineTo = new LineTo();

    private static final Logger LOGGER = LogManager
            .getLogger(DefaultAnimationController.class.getName());


    public void setParentController(Default2Controller parentController) {
        this.parentController = parentController;
    }


    /**
     * Wires all the bindings and listeners; it needs the FXML fields injected, and apart from the
     * guarded animation block it uses them without null checks.
     */
    @FXML
    public void initialize() {

        // init Image stack
        if (imageViewAnim != null && imageViewConn != null) {

            // make sure to adjust image size and position on stack pane size changes
            connWidthBinding = new ConnWidthDoubleBinding(stackPaneConnection.widthProperty(),
                    connectionTypeProperty.getValue());
            // The translate binding depends on the fit width bound on the next line, so it is
            // invalidated each time the width binding changes.
            connTranslateXBinding = new ConnTranslateXDoubleBinding(imageViewConn.fitWidthProperty(),
                    connectionTypeProperty.getValue());
            imageViewConn.fitWidthProperty().bind(connWidthBinding);
            imageViewConn.translateXProperty().bind(connTranslateXBinding);

            // The icons stay hidden until animateNodeVisibility shows them, so they don't sit at
            // their layout position before a path applies.
            imageViewAnim.setVisible(false);
            imageViewAnim2.setVisible(false);
            imageViewAnim3.setVisible(false);
            imageViewAnim4.setVisible(false);

            // keep animation path positions in sync with image stack bounds
            bindPathPoints(stackPaneConnection);

            // restart running animations on stack pane size changes (window maximization)
            stackPaneConnection.layoutBoundsProperty().addListener(new ChangeListener<Bounds>() {

                @Override
                public void changed(final ObservableValue<? extends Bounds> observable,
                        final Bounds oldValue, final Bounds newValue) {
                    // A transition's path points change with the pane width, so a running
                    // transition restarts from the start to follow the new geometry.
                    if (animating) {
                        anim1Transition.playFromStart();
                        anim2Transition.playFromStart();
                        anim3Transition.playFromStart();
                        anim4Transition.playFromStart();
                    }
                }
            });

            // init path for animation bindings
            upPath.getElements()
                    .addAll(leftMoveTo, leftLineTo, negativeLineTo, positiveLineTo, satLineTo,
                            wideLineTo, centerLineTo);
            // The down path visits the same points as the up path in reverse, from the server end
            // back to the client end.
            downPath.getElements()
                    .addAll(centerMoveTo, centerLineTo, wideLineTo, satLineTo,
                            positiveLineTo, negativeLineTo, leftLineTo);
            // Up and down in one cycle: the path runs left to right, jumps back to the center
            // start point and runs right to left, all within one transition duration.
            upAndDownPath.getElements()
                    .addAll(leftMoveTo, leftLineTo, negativeLineTo, positiveLineTo, satLineTo,
                            wideLineTo, centerLineTo, centerMoveTo, centerLineTo,
                            wideLineTo, satLineTo, positiveLineTo, negativeLineTo, leftLineTo);

            // set up animation transitions

            anim1Transition = new PathTransition();
            // The first three icons share a 1000 ms cycle and differ only by the start delay set
            // in showStaggeredAnimations.
            anim1Transition.setDuration(Duration.millis(1000));
            anim1Transition.setNode(imageViewAnim);
            anim1Transition.setCycleCount(Animation.INDEFINITE);
            anim1Transition.setAutoReverse(false);
            anim1Transition
                    .setOrientation(PathTransition.OrientationType.ORTHOGONAL_TO_TANGENT);

            anim2Transition = new PathTransition();
            anim2Transition.setDuration(Duration.millis(1000));
            anim2Transition.setNode(imageViewAnim2);
            anim2Transition.setCycleCount(Animation.INDEFINITE);
            anim2Transition.setAutoReverse(false);
            anim2Transition
                    .setOrientation(PathTransition.OrientationType.ORTHOGONAL_TO_TANGENT);

            anim3Transition = new PathTransition();
            anim3Transition.setDuration(Duration.millis(1000));
            anim3Transition.setNode(imageViewAnim3);
            anim3Transition.setCycleCount(Animation.INDEFINITE);
            anim3Transition.setAutoReverse(false);
            anim3Transition
                    .setOrientation(PathTransition.OrientationType.ORTHOGONAL_TO_TANGENT);

            // The fourth icon takes 2000 ms, twice as long, and is used alone by
            // showSatelliteAnimation and for the up-and-down path.
            anim4Transition = new PathTransition();
            anim4Transition.setDuration(Duration.millis(2000));
            anim4Transition.setNode(imageViewAnim4);
            anim4Transition.setCycleCount(Animation.INDEFINITE);
            anim4Transition.setAutoReverse(false);
            anim4Transition
                    .setOrientation(PathTransition.OrientationType.ORTHOGONAL_TO_TANGENT);

        }

        // position the attention button and let it blink while enabled
        buttonAttention.translateXProperty().bind(new DoubleBinding() {
            {
                // Registers the pane width as a dependency so computeValue reruns on every width
                // change.
                super.bind(stackPaneConnection.widthProperty());
            }

            @Override
            protected double computeValue() {
                // One fifth of the width to the left: at width 800 the button moves 160 pixels
                // left of its layout position.
                return stackPaneConnection.widthProperty().get() / 5 * -1;
            }
        });

        // Enabling the button starts the text blink and disabling stops it, so setDisable is the
        // only switch for the blinking.
        buttonAttention.disabledProperty().addListener(new ChangeListener<Boolean>() {

            // Kept across calls so a later disable can stop the timeline that the last enable
            // started.
            private Timeline blinkTimeline;

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    Boolean newValue) {
                if (buttonAttention.isDisabled()) {
                    if (blinkTimeline != null) {
                        blinkTimeline.stop();
                    }
                    buttonAttention.setEffect(null);
                } else {
                    // A new timeline is made for each enable; autoReverse with an indefinite cycle
                    // count swings the text color back and forth.
                    blinkTimeline = new Timeline();
                    blinkTimeline.setCycleCount(Timeline.INDEFINITE);
                    blinkTimeline.setAutoReverse(true);
                    KeyValue keyvalue1 = new KeyValue(buttonAttention.textFillProperty(),
                            Color.web("#ff9400"), Interpolator.EASE_OUT);
                    KeyValue keyvalue2 = new KeyValue(buttonAttention.textFillProperty(),
                            Color.web("#ffffff"), Interpolator.EASE_OUT);
                    // The color moves from the first key value at 0 s to white at 1.5 s, then back
                    // again because of autoReverse.
                    KeyFrame keyframe1 = new KeyFrame(Duration.seconds(0), keyvalue1);
                    KeyFrame keyframe2 = new KeyFrame(Duration.millis(1500), keyvalue2);

                    blinkTimeline.getKeyFrames().addAll(keyframe1, keyframe2);
                    blinkTimeline.play();
                }
            }
        });

        // The button starts hidden but enabled; setAttentionButtonActive later sets visibility and
        // disabled state together.
        buttonAttention.setVisible(false);
        buttonAttention.setDisable(false);

        // position the satellite icon and show satellite icons for satellite connections only

        ivSat.translateXProperty().bind(new DoubleBinding() {
            {
                super.bind(stackPaneConnection.widthProperty());
            }

            @Override
            protected double computeValue() {
                // Mirror of the attention button: at width 800 the satellite icon moves 160 pixels
                // right.
                return stackPaneConnection.widthProperty().get() / 5;
            }
        });

        // The type is still DEFAULT here, so all three satellite icons start hidden;
        // setConnectionType updates them later.
        ivSat.setVisible(
                ConnectionType.DEFAULT != connectionTypeProperty.getValue()
                        && ConnectionType.WIFI != connectionTypeProperty.getValue());
        ivSatRouter.setVisible(
                ConnectionType.DEFAULT != connectionTypeProperty.getValue()
                        && ConnectionType.WIFI != connectionTypeProperty.getValue());
        ivSatServer.setVisible(
                ConnectionType.DEFAULT != connectionTypeProperty.getValue()
                        && ConnectionType.WIFI != connectionTypeProperty.getValue());

        // wait for maximize flag to change and redraw panels
        stackPaneConnection.sceneProperty().addListener((observable, oldScene, newScene) -> {
            // The scene and window arrive after initialize, so listeners are chained scene to
            // window to the Stage's maximized flag.
            if (stackPaneConnection.getScene() != null) {
                // The window is cast to Stage, so the chain needs a Stage window; each maximize
                // toggle calls requestLayout on the pane.
                stackPaneConnection.getScene().windowProperty()
                        .addListener((observable2, oldWindow, newWindow) -> {
                                    ((Stage) stackPaneConnection.getScene().getWindow())
                                            .maximizedProperty()
                                            .addListener((observable3, oldMaximized, newMaximized) -> {
                                                // workaround to show proper layout on window maximize
                                                stackPaneConnection.requestLayout();
                                            }
                                    );
                                }
                        );
            }
        });

        // adjust router image and text positions
        connectionTypeProperty.addListener((observable, oldType, newType) -> {

            // Runs on every type change. It reads the property, which already holds the new type,
            // to choose vertical offsets.
            Double newY;
            // The router moves up for wireless types: DEFAULT and SAT give 22, WIFI and SAT_WIFI
            // give 8, and any other value falls back to 22.
            switch (connectionTypeProperty.getValue()) {
                case DEFAULT:
                case SAT:
                    newY = 22.0;
                    break;
                case WIFI:
                case SAT_WIFI:
                    newY = 8.0;
                    break;
                default:
                    newY = 22.0;
                    break;
            }
            imageViewRouter.setTranslateY(newY);

            // Both router labels follow the same split, 32 or 18, keeping their distance from the
            // router image.
            switch (connectionTypeProperty.getValue()) {
                case DEFAULT:
                case SAT:
                    newY = 32.0;
                    break;
                case WIFI:
                case SAT_WIFI:
                    newY = 18.0;
                    break;
                default:
                    newY = 32.0;
                    break;
            }
            labelRouterLanIp.setTranslateY(newY);
            labelRouterWanIp.setTranslateY(newY);
        });

        // Called last, after the labels and listeners exist, because it also sets client
        // interactivity and fills the address labels.
        installTooltips();

    }

    /**
     * trigger measurement info
     */
    @FXML
    public void handleButtonMeasurementInfo(ActionEvent event) {
        // Sends the show trigger for the measurement info dialog through the event dispatcher,
        // passing netInfo even when it is null.
        TypedEventDispatcher.getInstance().fireEvent(
                MeasurementInfoPopupDialogController
                        .getShowMeasurementInfoPopupDialogTrigger(true, netInfo));
    }

    /**
     * trigger measurement info for wifi
     */
    @FXML
    public void handleButtonMeasurementWlanInfo() {
        // Same pattern for the wireless info dialog; it is also the click handler that
        // setManInteractive installs on the client image.
        TypedEventDispatcher.getInstance().fireEvent(
                CombinedMeasurementWlanInfoController.getShowDialogTrigger(true, netInfo));
    }

    /**
     * bind all animation paths to stack pane
     */
    private void bindPathPoints(StackPane parent) {
        // Left start x is half the width to the left plus 90: at width 800 that is -400 + 90 =
        // -310.
        leftMoveTo.xProperty().bind(parent.widthProperty().divide(2).multiply(-1).add(90));
        // Every branch yields 34, so y stays at 34 but is still recomputed when the type changes.
        leftMoveTo.yProperty().bind(Bindings.createDoubleBinding(() -> {
            switch (connectionTypeProperty.getValue()) {
                case DEFAULT:
                case WIFI:
                case SAT:
                case SAT_WIFI:
                    return 34.0;
                default:
                    return 34.0;
            }
        }, connectionTypeProperty));

        // Right end x is half the width minus 55: at width 800 that is 345.
        centerMoveTo.xProperty().bind(parent.widthProperty().divide(2).multiply(1).subtract(55));
        centerMoveTo.setY(34);

        // Same point as leftMoveTo, so each path first draws a zero-length segment at the client
        // end.
        leftLineTo.xProperty().bind(parent.widthProperty().divide(2).multiply(-1).add(90));
        leftLineTo.yProperty().bind(Bindings.createDoubleBinding(() -> {
            switch (connectionTypeProperty.getValue()) {
                case DEFAULT:
                case WIFI:
                case SAT:
                case SAT_WIFI:
                    return 34.0;
                default:
                    return 34.0;
            }
        }, connectionTypeProperty));

        // At width 800 the home network box moves -160 + 10 = -150 and the internet box +160.
        hboxHomeNet.translateXProperty()
                .bind(parent.widthProperty().divide(5).multiply(-1).add(10));
        hboxInternet.translateXProperty().bind(parent.widthProperty().divide(5));

        // These two fixed points near the middle stay put at any width: x = -40 and x = 30, both
        // at y = 34.
        negativeLineTo.setX(-40);
        negativeLineTo.setY(34);

        positiveLineTo.setX(30);
        positiveLineTo.setY(34);

        // At width 800 this point is at x = 165, close to the satellite icon's +160 offset.
        satLineTo.xProperty().bind(parent.widthProperty().divide(5).add(5));
        // For satellite types the path climbs to y = -50, above the 34 baseline since y grows
        // downward, so icons pass the satellite icon; otherwise it stays flat.
        satLineTo.yProperty().bind(Bindings.createDoubleBinding(() -> {
            switch (connectionTypeProperty.getValue()) {
                case DEFAULT:
                case WIFI:
                    return 34.0;
                case SAT:
                case SAT_WIFI:
                    return -50.0;
                default:
                    return 34.0;
            }
        }, connectionTypeProperty));

        // Sits 20 pixels before the right end: at width 800, x = 325 against 345 for the end
        // point.
        wideLineTo.xProperty().bind(parent.widthProperty().divide(2).multiply(1).subtract(75));
        wideLineTo.setY(34);

        centerLineTo.xProperty().bind(parent.widthProperty().divide(2).multiply(1).subtract(55));
        centerLineTo.setY(34);
    }

    /**
     * Installs tool tips
     */
    protected void installTooltips() {
        // Tooltip texts come from string resource keys; the client tooltip is set separately by
        // setManInteractive.
        Tooltip.install(imageHomeNet, new Tooltip(StringResource.getString("default.image.homenet")));
        Tooltip.install(imageInternet, new Tooltip(StringResource.getString("default.image.internet")));
        Tooltip.install(imageViewServer, new Tooltip(StringResource.getString("default.image.server")));
        Tooltip.install(imageViewRouter, new Tooltip(StringResource.getString("default.image.router")));

        // The interactive choice depends on the type current at this call, which is DEFAULT when
        // initialize reaches it.
        setManInteractive(isWifiConnection());

        // Fills the labels at startup; setNetInfo calls it again once interface data exists.
        updateIpAddresses();
    }

    /**
     * Reads the external address first; when it is null, nothing is queued and every label keeps
     * its current state.
     */
    protected void updateIpAddresses() {
        // external ip
        externalIp = NetworkInfo.getExternalIp(true);

        // check for ip address and set labels
        if (externalIp != null) {
            // All label work is passed to FxThread.run as a single Runnable, which also resolves
            // the server name.
            FxThread.run(new Runnable() {

                @Override
                public void run() {
                    // check server ip and set label
                    String server = (String) Preferences.getPreference("ServerName");
                    // Stays empty if resolution fails, and the empty value then hides both server
                    // labels below.
                    String serverIp = "";
                    boolean isLocalAddress = false;
                    try {
                        IpAddressUtils ipAU = new IpAddressUtils(server);
                        // With the IPv4-only setting the IPv4 socket address is used, otherwise
                        // the general one, so the shown address follows the setting.
                        InetSocketAddress socketAddress = NetworkInfo.isIpv4Only() ? ipAU.getSocketAddressV4() : ipAU.getSocketAddress();
                        serverIp = socketAddress.getAddress().getHostAddress();
                        // Loopback or wildcard server addresses are hidden from the label text,
                        // but the tooltip still shows the formatted address.
                        isLocalAddress = socketAddress.getAddress().isLoopbackAddress() ||
                                socketAddress.getAddress().isAnyLocalAddress();
                    } catch (UnknownHostException e1) {
                        // Resolution failure is logged at debug level only; the branch below then
                        // hides the server labels.
                        LOGGER.debug("could not set server ip for host: " + server);
                        labelServerIp.setVisible(false);
                    }
                    // Both server labels appear only when an address was resolved; the name label
                    // gets an empty argument when the preference is null.
                    if (!serverIp.isEmpty()) {
                        labelServer.setText(StringResource.getString("default.label.server", server != null ? server : ""));
                        labelServer.setTooltip(new Tooltip(StringResource.getString("default.tooltip.server")));
                        labelServer.setVisible(true);
                        labelServerIp.setText(StringResource.getString("default.label.server", !isLocalAddress ? NetworkInfo.formatIp(serverIp) : ""));
                        labelServerIp.setTooltip(new Tooltip(StringResource.getString("default.tooltip.ip.server", NetworkInfo.formatIp(serverIp))));
                        labelServerIp.setVisible(true);
                    } else {
                        labelServer.setVisible(false);
                        labelServerIp.setVisible(false);
                    }

                    // Both ends on IPv6: the diagram shows no router, the client label carries the
                    // external address, and both router labels hide.
                    if (NetworkInfo.isValidIpv6(externalIp) && NetworkInfo.isValidIpv6(serverIp)) {
                        // no router and no wan ip
                        if(ConnectionType.WIFI == connectionTypeProperty.getValue() ||
                           ConnectionType.SAT_WIFI == connectionTypeProperty.getValue()) {
                            labelManIp.setText(StringResource.getString("default.label.ip.client.wlan", externalIp != null ? NetworkInfo.formatIp(externalIp) : ""));
                        }
                        else {
                            labelManIp.setText(StringResource.getString("default.label.ip.client.lan", externalIp != null ? NetworkInfo.formatIp(externalIp) : ""));
                        }
                        // The client tooltip is replaced with an empty one in this case.
                        labelManIp.setTooltip(new Tooltip(null));
                        labelManIp.setVisible(true);
                        labelRouterLanIp.setVisible(false);
                        labelRouterWanIp.setVisible(false);
                    } else if(NetworkInfo.isValidIpv6(serverIp)) {
                        // Only the server is IPv6: the client label shows the interface's IPv6
                        // address when netInfo is known; without netInfo all three address labels
                        // hide.
                        if(netInfo != null && netInfo.getInterfaceInformation() != null) {
                            // no router and no wan ip
                            if (ConnectionType.WIFI == connectionTypeProperty.getValue() ||
                                    ConnectionType.SAT_WIFI == connectionTypeProperty.getValue()) {
                                labelManIp.setText(StringResource.getString("default.label.ip.client.wlan", netInfo.getInterfaceInformation().getIpv6Address() != null ? NetworkInfo.formatIp(netInfo.getInterfaceInformation().getIpv6Address()) : ""));
                            } else {
                                labelManIp.setText(StringResource.getString("default.label.ip.client.lan", netInfo.getInterfaceInformation().getIpv6Address() != null ? NetworkInfo.formatIp(netInfo.getInterfaceInformation().getIpv6Address()) : ""));
                            }
                            labelManIp.setTooltip(new Tooltip(StringResource.getString("default.tooltip.ip.client.lan", netInfo.getInterfaceInformation().getIpv6Address() != null ? NetworkInfo.formatIp(netInfo.getInterfaceInformation().getIpv6Address()) : "")));
                            labelManIp.setVisible(true);
                            labelRouterLanIp.setVisible(false);
                            labelRouterWanIp.setVisible(false);
                        } else {
                            labelManIp.setVisible(false);
                            labelRouterLanIp.setVisible(false);
                            labelRouterWanIp.setVisible(false);
                        }
                    } else if (netInfo != null && netInfo.getInterfaceInformation() != null) {
                        // IPv4 case. If the external address equals the interface address, the
                        // client holds it directly and the router labels hide; otherwise the
                        // router shows the gateway on the LAN side and the external address on the
                        // WAN side.
                        String localIpv4 = netInfo.getInterfaceInformation().getIpv4Address();
                        String defaultGwIpv4 = netInfo.getInterfaceInformation().getDefaultGatewayIpv4();
                        // no router
                        if (externalIp.equals(localIpv4)) {
                            if(ConnectionType.WIFI == connectionTypeProperty.getValue() ||
                                    ConnectionType.SAT_WIFI == connectionTypeProperty.getValue()) {
                                labelManIp.setText(StringResource.getString("default.label.ip.client.wlan", localIpv4 != null ? localIpv4 : ""));
                            }
                            else {
                                labelManIp.setText(StringResource.getString("default.label.ip.client.lan", localIpv4 != null ? localIpv4 : ""));
                            }
                            labelManIp.setTooltip(new Tooltip(StringResource.getString("default.tooltip.ip.client.lan", localIpv4 != null ? localIpv4 : "")));
                            labelManIp.setVisible(true);
                            labelRouterLanIp.setVisible(false);
                            labelRouterWanIp.setVisible(false);
                        } else {
                            // The wireless and wired keys differ only in the label text; the
                            // tooltips and visibility that follow are the same in both cases.
                            if(ConnectionType.WIFI == connectionTypeProperty.getValue() ||
                                    ConnectionType.SAT_WIFI == connectionTypeProperty.getValue()) {
                                labelManIp.setText(StringResource.getString("default.label.ip.client.wlan", localIpv4 != null ? localIpv4 : ""));
                                labelRouterLanIp.setText(StringResource.getString("default.label.ip.router.wlan", defaultGwIpv4 != null ? defaultGwIpv4 : ""));
                            }
                            else {
                                labelManIp.setText(StringResource.getString("default.label.ip.client.lan", localIpv4 != null ? localIpv4 : ""));
                                labelRouterLanIp.setText(StringResource.getString("default.label.ip.router.lan", defaultGwIpv4 != null ? defaultGwIpv4 : ""));
                            }
                            labelManIp.setTooltip(new Tooltip(StringResource.getString("default.tooltip.ip.client.lan", localIpv4 != null ? localIpv4 : "")));
                            labelManIp.setVisible(true);
                            labelRouterLanIp.setTooltip(new Tooltip(StringResource.getString("default.tooltip.ip.router.lan", defaultGwIpv4 != null ? defaultGwIpv4 : "")));
                            labelRouterLanIp.setVisible(true);
                            // The WAN label shows the external address unformatted, while the IPv6
                            // branches pass addresses through formatIp.
                            labelRouterWanIp.setText(StringResource.getString("default.label.ip.router.wan", externalIp != null ? externalIp : ""));
                            labelRouterWanIp.setTooltip(new Tooltip(StringResource.getString("default.tooltip.ip.router.wan", externalIp != null ? externalIp : "")));
                            labelRouterWanIp.setVisible(true);
                        }
                    } else {
                        // No interface data yet: only the WAN label can be filled, from the
                        // external address.
                        labelManIp.setVisible(false);
                        labelRouterLanIp.setVisible(false);
                        labelRouterWanIp.setText(StringResource.getString("default.label.ip.router.wan", externalIp != null ? externalIp : ""));
                        labelRouterWanIp.setTooltip(new Tooltip(StringResource.getString("default.tooltip.ip.router.wan", externalIp != null ? externalIp : "")));
                        labelRouterWanIp.setVisible(true);
                    }
                }

            });
        }
    }

    /**
     * Sets the connection type and update UI
     *
     * @param type type to set
     */
    public void setConnectionType(ConnectionType type) {
        // Setting the property first runs the router offset listener and updates the path y
        // bindings before the queued UI work.
        connectionTypeProperty.set(type);

        // The image and binding changes are passed to FxThread.run together as one Runnable.
        FxThread.run(new Runnable() {

            @Override
            public void run() {

                // make sure to adjust image size and position on stack pane size changes
                imageViewConn.fitWidthProperty().unbind();
                // The old bindings keep the type they were made with, so new ones are built with
                // the new type and bound in place of the old.
                connWidthBinding = new ConnWidthDoubleBinding(stackPaneConnection.widthProperty(), type);
                imageViewConn.fitWidthProperty().bind(connWidthBinding);
                imageViewConn.translateXProperty().unbind();
                connTranslateXBinding = new ConnTranslateXDoubleBinding(imageViewConn.fitWidthProperty(), type);
                imageViewConn.translateXProperty().bind(connTranslateXBinding);

                // Wireless types get the WLAN router image at 50 by 50; the others get the router
                // image at 50 by 25. Both scale by 1.3.
                if(ConnectionType.WIFI == type || ConnectionType.SAT_WIFI == type) {
                    imageViewRouter.setImage(ImageResource.getImage(ImageResource.ImageType.ROUTER_WLAN));
                    imageViewRouter.setFitHeight(50);
                    imageViewRouter.setFitWidth(50);
                    imageViewRouter.setScaleX(1.3);
                    imageViewRouter.setScaleY(1.3);
                }
                else {
                    imageViewRouter.setImage(ImageResource.getImage(ImageResource.ImageType.ROUTER));
                    imageViewRouter.setFitHeight(25);
                    imageViewRouter.setFitWidth(50);
                    imageViewRouter.setScaleX(1.3);
                    imageViewRouter.setScaleY(1.3);
                }

                // show satellite icons for satellite connections only
                ivSat.setVisible(ConnectionType.DEFAULT != type && ConnectionType.WIFI != type);
                // Same rule as in initialize: satellite icons hide for DEFAULT and WIFI and show
                // for every other type.
                ivSatRouter.setVisible(ConnectionType.DEFAULT != type && ConnectionType.WIFI != type);
                ivSatServer.setVisible(ConnectionType.DEFAULT != type && ConnectionType.WIFI != type);

            }

        });

    }

    /**
     * @param netInfo network information to set
     */
    public void setNetInfo(NetworkInformationTask netInfo) {
        // Storing before the refresh matters because updateIpAddresses reads netInfo for the
        // interface addresses.
        this.netInfo = netInfo;
        updateIpAddresses();
    }

    /**
     * true if Button is visible
     */
    protected boolean isAttentionVisible() {
        // Reads the visible flag directly; a change queued through FxThread.run may not be applied
        // yet.
        return buttonAttention.isVisible();
    }

    /**
     * sets visible and enabled on button
     */
    protected void setAttentionButtonActive(Boolean b) {
        // Visible and disabled are kept opposite; enabling starts the blink through the disabled
        // listener. A null argument fails when it is negated.
        setVisibleOnFxThread(buttonAttention, b);
        setDisabledOnFxThread(buttonAttention, !b);
    }

    /**
     * true if the address labels of the last analysis are shown
     */
    protected boolean isResultPanelShown() {
        // Shown if any one of the three address labels is visible.
        return labelManIp.isVisible() || labelRouterLanIp.isVisible() || labelRouterWanIp.isVisible();
    }

    /**
     * shows or hides the address labels; the next analysis shows them again
     */
    protected void showResultPanel(boolean visible) {
        // Each label is queued separately; the next updateIpAddresses call sets visibility again
        // from its own rules.
        setVisibleOnFxThread(labelManIp, visible);
        setVisibleOnFxThread(labelRouterLanIp, visible);
        setVisibleOnFxThread(labelRouterWanIp, visible);
    }

    /**
     * true if the measurement info (attention button) is shown
     */
    protected boolean isInfoPanelShown() {
        // The info panel is the attention button, so this reports the same as isAttentionVisible.
        return isAttentionVisible();
    }

    /**
     * Showing the info panel enables the attention button and starts it blinking; hiding it
     * disables the button and stops the blink.
     */
    protected void showInfoPanel(boolean visible) {
        setAttentionButtonActive(visible);
    }

    /**
     * starts the icons moving towards the client; the measurement events take it over from here
     */
    protected void startMeasurementAnimation() {
        // The direction comes first so the three icons have the down path when
        // showStaggeredAnimations plays them.
        setAnimationDirection(true, Direction.DOWN);
        showStaggeredAnimations(true);
    }

    /**
     * True for WIFI and SAT_WIFI only, written as the negation of "neither of the two".
     */
    protected boolean isWifiConnection() {
        return !(ConnectionType.WIFI != connectionTypeProperty.getValue() &&
                        ConnectionType.SAT_WIFI != connectionTypeProperty.getValue());
    }

    /**
     * sets client interactive
     */
    protected void setManInteractive(Boolean b) {
        // Interactive client: hovering shows the active wireless image, leaving restores the image
        // for the current state, and clicking opens the wireless info dialog.
        if(b) {
            imageViewMan.setOnMouseEntered(event -> imageViewMan
                    .setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_3)));
            // The limitation list is read when the mouse leaves, so it reflects the current
            // netInfo rather than the data present at install time.
            imageViewMan.setOnMouseExited(event -> {
                List<NetworkLimitations> limits = new ArrayList<>();
                if(netInfo != null && netInfo.getInterfaceInformation() != null) {
                    limits = netInfo.getInterfaceInformation().getLimit();
                }
                // pcActive comes from the last updateDeviceImages call and picks the active or
                // idle image set.
                if(pcActive)
                {
                    // The first match wins, in the order NL006, NL007, NL008: NL006 gives variant
                    // 3, NL007 variant 2, NL008 variant 1, and no match falls back to variant 3. A
                    // list holding NL007 and NL008 therefore gets variant 2.
                    if(limits.contains(NetworkLimitations.NL006)) {
                        imageViewMan.setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_3));
                    }
                    else if(limits.contains(NetworkLimitations.NL007)) {
                        imageViewMan.setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_2));
                    }
                    else if(limits.contains(NetworkLimitations.NL008)) {
                        imageViewMan.setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_1));
                    }
                    else {
                        imageViewMan.setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_3));
                    }
                }
                else
                {
                    if(limits.contains(NetworkLimitations.NL006)) {
                        imageViewMan.setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_3));
                    }
                    else if(limits.contains(NetworkLimitations.NL007)) {
                        imageViewMan.setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_2));
                    }
                    else if(limits.contains(NetworkLimitations.NL008)) {
                        imageViewMan.setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_1));
                    }
                    else {
                        imageViewMan.setImage(ImageResource.getImage(ImageResource.ImageType.PC_WLAN_3));
                    }
                }
            });
            // The click opens the same dialog trigger as handleButtonMeasurementWlanInfo.
            imageViewMan.setOnMouseClicked(event -> handleButtonMeasurementWlanInfo());
            Tooltip.install(imageViewMan, new Tooltip(StringResource.getString("default.image.client.wifi.info")));
        }
        else {
            // Removing all three handlers keeps a wired client from reacting to hover or clicks.
            imageViewMan.setOnMouseClicked(null);
            imageViewMan.setOnMouseEntered(null);
            imageViewMan.setOnMouseExited(null);
            Tooltip.install(imageViewMan, new Tooltip(StringResource.getString("default.image.client")));
        }
    }

    /**
     * sets visible on node
     */
    private void setVisibleOnFxThread(Node node, Boolean visible) {
        // Node and flag are captured by the Runnable and applied when FxThread.run executes it.
        FxThread.run(new Runnable() {

            @Override
            public void run() {
                node.setVisible(visible);
            }

        });
    }

    /**
     * sets disabled state on node
     */
    private void setDisabledOnFxThread(Node node, Boolean disabled) {
        // Same pattern as setVisibleOnFxThread but for the disabled state, which feeds the
        // attention button's blink listener.
        FxThread.run(new Runnable() {

            @Override
            public void run() {
                node.setDisable(disabled);
            }

        });
    }

    /**
     * show the single transition of the fourth animated icon and hide the others
     *
     * @param visible true to show and play the fourth animation
     */
    protected void showSatelliteAnimation(boolean visible) {
        // The first three icons are always stopped and hidden, so only the slower fourth icon can
        // run here.
        animateNodeVisibility(imageViewAnim, anim1Transition, false, 0);
        animateNodeVisibility(imageViewAnim2, anim2Transition, false, 0);
        animateNodeVisibility(imageViewAnim3, anim3Transition, false, 0);
        animateNodeVisibility(imageViewAnim4, anim4Transition, visible, 0);
        // Set at once, although the visibility changes are queued, so a later applyPathTransition
        // may see true before the icons play.
        animating = visible;
    }

    /**
     * Shows or hides the first three icons together and always stops the fourth.
     */
    protected void showStaggeredAnimations(boolean visible) {
        // Delays of 0, 100 and 200 ms against a 1000 ms cycle space the icons a tenth of a cycle
        // apart. The delay only precedes the first cycle, so the spacing holds while they repeat.
        animateNodeVisibility(imageViewAnim, anim1Transition, visible, 0);
        animateNodeVisibility(imageViewAnim2, anim2Transition, visible, visible ? 100 : 0);
        animateNodeVisibility(imageViewAnim3, anim3Transition, visible, visible ? 200 : 0);
        animateNodeVisibility(imageViewAnim4, anim4Transition, false, 0);
        animating = visible;
    }

    /**
     * Showing sets the start delay and plays from the start; hiding stops the transition, which
     * returns it to its beginning.
     */
    private void animateNodeVisibility(final Node node, final Transition transition, final Boolean visible, final long millis) {
        FxThread.run(new Runnable() {
            @Override
            public void run() {
                node.setVisible(visible);
                if (visible) {
                    transition.setDelay(javafx.util.Duration.millis(millis));
                    transition.playFromStart();
                } else {
                    transition.stop();
                }
            }
        });
    }

    /**
     * choose a transition for each animated icon and bind to proper path
     *
     * @param visible selects which transitions get the path
     * @param path direction of the animation
     */
    protected void setAnimationDirection(boolean visible, Direction path) {
        // The visible flag picks which transitions get the new path; a transition whose flag is
        // false keeps its current path.
        switch (path) {
        case UP:
        case DOWN:
            // Up or down: with visible true, icons 1 to 3 get the path and icon 4 keeps its own;
            // with false, only icon 4 gets it.
            applyPathTransition(anim1Transition, visible, path);
            applyPathTransition(anim2Transition, visible, path);
            applyPathTransition(anim3Transition, visible, path);
            applyPathTransition(anim4Transition, !visible, path);
            break;
        // Inverted for up-and-down: with visible true, only icon 4 gets the combined path,
        // matching its use by showSatelliteAnimation.
        case UP_AND_DOWN:
            applyPathTransition(anim1Transition, !visible, path);
            applyPathTransition(anim2Transition, !visible, path);
            applyPathTransition(anim3Transition, !visible, path);
            applyPathTransition(anim4Transition, visible, path);
            break;

        default:
            break;
        }
    }

    /**
     * Does nothing when visible is false, which is how setAnimationDirection leaves some
     * transitions on their current path.
     */
    private void applyPathTransition(PathTransition transition, boolean visible, Direction path) {
        FxThread.run(new Runnable() {
            @Override
            public void run() {
                if(visible) {
                    // While animating, the transition is stopped before the swap and restarted
                    // afterwards, so it runs the new path from its beginning.
                    if(animating)
                    {
                        transition.stop();
                    }
                    switch (path) {
                        case UP:
                            transition.setPath(upPath);
                            break;
                        case DOWN:
                            transition.setPath(downPath);
                            break;
                        case UP_AND_DOWN:
                            transition.setPath(upAndDownPath);
                            break;
                        default:
                            break;
                    }
                    if(animating)
                    {
                        transition.playFromStart();
                    }
                }
            }
        });
    }


    /**
     * show active state images on server and client if active is true
     */
    protected void updateDeviceImages(boolean pcActive, boolean serverActive) {
        // Stored before queuing so the client's mouse-exit handler sees the same flag as the image
        // chosen here.
        this.pcActive = pcActive;
        FxThread.run(new Runnable() {

            @Override
            public void run() {
                // The limitation list starts empty, so without netInfo the wireless branches fall
                // through to variant 3.
                Image pc = null;
                List<NetworkLimitations> limits = new ArrayList<>();
                if(netInfo != null && netInfo.getInterfaceInformation() != null) {
                    limits = netInfo.getInterfaceInformation().getLimit();
                }
                // Wireless types use the same NL006, NL007, NL008 order as the mouse-exit handler;
                // wired types use PC_ACTIVE or PC.
                if(pcActive)
                {
                    if(ConnectionType.WIFI == connectionTypeProperty.getValue() || ConnectionType.SAT_WIFI == connectionTypeProperty.getValue())
                    {
                        if(limits.contains(NetworkLimitations.NL006)) {
                            pc = ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_3);
                        }
                        else if(limits.contains(NetworkLimitations.NL007)) {
                            pc = ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_2);
                        }
                        else if(limits.contains(NetworkLimitations.NL008)) {
                            pc = ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_1);
                        }
                        else {
                            pc = ImageResource.getImage(ImageResource.ImageType.PC_WLAN_ACTIVE_3);
                        }
                    }
                    else
                    {
                        pc = ImageResource.getImage(ImageResource.ImageType.PC_ACTIVE);
                    }
                }
                else
                {
                    if(ConnectionType.WIFI == connectionTypeProperty.getValue() || ConnectionType.SAT_WIFI == connectionTypeProperty.getValue())
                    {
                        if(limits.contains(NetworkLimitations.NL006)) {
                            pc = ImageResource.getImage(ImageResource.ImageType.PC_WLAN_3);
                        }
                        else if(limits.contains(NetworkLimitations.NL007)) {
                            pc = ImageResource.getImage(ImageResource.ImageType.PC_WLAN_2);
                        }
                        else if(limits.contains(NetworkLimitations.NL008)) {
                            pc = ImageResource.getImage(ImageResource.ImageType.PC_WLAN_1);
                        }
                        else {
                            pc = ImageResource.getImage(ImageResource.ImageType.PC_WLAN_3);
                        }
                    }
                    else
                    {
                        pc = ImageResource.getImage(ImageResource.ImageType.PC);
                    }
                }
                // A null image from the resource lookup leaves the client image and its position
                // unchanged.
                if (pc != null) {
                    imageViewMan.setImage(pc);
                    // Wireless: the client moves up 2 and the home network image is picked by the
                    // resource bundle's language, one image for French and another for the rest.
                    if(ConnectionType.WIFI == connectionTypeProperty.getValue() || ConnectionType.SAT_WIFI == connectionTypeProperty.getValue()) {
                        imageViewMan.setTranslateY(-2);
                        final String locale = StringResource.getResourceBundle().getLocale().getLanguage();
                        if(locale.equals(new Locale("fr").getLanguage())) {
                            imageHomeNet.setImage(ImageResource.getImage(ImageResource.ImageType.HEIMNETZ_WIFI));
                        }
                        else {
                            imageHomeNet.setImage(ImageResource.getImage(ImageResource.ImageType.HEIMNETZ_WLAN));
                        }
                    }
                    else {
                        // Wired: the client moves down 3 when the client address label has text,
                        // otherwise it sits at 0.
                        imageViewMan.setTranslateY(labelManIp.getText().isEmpty() ? 0 : 3);
                        imageHomeNet.setImage(ImageResource.getImage(ImageResource.ImageType.HEIMNETZ));
                    }
                }
                Image server = null;
                // A missing https preference counts as false below.
                Boolean httpsEnabled = (Boolean) Preferences.getPreference("settings.https");
                String serverName = (String) Preferences.getPreference("ServerName");
                String serverIp = "";
                Boolean isIpv6 = false;
                // The server is resolved again on each call, with the same IPv4-only choice as
                // updateIpAddresses.
                try {
                    IpAddressUtils ipAU = new IpAddressUtils(serverName);
                    InetSocketAddress socketAddress = NetworkInfo.isIpv4Only() ? ipAU.getSocketAddressV4() : ipAU.getSocketAddress();
                    serverIp = socketAddress.getAddress().getHostAddress();
                } catch (UnknownHostException e1) {
                    // Beyond hiding the server address label, a failed lookup fires the
                    // no-internet dialog trigger with the texts from NetworkInfo.
                    LOGGER.debug("could not set server ip for host: " + serverName);
                    labelServerIp.setVisible(false);

                    TypedEventDispatcher.getInstance().fireEvent(
                            NoInternetDialogController.getShowNoInternetTrigger(true, NetworkInfo.getDialogTitle(),
                                    NetworkInfo.getDialogMessage(), NetworkInfo.getDialogDetails(), NetworkInfo.isIpv4Only()));
                }
                httpsEnabled = httpsEnabled == null ? false : httpsEnabled;
                // The IPv6 check on the resolved address and the https flag together pick the
                // server image.
                isIpv6 = NetworkInfo.isValidIpv6(serverIp);
                // Eight images from three flags: for example, an active server with https on and
                // an IPv4 address gives SERVER_V4_HTTPS_ACTIVE.
                if (serverActive) {
                    if (httpsEnabled) {
                        if (isIpv6) {
                            server = ImageResource
                                    .getImage(ImageResource.ImageType.SERVER_V6_HTTPS_ACTIVE);
                        } else {
                            server = ImageResource
                                    .getImage(ImageResource.ImageType.SERVER_V4_HTTPS_ACTIVE);
                        }
                    } else {
                        if (isIpv6) {
                            server = ImageResource
                                    .getImage(ImageResource.ImageType.SERVER_V6_ACTIVE);
                        } else {
                            server = ImageResource
                                    .getImage(ImageResource.ImageType.SERVER_V4_ACTIVE);
                        }
                    }

                } else {
                    if (httpsEnabled) {
                        if (isIpv6) {
                            server = ImageResource
                                    .getImage(ImageResource.ImageType.SERVER_V6_HTTPS);
                        } else {
                            server = ImageResource
                                    .getImage(ImageResource.ImageType.SERVER_V4_HTTPS);
                        }
                    } else {
                        if (isIpv6) {
                            server = ImageResource
                                    .getImage(ImageResource.ImageType.SERVER_V6);
                        } else {
                            server = ImageResource
                                    .getImage(ImageResource.ImageType.SERVER_V4);
                        }
                    }
                }
                // Every server image is shown at 75 by 75 and moved up 3.
                if (server != null) {
                    imageViewServer.setImage(server);
                    imageViewServer.setFitHeight(75);
                    imageViewServer.setFitWidth(75);
                    imageViewServer.setTranslateY(-3);
                }

            }
        });

    }

    /**
     * Binding for the conn to have a proper offset
     */
    private class ConnTranslateXDoubleBinding extends DoubleBinding {

        /**
         * Fixed x offset for the connection image. It depends on the image's fit width, so it is
         * recomputed whenever the width changes, but every branch yields 25.
         */
        private final ReadOnlyDoubleProperty sourceProperty;
        private ConnectionType connectionType;

        /**
         * bind registers the property so that changes to it invalidate this binding.
         */
        public ConnTranslateXDoubleBinding(ReadOnlyDoubleProperty prop, ConnectionType type) {
            super.bind(prop);
            this.sourceProperty = prop;
            this.connectionType = type;
        }

        /**
         * Any connection type gives 25, so the offset stays the same across type changes.
         */
        @Override
        protected double computeValue() {

            switch (connectionType) {
                case DEFAULT:
                    return 25;
                default:
                    return 25;
            }

        }

    }

    /**
     * Binding for the conn to have a proper width
     */
    private class ConnWidthDoubleBinding extends DoubleBinding {

        /**
         * Fit width for the connection image, derived from the pane width and the type stored at
         * construction.
         */
        private final ReadOnlyDoubleProperty sourceProperty;
        private ConnectionType connectionType;

        /**
         * The type is fixed per instance, which is why setConnectionType builds a new binding
         * instead of updating this one.
         */
        public ConnWidthDoubleBinding(ReadOnlyDoubleProperty prop, ConnectionType type) {
            super.bind(prop);
            this.sourceProperty = prop;
            this.connectionType = type;
        }

        /**
         * Pane width minus 120 for every type: at width 800 the image is 680 wide. Below a width
         * of 120 the result is zero or negative, and ImageView then falls back to the image's own
         * width.
         */
        @Override
        protected double computeValue() {

            switch (connectionType) {
                case DEFAULT:
                    return this.sourceProperty.get() - 120;
                default:
                    return this.sourceProperty.get() - 120;
            }

        }

    }

}
