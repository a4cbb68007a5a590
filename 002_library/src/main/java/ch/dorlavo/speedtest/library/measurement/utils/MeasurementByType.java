package ch.dorlavo.speedtest.library.measurement.utils;

/**
 * Whether the reference server is addressed by its host name or by its IP address.
 */
public enum MeasurementByType
	{
	HOSTNAME,
	IP
	}
