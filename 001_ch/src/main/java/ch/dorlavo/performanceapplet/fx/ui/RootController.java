/*
 * Builds and drives the main window: the controller that FXML fills in lays out a header, a
 * sliding side menu and a center area whose content is swapped with fades. Its work is
 * event-driven. initialize registers four listeners on the shared TypedEventDispatcher, loads the
 * default, web and menu layouts once, and sets up width bindings. After that, events choose the
 * center content, toggle the menu, enable or disable header controls, refresh texts after
 * preference changes, and open or close modal dialogs. centerContent, currentDialog and the cached
 * layouts are the state these handlers share, and the menu's hidden state is read back from its
 * translation, so slideMenu and isMenuHidden must agree on the -250 offset.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.Main;
import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.ui.dialog.SimpleDialog;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.application.HostServices;
import javafx.beans.binding.DoubleBinding;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;
import javafx.util.StringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The FXMLLoader calls initialize while it loads this controller's layout. At that point
 * hostServices still holds whatever setHostServices has stored so far, which is why the
 * web-content handler passes hostServices to the web controller again before each use.
 */
public class RootController {

    /**
     * Boolean event whose handler ignores the boolean value and simply flips the menu between
     * shown and hidden, based on isMenuHidden.
     */
    public static final String EVENT_HIDE_MENU =      "rootController.hideMenu";

    /**
     * The boolean listener accepts this event but handles it with an empty case, so firing it
     * changes nothing here.
     */
    public static final String EVENT_HIDE_RESULTS =     "rootController.hideResults";

    /**
     * Event fired to show a certain content in the center position.
     */
    public static final String EVENT_SET_CENTER_CONTENT =      "rootController.setCenterContent";

    /**
     * Default center content.
     */
    public static final String EVENT_CENTER_CONTENT_DEFAULT =      "centerContent.default";

    /**
     * Shows the given parameter as URI in the embedded browser
     */
    public static final String EVENT_CENTER_CONTENT_WEB =      "centerContent.web";

    /**
     * Shows the given parameter as internal URI in the embedded browser.
     */
    public static final String EVENT_CENTER_CONTENT_WEB_INTERNAL =      "centerContent.web.internal";


    private static final Logger LOGGER =              LogManager.getLogger(RootController.class.getName());

    @FXML
    private StackPane stackPane;

    @FXML
    private BorderPane rootPane;

    @FXML
    private HBox hboxMenu;

    @FXML
    private Button menuButton;

    @FXML
    private HBox hboxContainer;

    @FXML
    private HBox headerBox;



    @FXML
    private ImageView imageViewSpeedIcon;

    @FXML
    private Label labelVersion;

    @FXML
    private Button settingsButton;

    @FXML
    private HBox hboxLanguage;

    @FXML
    private ComboBox<Locale> cbLanguage;


    @FXML
    private StackPane stackPaneContainer;

    @FXML
    private Hyperlink hyperlinkUser;

    private HostServices hostServices =                     null;


    /**
     * Loaded from BasicMenu.fxml once in initialize and pinned to 250 pixels wide, the same
     * distance slideMenu moves hboxMenu. It stays null if loading fails.
     */
    private VBox menuBox =                                  null;

    /**
     * Node currently shown, or fading in, inside stackPaneContainer; null until the first switch.
     * Handlers compare it by reference with defaultLayout and webLayout to skip switching to what
     * is already shown.
     */
    private Node centerContent =                            null;

    /**
     * Cached default center layout. Switching back reuses this same instance, so whatever state it
     * holds survives a detour to other content.
     */
    private Pane defaultLayout =                            null;
    private Default2Controller defaultController =          null;

    /**
     * Cached embedded-browser layout and its controller. The web branches of the string listener
     * reuse them for every page.
     */
    private Pane webLayout =                                null;
    private WebContainerController webController =          null;

    /**
     * Dialog last opened by setDialogVisible. The close handler of any dialog built there sets it
     * back to null.
     */
    private AbstractDialog<?> currentDialog =               null;

    private AbstractDialog<?> currentNotificationDialog =   null;

