package ch.dorlavo.speedtest.library.measurement.utils.os;

/**
 * This interface abstracts OS specific task interfaces
 *
 */
@FunctionalInterface
public interface OsTask {
    
    /** execute the task */
    void execute();
    
}
