package ch.dorlavo.performanceapplet.fx.event;

/**
 * Interface definition for a {@link Disposable} object.
 */
public interface Disposable {

    /** Dispose method for disposable objects or data providers. */
    void dispose();

}
