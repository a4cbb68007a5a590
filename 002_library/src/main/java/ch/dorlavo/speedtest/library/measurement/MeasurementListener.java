package ch.dorlavo.speedtest.library.measurement;

/**
 * Receives the current result of a running measurement (bit/s).
 */
public interface MeasurementListener
	{
	void notifyListener(long currentResult);
	}
