package ch.dorlavo.speedtest.library.data.utils;

/**
 * One time/bytes pair. Both fields are boxed and null until set.
 */
public class UploadByteArray {

	private Integer time;
	private Long bytes;
	
	/**
	 * @return the time
	 */
	public Integer getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(Integer time) {
		this.time = time;
	}
	/**
	 * @return the bytes
	 */
	public Long getBytes() {
		return bytes;
	}
	/**
	 * @param bytes the bytes to set
	 */
	public void setBytes(Long bytes) {
		this.bytes = bytes;
	}
	
	
}
