/*
 * Enumerates the kinds of measurement a Result subclass reports itself as.
 */
package ch.dorlavo.speedtest.library.data;

public enum ResultType
	{
	TCP_DOWNLOAD_RESULT,
	TCP_UPLOAD_RESULT,
	TCP_RESPONSETIME_RESULT,
	TCP_FIRST_CONNECT_RESULT,
	ICMP_RESULT,
	DNS_RESULT,
	TRACEROUTE_RESULT;
	}
