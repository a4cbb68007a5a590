package ch.dorlavo.performanceapplet.fx.ui.dialog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ch.dorlavo.performanceapplet.fx.util.FxThread;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

/**
 * A modal dialog inside the window: an overlay over the whole host pane with the dialog box on it.
 * show and close may be called from any thread; the scene is changed on the FX thread.
 */
public class SimpleDialog extends StackPane {

    public enum AnimationStrategy {
        FADE
    }

    public enum SizingStrategy {
        USE_PREF_SIZE
    }

    /**
     * The dialogs shown and not closed yet, in the order they were shown.
     */
    private static final List<SimpleDialog> OPEN_DIALOGS = new CopyOnWriteArrayList<>();

    private final StackPane dialogBox = new StackPane();
    private Duration animationDuration = Duration.millis(250);
    private AnimationStrategy animationStrategy = AnimationStrategy.FADE;
    private boolean draggable;
    private boolean overlayClose;
    private boolean resizableDialog;
    private boolean useDecoration;
    private StackPane host;

    public SimpleDialog() {
        getChildren().add(dialogBox);
        setSizingStrategy(SizingStrategy.USE_PREF_SIZE);
        // a click on the overlay, not on the box, closes the dialog if allowed
        setOnMouseClicked(event -> {
            if (overlayClose && event.getTarget() == this) {
                close();
            }
        });
    }

    public static Collection<SimpleDialog> getOpenDialogs() {
        return Collections.unmodifiableList(OPEN_DIALOGS);
    }

    public void setAnimationDuration(Duration animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setAnimationStrategy(AnimationStrategy animationStrategy) {
        this.animationStrategy = animationStrategy;
    }

    public void setDialogBackground(Paint paint) {
        dialogBox.setBackground(new Background(new BackgroundFill(paint, null, null)));
    }

    public void setOverlayBackground(Paint paint) {
        setBackground(new Background(new BackgroundFill(paint, null, null)));
    }

    public void setDialogPosition(Pos position) {
        StackPane.setAlignment(dialogBox, position);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setOverlayClose(boolean overlayClose) {
        this.overlayClose = overlayClose;
    }

    public void setResizableDialog(boolean resizableDialog) {
        this.resizableDialog = resizableDialog;
    }

    /**
     * USE_PREF_SIZE: the box takes the preferred size of its content.
     */
    public void setSizingStrategy(SizingStrategy sizingStrategy) {
        dialogBox.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
    }

    public void setUseDecoration(boolean useDecoration) {
        this.useDecoration = useDecoration;
    }

    public void setContent(Node content) {
        dialogBox.getChildren().setAll(content);
    }

    public void setOnDialogClosed(EventHandler<? super SimpleDialogEvent> handler) {
        setEventHandler(SimpleDialogEvent.CLOSED, handler);
    }

    /**
     * Shows the dialog over the host pane and fires OPENED once it is faded in.
     */
    public void show(StackPane host) {
        this.host = host;
        OPEN_DIALOGS.add(this);
        FxThread.run(() -> {
            setOpacity(0);
            host.getChildren().add(this);
            CachedTransition transition = createFade(0, 1);
            transition.setOnFinished(event -> fireEvent(new SimpleDialogEvent(SimpleDialogEvent.OPENED)));
            transition.play();
        });
    }

    /**
     * Fades the dialog out, removes it from its host and fires CLOSED.
     */
    public void close() {
        if (!OPEN_DIALOGS.remove(this)) {
            return;
        }
        FxThread.run(() -> {
            CachedTransition transition = createFade(getOpacity(), 0);
            transition.setOnFinished(event -> {
                host.getChildren().remove(this);
                fireEvent(new SimpleDialogEvent(SimpleDialogEvent.CLOSED));
            });
            transition.play();
        });
    }

    /**
     * CachedTransition seeks its timeline at the fraction in seconds, so the timeline lasts one
     * second and the transition the animation duration.
     */
    private CachedTransition createFade(double from, double to) {
        Timeline timeline = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(opacityProperty(), from)),
                new KeyFrame(Duration.seconds(1), new KeyValue(opacityProperty(), to)));
        return new CachedTransition(this, timeline, new CacheMomento(dialogBox)) {
            {
                setCycleDuration(animationDuration);
            }
        };
    }
}