    /**
     * Listener references kept so that each one is created and registered with the dispatcher only
     * once.
     */
    private TypedEventDispatcher.EventListener<?> booleanListener =     null;
    private TypedEventDispatcher.EventListener<?> stringListener =      null;
    private TypedEventDispatcher.EventListener<?> preferenceListener =  null;
    private TypedEventDispatcher.EventListener<?> showDialogListener =  null;

    public void setHostServices(HostServices hostServices) {
        this.hostServices = hostServices;
    }

    public AbstractDialog<?> getCurrentDialog() {
        return currentDialog;
    }

    public AbstractDialog<?> getCurrentNotificationDialog() {
        return currentNotificationDialog;
    }

    @FXML
    public void initialize() {
        rootPane.maxWidthProperty().bind(stackPane.widthProperty());
        rootPane.minWidthProperty().bind(stackPane.widthProperty());

        // The null checks let a repeated call skip registration, so the dispatcher never gets a
        // second copy of the same listener.
        if(booleanListener == null) {
            booleanListener =       new InternalBooleanEventListener();
            // Subscribes the boolean listener under three names; 1357 is the numeric one that the
            // listener's default branch parses back into an int.
            TypedEventDispatcher.getInstance().addListener(booleanListener,
                    Integer.toString(1357), EVENT_HIDE_MENU, EVENT_HIDE_RESULTS);
        }
        if(stringListener == null) {
            stringListener =        new InternalStringEventListner();
            TypedEventDispatcher.getInstance().addListener(stringListener, EVENT_SET_CENTER_CONTENT);
        }
        if(preferenceListener == null) {
            preferenceListener =    new InternalPreferenceEventListener();
            TypedEventDispatcher.getInstance().addListener(preferenceListener,
                    "preference.language.changed",
                    "preference.preferences.read.done");
        }
        if(showDialogListener == null) {
            showDialogListener =    new InternalShowDialogEventListener();
            // register dialog listener for all dialogs
            TypedEventDispatcher.getInstance().addListener(showDialogListener);
        }


        // Each layout is loaded with the shared string bundle so resource keys in the FXML
        // resolve. An IOException is logged and leaves the field null, which later code tolerates:
        // fadeInCenterContent returns on null, and a null menu is not added.
        if(defaultLayout == null) {
            // create the default pane
            try {
                FXMLLoader fxmlLoader =         new FXMLLoader();
                fxmlLoader.setResources(StringResource.getResourceBundle());
                fxmlLoader.setLocation(Main.class.getResource("ui/layout/Default2.fxml"));
                defaultLayout =                 fxmlLoader.load();
                defaultController =             fxmlLoader.getController();
            } catch (IOException e) {
                LOGGER.fatal("Could not load default layout, " + e.getMessage(), e);
            }
        }

        if(webLayout == null) {
            // create the web pane
            try {
                FXMLLoader fxmlLoader =         new FXMLLoader();
                fxmlLoader.setResources(StringResource.getResourceBundle());
                fxmlLoader.setLocation(Main.class.getResource("ui/layout/WebContainer.fxml"));
                webLayout =                     fxmlLoader.load();
                webController =                 fxmlLoader.getController();
                // This passes the value hostServices holds right now, which may still be null
                // during loading; the web branches below set it again.
                webController.setHostServices(hostServices);
            } catch (IOException e) {
                LOGGER.fatal("Could not load default layout, " + e.getMessage(), e);
            }
        }


        if(menuBox == null) {
            // create menu
            try {
                FXMLLoader fxmlLoader =         new FXMLLoader();
                fxmlLoader.setResources(StringResource.getResourceBundle());
                fxmlLoader.setLocation(Main.class.getResource("ui/layout/BasicMenu.fxml"));
                menuBox =                       fxmlLoader.load();
            } catch (IOException e) {
                LOGGER.fatal("Could not load basic mennu layout, " + e.getMessage(), e);
            }
        }

        if(stackPaneContainer != null) {
            // The content area tracks the root width minus 40 pixels, so a 1000-pixel root gives a
            // 960-pixel container. Min width is bound to the same value so the layout cannot
            // squeeze it.
            stackPaneContainer.prefWidthProperty().bind(new DoubleBinding() {
                {
                    super.bind(rootPane.widthProperty());
                }
                @Override
                protected double computeValue() {
                    return rootPane.getWidth() - 40d;
                }
            });

            stackPaneContainer.minWidthProperty().bind(stackPaneContainer.prefWidthProperty());
            stackPaneContainer.setMaxWidth(Double.MAX_VALUE);

            // Binding pref, min and max to the root width pins the header to exactly the window
            // width.
            headerBox.prefWidthProperty().bind(new DoubleBinding() {
                {
                    super.bind(rootPane.widthProperty());
                }
                @Override
                protected double computeValue() {
                    return rootPane.getWidth();
                }
            });

            headerBox.minWidthProperty().bind(headerBox.prefWidthProperty());
            headerBox.maxWidthProperty().bind(headerBox.prefWidthProperty());

            // If the runtime's java.version starts with 1.7, the container is shifted left by a
            // fixed 125 pixels. Otherwise it is shifted by half the menu's current translation,
            // which is 0 while the menu is shown.
            String javaVersion = System.getProperty("java.version");
            if(javaVersion.startsWith("1.7")){
                stackPaneContainer.setTranslateX(-125);
            } else {
                stackPaneContainer.setTranslateX(hboxMenu.getTranslateX() / 2);
            }

            // ... default center content ...
            switchCenterContent(defaultLayout);

            // ... hide the menu when the pointer enters the content
            stackPaneContainer.setOnMouseEntered(event -> {
                // The check avoids restarting the slide-out when the menu already sits at -250.
                // While an animation is still running, the offset matches neither end, so the
                // slide-out is started again.
                if(!isMenuHidden())
                    slideMenu(false);
            });
        }

        if(hboxContainer != null && menuBox != null) {
            // Sets Hgrow to NEVER and equal min and max widths so the menu keeps exactly 250
            // pixels however wide the container gets.
            HBox.setHgrow(menuBox, Priority.NEVER);
            menuBox.setMinWidth(250d);
            menuBox.setMaxWidth(250d);
            hboxContainer.getChildren().add(menuBox);
        }


        // Texts are filled once here and again by the preference listener whenever the language
        // changes or preferences finish loading.
        refreshTexts();

        // set visibility
        if(AppState.getEnvironment() == AppState.Environment.DESKTOP) {
            hboxLanguage.setVisible(true);
            hboxLanguage.setManaged(true);
        } else {
            hboxLanguage.setVisible(false);
            hboxLanguage.setManaged(false);
        }
    }


