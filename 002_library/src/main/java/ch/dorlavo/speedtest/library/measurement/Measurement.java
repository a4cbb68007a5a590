package ch.dorlavo.speedtest.library.measurement;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.exception.PerformanceException;

/**
 * A measurement: prepared, then run (blocking), then its result is read.
 * @param <T> the type of the intermediate result handed to the listener
 */
public interface Measurement<T>
	{
	void prepareMeasurement() throws PerformanceException;

	void runMeasurement() throws PerformanceException;

	Result getResult();

	T getCurrentResult();

	void notifyListener();
	}
