package ch.dorlavo.performanceapplet.fx.util;

/**
 * Wrapper for Exceptions in the utility package.
 *
 */
public class UtilException
    extends RuntimeException {

    /**
     * Constructs a new UtilException instance without detail message.
     */
    public UtilException() {
        super();
    }

    /**
     * Constructs a new UtilException instance with the specified detail message.
     *
     * @param message the detail message.
     */
    public UtilException(String message) {
        super(message);
    }

    /**
     * Constructs a new UtilException instance with the specified cause.
     *
     * @param cause Causing <code>Throwable</code>.
     */
    public UtilException(Throwable cause) {
        // Throwable sets the message to the cause's toString() when the cause is not null.
        super(cause);
    }

    /**
     * Constructs a new UtilException instance with the specified detail message and cause.
     *
     * @param message the detail message.
     * @param cause Causing <code>Throwable</code>.
     */
    public UtilException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * A fixed value keeps serialized instances compatible across compatible changes to this
     * unchecked exception class.
     */
    private static final long serialVersionUID = 4650970007050259557L;
}