    /**
     * Called at startup and after preference events, so every step here must be safe to repeat.
     * Tooltips and labels are rebuilt from the current bundle, and the combo box list is built
     * only on the first call.
     */
    private void refreshTexts() {
        settingsButton.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.settings") + " - "
                + StringResource.getString("menu.basic.hyperlink.settings.tooltip")));

        // on desktop we allow language selection directly from the menu
        if(AppState.Environment.DESKTOP ==  AppState.getEnvironment()) {

            // Fills the list only while it is empty. A resource value such as en,de is split on
            // commas and each tag becomes a Locale, giving two entries.
            if (cbLanguage.getItems().isEmpty()) {
                ObservableList<Locale> languages = FXCollections.observableArrayList();
                String[] languageStrings = StringResource.getString("menu.basic.language.available").split("[,]");
                for (String l : languageStrings)
                    languages.add(Locale.forLanguageTag(l));
                cbLanguage.setItems(languages);
                cbLanguage.setCellFactory(param -> new ListCell<Locale>() {
                    @Override
                    protected void updateItem(Locale item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are reused, so an empty cell must clear its text or it would keep
                        // showing an earlier language.
                        if (empty) {
                            setText(null);
                        } else {
                            setTextOverrun(OverrunStyle.ELLIPSIS);
                            setText(item.getLanguage());
                        }
                    }
                } );
                // Shows and parses the bare language code, so both the button and the cells show
                // en rather than a full display name.
                cbLanguage.setConverter(new StringConverter<Locale>() {
                    @Override
                    public String toString(Locale object) {
                        return object.getLanguage();
                    }

                    @Override
                    public Locale fromString(String string) {
                        return Locale.forLanguageTag(string);
                    }
                } );

            }
            // Selects the locale of the bundle currently loaded. This runs before the handler
            // below is set, so a handler from an earlier call sees this selection too.
            cbLanguage.getSelectionModel().select(StringResource.getResourceBundle().getLocale());
            // setOnAction replaces the earlier handler, so repeated refreshes do not stack
            // handlers. Choosing an entry stores its language code under the Language preference.
            cbLanguage.setOnAction((event) -> {
                Preferences.setPreference("Language", cbLanguage.getValue().getLanguage());
            });
        }


        hyperlinkUser.setTooltip(new Tooltip(StringResource.getString("default.tooltip.userid")));
        // A String user id is shown as is and a Long is turned into its decimal text, so 42L shows
        // 42. Any other type is formatted with an empty value, and a missing id clears the link
        // text.
        Object user = Preferences.getPreference("UserId");
        if(user != null) {
            String value = user instanceof String ? (String) user :
                    (user instanceof Long ? "" + (Long)user : "");
            hyperlinkUser.setText(StringResource.getString("default.label.userid", value));
        } else {
            hyperlinkUser.setText("");
        }

        // The label shows this fixed string as it stands.
        String version = "1.5.0 #0e4c200";
        labelVersion.setText(version);


    }



    /**
     * Fades the old content from 1 to 0 over 125 ms while it is disabled. Only when that fade ends
     * is the old content removed and the new pane faded in, so the two never fade at the same
     * time. The first call, with no content yet, fades in straight away.
     */
    private void switchCenterContent(Pane pane) {
        if(centerContent != null) {
            centerContent.setDisable(true);

            // fade out
            FadeTransition ft = new FadeTransition(javafx.util.Duration.millis(125),centerContent);
            ft.setAutoReverse(false);
            ft.setFromValue(1.0);
            ft.setToValue(0.0);
            ft.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // centerContent is read when the fade ends, not when it starts, so this
                    // removes whatever the field refers to at that moment.
                    stackPaneContainer.getChildren().remove(centerContent);
                    fadeInCenterContent(pane);
                }
            });
            ft.play();

        } else {
            // no center yet
            fadeInCenterContent(pane);
        }


    }

    /**
     * Adds the pane to the container, makes it the current content and fades it from 0 to 1 over
     * 125 ms. It does nothing for a null pane or one that is already a child, which keeps the same
     * node from being added twice.
     */
    private void fadeInCenterContent(Pane pane) {
        if(pane == null)
            return;
        if(stackPaneContainer.getChildren().contains(pane))
            return;
        stackPaneContainer.getChildren().add(pane);
        centerContent = pane;

        // The content stays disabled until the fade-in ends, so clicks during the transition are
        // ignored.
        centerContent.setDisable(true);

        FadeTransition ft = new FadeTransition(javafx.util.Duration.millis(125),centerContent);
        ft.setAutoReverse(false);
        ft.setFromValue(0.0);
        ft.setToValue(1.0);
        ft.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                centerContent.setDisable(false);
            }
        });
        ft.play();
    }

    /**
     * Registered without event names, so it receives every event the dispatcher passes to it.
     * Events without content are dropped; otherwise the dialog's own show and disable flags decide
     * what happens.
     */
    private class InternalShowDialogEventListener extends TypedEventDispatcher.EventListener<AbstractDialog> {
        @Override public void handleEvent(final TypedEventDispatcher.Event<AbstractDialog> event) {
            if(event == null || event.getContent() == null)
                return;

            final AbstractDialog d = event.getContent();
            setDialogVisible(d.isShowDialog(), d.isDisableUI(), d);
        } };

    /**
     * Fixed colors applied to every dialog built below; the overlay is black at 40% opacity.
     */
    private static final Color DIALOG_BACKGROUND = Color.web("#548FBC");
    private static final Color OVERLAY_BACKGROUND = Color.rgb(0, 0, 0, 0.4);

    /**
     * Opens or closes the modal dialog that matches showDialog. A matching open dialog is one
     * whose user data equals the request. Showing it again does nothing, and hiding closes it. A
     * new dialog is built only when the request names an FXML path.
     */
    private void setDialogVisible(boolean show, boolean disableUI, AbstractDialog<?> showDialog) {
        if(showDialog == null)
            return;

        // Looks among the dialogs SimpleDialog tracks as open for the one that was opened for this
        // request.
        Optional<SimpleDialog> present = SimpleDialog.getOpenDialogs().stream()
                .filter(sd -> sd.getUserData().equals(showDialog))
                .findFirst();

        // check if a dialog is already shown eventually ...
        if(present.isPresent() && show)
            return;
        // Showing an already open dialog does nothing; hiding closes it if it is open.
        if(!show) {
            if(present.isPresent())
                present.get().close();
            return;
        }

        // When the request gives no transition duration, the fade lasts 250 ms.
        Duration duration = showDialog.getTransitionDuration() == null ? Duration.millis(250) :
                showDialog.getTransitionDuration();

        SimpleDialog dialog = new SimpleDialog();

        dialog.setAnimationDuration(duration);
        dialog.setAnimationStrategy(SimpleDialog.AnimationStrategy.FADE);
        dialog.setDialogBackground(DIALOG_BACKGROUND);
        dialog.setOverlayBackground(OVERLAY_BACKGROUND);
        dialog.setDialogPosition(Pos.CENTER);
        dialog.setDraggable(false);
        dialog.setOverlayClose(false);
        dialog.setResizableDialog(false);
        dialog.setSizingStrategy(SimpleDialog.SizingStrategy.USE_PREF_SIZE);
        dialog.setUseDecoration(false);

        // Starts sliding the menu out so it does not stay open behind the dialog.
        slideMenu(false);

        if(showDialog.getFxmlPath() != null) {
            try {
                FXMLLoader fxmlLoader =         new FXMLLoader();
                fxmlLoader.setResources(StringResource.getResourceBundle());
                fxmlLoader.setLocation(Main.class.getResource(showDialog.getFxmlPath()));
                Pane dialogNode =               fxmlLoader.load();
                Object controller =             fxmlLoader.getController();

                // The loaded controller is stored on the request before data is handed over. The
                // close handler below reads it back from there.
                showDialog.setController(controller);

                if(controller != null) {
                    // set data?
                    if(controller instanceof AbstractDialog.DataReceiver) {
                        // When the controller accepts data, it receives the request's payload. A
                        // failure while doing so is logged in two parts, and the dialog is still
                        // shown.
                        try {
                            ((AbstractDialog.DataReceiver) controller).setData(showDialog.getData());
                        } catch (Exception e) {
                            LOGGER.fatal("Dialog controller parameter not match (Part 1): " + controller.toString() + " data='" + showDialog.getData() + "'");
                            LOGGER.fatal("Dialog controller parameter not match (Part 2): " + e.getMessage(), e);
                        }
                    }
                }

                // Set only once the layout has loaded, so a failed load leaves any earlier
                // currentDialog untouched.
                currentDialog = showDialog;
                dialog.setUserData(showDialog);

                dialog.setContent(dialogNode);

                // A two-element size such as {400, 300} fixes the content at 400 by 300 pixels
                // through equal min and max sizes. Any other length is ignored and the preferred
                // size is used.
                if(showDialog.getSize() != null && showDialog.getSize().length == 2) {
                    dialogNode.setMinSize(showDialog.getSize()[0], showDialog.getSize()[1]);
                    dialogNode.setMaxSize(showDialog.getSize()[0], showDialog.getSize()[1]);
                }



            } catch (IOException e) {
                // If the layout fails to load, no dialog is shown and no close handler is
                // attached.
                LOGGER.fatal("Could not load dialog layout, " + e.getMessage(), e);
                return;
            }

            // Disposes the controller of this dialog when it has closed, if it is Disposable (not
            // that of the dialog current by then: stacked dialogs, or one opened during the fade),
            // then clears currentDialog.
            final Object dialogController = showDialog.getController();
            dialog.setOnDialogClosed((close) -> {
                if(dialogController instanceof Disposable) {
                    LOGGER.trace("Call #dispose() on Dialog " + showDialog.toString());
                    ((Disposable)dialogController).dispose();
                }

                currentDialog = null;
            });

            // The dialog and its overlay are shown over stackPane, so they cover the whole window.
            dialog.show(stackPane);

        }

    }

    /**
     * Handles only EVENT_SET_CENTER_CONTENT and chooses the new center by the prefix of the
     * event's string content. Events with an empty name or empty content are ignored.
     */
    private class InternalStringEventListner extends TypedEventDispatcher.EventListener<String> {
        @Override public void handleEvent(final TypedEventDispatcher.Event<String> event) {
            if(event == null|| event.getName() == null || event.getName().isEmpty())
                return;
            if(event.getContent() == null || event.getContent().isEmpty())
                return;
            final String content = event.getContent();
            Node node;
            switch(event.getName()) {

                case RootController.EVENT_SET_CENTER_CONTENT:
                    // Switches only when the default layout is not already shown, which avoids a
                    // fade-out and fade-in of the same pane.
                    if (content.startsWith(RootController.EVENT_CENTER_CONTENT_DEFAULT)) {
                        if (centerContent != defaultLayout)
                            switchCenterContent(defaultLayout);
                    } else if(event.getContent().startsWith(RootController.EVENT_CENTER_CONTENT_WEB_INTERNAL)) {

                        // This prefix must be tested before the plain web prefix, because
                        // centerContent.web.internal also starts with centerContent.web. Both web
                        // branches work only on the desktop; elsewhere the event is ignored.
                        if(AppState.getEnvironment() ==  AppState.Environment.DESKTOP) {
                            // Content is split on the pipe character, so
                            // centerContent.web.internal|page gives page in data[1]. Content
                            // without a pipe stops here.
                            final String[] data = content.split("[|]");
                            if(data.length < 2)
                                break;
                            if (centerContent != webLayout)
                                switchCenterContent(webLayout);
                            // Host services and the window are handed over on every request
                            // because the web controller was created during initialize, when both
                            // may not yet have been available.
                            webController.setHostServices(hostServices);
                            webController.setWindow(rootPane.getScene().getWindow());
                            webController.setInternalUrl(data[1]);
                        }
                    } else if(event.getContent().startsWith(RootController.EVENT_CENTER_CONTENT_WEB)) {

                        if(AppState.getEnvironment() ==  AppState.Environment.DESKTOP) {
                            final String[] data = content.split("[|]");
                            if(data.length < 2)
                                break;
                            if (centerContent != webLayout)
                                switchCenterContent(webLayout);
                            webController.setHostServices(hostServices);
                            webController.setWindow(rootPane.getScene().getWindow());
                            webController.setUrl(data[1]);
                        }
                    } else {
                        // Any other content is taken as an FXML path relative to Main. It is
                        // loaded with no fade, and nothing changes if loading fails.
                        node = loadCenterNode(content);
                        if(node != null) {
                            // Keeps the first two children of the container and replaces
                            // everything after them with the loaded node, which then becomes the
                            // current content.
                            stackPaneContainer.getChildren().remove(2, stackPaneContainer.getChildren().size());
                            stackPaneContainer.getChildren().add(2, node);
                            centerContent = node;
                        }
                    }

                    break;
            } }


        /**
         * Loads a fresh node from an FXML path resolved against Main's package, using the shared
         * bundle. An IOException is logged and null is returned.
         */
        private Node loadCenterNode(final String fxmlPath) {
            try {
                FXMLLoader fxmlLoader =         new FXMLLoader();
                fxmlLoader.setResources(StringResource.getResourceBundle());
                fxmlLoader.setLocation(Main.class.getResource(fxmlPath));
                Node node;
                return node =                        fxmlLoader.load();
            } catch (IOException e) {
                LOGGER.fatal("Could not load default layout, " + e.getMessage(), e);
                return null;
            }

        }
    }

    /**
     * The two named cases ignore the boolean content. For the numeric name, the boolean enables or
     * disables the header controls.
     */
    private class InternalBooleanEventListener extends TypedEventDispatcher.EventListener<Boolean> {

        @Override public void handleEvent(final TypedEventDispatcher.Event<Boolean> event) {
            if(event == null || event.getName() == null || event.getName().isEmpty())
                return;
            if(event.getContent() == null)
                return;

            Boolean content = event.getContent();

            switch(event.getName()) {
                case EVENT_HIDE_MENU:
                    // Toggles the menu: if it is hidden it slides in, otherwise it slides out.
                    slideMenu(isMenuHidden());
                    break;
                case EVENT_HIDE_RESULTS:
                    break;
                default:
                    // Any other event name is parsed as a number. For 1357, true enables the
                    // settings button and language box, and false disables both.
                    int what = Integer.parseInt(event.getName());
                    switch(what) {
                        case 1357:
                            setNodeDisabled(settingsButton, !content);
                            setNodeDisabled(cbLanguage, !content);
                            break;
                    }
                    break;
            } }
    }

    /**
     * Both subscribed events lead to refreshTexts, so the visible texts and the language list
     * match the current preferences.
     */
    private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {
        @Override public void handleEvent(final TypedEventDispatcher.Event<Object> event) {
            if(event == null || event.getName() == null || event.getName().isEmpty())
                return;
            switch(event.getName()) {
                case "preference.language.changed":
                case "preference.preferences.read.done":
                    refreshTexts();
                    break;
            } }
    }





    /**
     * Same toggle as EVENT_HIDE_MENU: it slides in when hidden and out otherwise.
     */
    @FXML
    public void onButtonMenu(ActionEvent actionEvent) {
        slideMenu(isMenuHidden());
    }

    /**
     * Fires the event built by CombinedSettingsDialogController through the shared dispatcher
     * instead of opening a dialog directly.
     */
    @FXML
    public void onButtonSettings(ActionEvent actionEvent) {
        TypedEventDispatcher.getInstance().fireEvent(
                CombinedSettingsDialogController.getShowDialogTrigger(true));
    }

    /**
     * Fires an event named after the results document, carrying the URI that Preferences returns
     * for that key.
     */
    @FXML
    public void onHyperlinkResults(ActionEvent actionEvent) {
         TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.myResults",
                Preferences.getDocumentUri("preference.openDocument.myResults"));
    }


    /**
     * True only when the offset is exactly -250, the end point of a slide-out. While the menu is
     * moving, or when it is shown at 0, this is false.
     */
    private boolean isMenuHidden() {
        return hboxMenu.getTranslateX() == -250d;
    }



    /**
     * Runs on the FX thread through FxThread.run. It reapplies the menu's fixed 250-pixel width,
     * then moves hboxMenu over 250 ms to 0 when fadeIn is true and to -250 when it is false.
     */
    private void slideMenu(boolean fadeIn) {
        FxThread.run(() -> {
            HBox.setHgrow(menuBox, Priority.NEVER);
            menuBox.setMinWidth(250d);
            menuBox.setMaxWidth(250d);
            TranslateTransition transition = new TranslateTransition(javafx.util.Duration.millis(250), hboxMenu);
            transition.setCycleCount(1);
            transition.setAutoReverse(false);
            transition.setToX(computeMenuOffset(fadeIn));
            transition.play();
            transition.setOnFinished((event) -> {
            });
        });
    }

    /**
     * The offset equals the menu width, so -250 moves it fully out of view. isMenuHidden depends
     * on this exact value.
     */
    private double computeMenuOffset(boolean fadeIn) {
        if(fadeIn)
            return 0;
        return -250;
    }

    /**
     * Goes through FxThread.run, as slideMenu does, so listener callbacks can use it to change the
     * disabled state of controls.
     */
    private void setNodeDisabled(final Node node, final Boolean disable) {
        FxThread.run(() -> node.setDisable(disable));
    }


}
