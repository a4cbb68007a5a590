/*
 * Holds one static 500,000-byte array filled by java.util.Random. generateRandomDataBytes must run
 * before getRandomDataBytes returns anything but null, and each later call replaces the array with
 * a newly filled one.
 */
package ch.dorlavo.speedtest.library.measurement.utils;

import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.util.Random;

/**
 * Holds a shared block of random payload bytes.
 */
public final class RandomData {

    // logger
    private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(RandomData.class.getName());

    // byte[] randomDataBytes
    private static byte[] randomDataBytes;

    /**
     * RandomData Constructor
     */
    private RandomData() {}

    /**
     * generateRandomDataBytes()
     */
    public static void generateRandomDataBytes() {
        logger.debug("generateRandomDataBytes() Start");
        Random randomObj = new Random();
        // A fresh array is allocated on every call, so callers still holding the previous array
        // keep the old bytes.
        randomDataBytes = new byte[500000];
        randomObj.nextBytes(randomDataBytes);
        logger.debug("generateRandomDataBytes() End");
    }

    /**
     * getRandomDataBytes()
     *
     * @return randomDataBytes
     */
    public static byte[] getRandomDataBytes() {
        logger.debug("getRandomDataBytes()");
        // Returns the shared array itself, so writes by one caller are seen by all; it is null
        // until generation has run.
        return randomDataBytes;
    }
}
