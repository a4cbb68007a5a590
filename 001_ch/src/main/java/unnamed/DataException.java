/*
 * Checked exception that the data layer raises, wrapping a message and, where one exists, an
 * underlying cause such as an SQLException.
 */
package unnamed;

public class DataException extends Exception {

    private static final long serialVersionUID = -8033077269613619563L;

    public DataException() {
        super();
    }

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataException(Throwable cause) {
        super(cause);
    }

}
