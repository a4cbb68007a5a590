/*
 * Plays a Timeline by hand: each interpolate call seeks the timeline to a position and stops it
 * there, so the Transition's own clock drives the frames. A listener on the Transition's status
 * calls cacheState when the status becomes RUNNING and restoreState on every other status. This
 * puts back the state captured at start whenever playback pauses or stops. The snapshot is built
 * fresh from the node on each start, and any extra mementos given to the constructor are cached
 * and restored alongside it, in array order.
 */
package ch.dorlavo.performanceapplet.fx.ui.dialog;

import javafx.animation.Animation;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.util.Duration;

public class CachedTransition extends Transition {

    protected final Node node;
    protected ObjectProperty<Timeline> timelineProperty =
            new SimpleObjectProperty<Timeline>();
    /**
     * Defaults to an empty array, so the two-argument constructor loops over nothing; the varargs
     * constructor replaces it with the caller's array.
     */
    private CacheMomento[] mementos = new CacheMomento[0];
    private CacheMomento snapshot;

    public CachedTransition(Node node, Timeline timeline) {
        this.node = node;
        this.timelineProperty.set(timeline);

        statusProperty().addListener((ObservableValue<? extends Animation.Status> observable,
            final Animation.Status oldStatus, final Animation.Status newStatus) -> {
            switch (newStatus) {
                case RUNNING:
                    cacheState();
                    break;
                default:
                    restoreState();
                    break;
            }
        });
    }

    public CachedTransition(Node node, Timeline timeline,
                            CacheMomento... cacheMomentos) {
        this.node = node;
        this.timelineProperty.set(timeline);
        this.mementos = cacheMomentos;

        statusProperty().addListener((ObservableValue<? extends Animation.Status> observable,
            final Animation.Status oldStatus, final Animation.Status newStatus) -> {
            switch (newStatus) {
                case RUNNING:
                    cacheState();
                    break;
                default:
                    restoreState();
                    break;
            }
        });

    }

    protected void cacheState() {
        // A new snapshot replaces the previous one on each start, so restoreState returns to the
        // state from the latest change to RUNNING.
        snapshot = new CacheMomento(node);
        snapshot.cache();

        if (mementos != null) {
            for (int i = 0; i < mementos.length; i++) {
                mementos[i].cache();
            }
        }
    }

    protected void restoreState() {
        // Needs an earlier cacheState call, because snapshot is only assigned there.
        snapshot.restore();

        if (mementos != null) {
            for (int i = 0; i < mementos.length; i++) {
                mementos[i].restore();
            }
        }
    }

    @Override
    protected void interpolate(double d) {
        timelineProperty.get().playFrom(Duration.seconds(d));
        timelineProperty.get().stop();
    }
}
