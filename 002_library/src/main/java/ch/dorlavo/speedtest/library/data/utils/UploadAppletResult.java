package ch.dorlavo.speedtest.library.data.utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a boxed type and starts null. Each getter except getByteArray can return null, so
 * unboxing a result without a check throws NullPointerException.
 */
public class UploadAppletResult {
	private Long timestamp;
	private InetAddress localAddress;
	private Long localPort;
	private InetAddress remoteAddress;
	private Long remotePort;
	private Long bytesTotal;
	private Long maxPause;
	private Long dataRateAvg;
	private List<UploadByteArray> byteArray;

	/**
	 * @return the timestamp
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the localAddress
	 */
	public InetAddress getLocalAddress() {
		return localAddress;
	}

	/**
	 * @param localAddress
	 *            the localAddress to set
	 */
	public void setLocalAddress(InetAddress localAddress) {
		this.localAddress = localAddress;
	}

	/**
	 * @return the localPort
	 */
	public Long getLocalPort() {
		return localPort;
	}

	/**
	 * @param localPort
	 *            the localPort to set
	 */
	public void setLocalPort(Long localPort) {
		this.localPort = localPort;
	}

	/**
	 * @return the remoteAddress
	 */
	public InetAddress getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * @param remoteAddress
	 *            the remoteAddress to set
	 */
	public void setRemoteAddress(InetAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	/**
	 * @return the remotePort
	 */
	public Long getRemotePort() {
		return remotePort;
	}

	/**
	 * @param remotePort
	 *            the remotePort to set
	 */
	public void setRemotePort(Long remotePort) {
		this.remotePort = remotePort;
	}

	/**
	 * @return the bytesTotal
	 */
	public Long getBytesTotal() {
		return bytesTotal;
	}

	/**
	 * @param bytesTotal
	 *            the bytesTotal to set
	 */
	public void setBytesTotal(Long bytesTotal) {
		this.bytesTotal = bytesTotal;
	}

	/**
	 * @return the maxPause
	 */
	public Long getMaxPause() {
		return maxPause;
	}

	/**
	 * @param maxPause
	 *            the maxPause to set
	 */
	public void setMaxPause(Long maxPause) {
		this.maxPause = maxPause;
	}

	/**
	 * @return the dataRateAvg
	 */
	public Long getDataRateAvg() {
		return dataRateAvg;
	}

	/**
	 * @param dataRateAvg
	 *            the dataRateAvg to set
	 */
	public void setDataRateAvg(Long dataRateAvg) {
		this.dataRateAvg = dataRateAvg;
	}

	/**
	 * @return the byteArray
	 */
	public List<UploadByteArray> getByteArray() {
		// Creates an empty list on first access, so callers can add entries without calling the
		// setter first. Later calls return that same list instance.
		if (byteArray == null) {
			byteArray = new ArrayList<>();
		}
		return byteArray;
	}

	/**
	 * @param byteArray
	 *            the byteArray to set
	 */
	public void setByteArray(List<UploadByteArray> byteArray) {
		// Stored by reference. Passing null makes the next getByteArray call create a new empty
		// list.
		this.byteArray = byteArray;
	}
}
