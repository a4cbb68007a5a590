/*
 * Probes once, in the constructor, whether a trivial shell command can run on the detected OS, and
 * stores the outcome for haveOsAccess. Windows is checked first, then Mac, then Unix, and only the
 * first match is probed. An OS that matches none of them leaves access at false.
 */
package ch.dorlavo.speedtest.library.measurement.utils.os;

import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

/**
 * Checks whether OS commands can be executed on the current system.
 */
public class CheckOsAccess {

    // logger
    private static final SpeedtestLogger logger = SpeedtestLoggerFactory
            .getLogger(CheckOsAccess.class.getName());

    /**
     * Stays false when no OS branch matches or when the probe throws. It is set only in the
     * constructor, so the result never changes afterward.
     */
    private Boolean hasAccess = false;

    public CheckOsAccess() {
        logger.debug("Detect System OS ...");
        if (SystemDetection.isWindows()) {
            checkWindowsAccess();
        } else if (SystemDetection.isMac()) {
            checkMacAccess();
        } else if (SystemDetection.isUnix()) {
            checkLinuxAccess();
        }
    }

    private void checkWindowsAccess() {
        logger.debug("Analyse Windows ...");
        try {
            // Any exception from execute means no access. A run that does not throw counts as
            // access whatever its output.
            new OsCommandTask("cmd.exe", "/c", "dir").execute();
        } catch (final Exception ex) {
            logger.debug("No access to os.");
            return;
        }
        this.hasAccess = true;
    }

    private void checkLinuxAccess() {
        logger.debug("Analyse Linux ...");
        try {
            // Linux and Mac use the same "ls" probe and differ only in the debug message.
            new OsCommandTask("ls").execute();
        } catch (final Exception ex) {
            logger.debug("No access to os.");
            return;
        }
        this.hasAccess = true;
    }

    private void checkMacAccess() {
        logger.debug("Analyse MacOs ...");
        try {
            new OsCommandTask("ls").execute();
        } catch (final Exception ex) {
            logger.debug("No access to os.");
            return;
        }
        this.hasAccess = true;
    }

    /**
     * Reports the result fixed at construction; a new instance is needed to probe again.
     */
    public Boolean haveOsAccess() {
        return this.hasAccess;
    }
}
