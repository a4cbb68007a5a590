package ch.dorlavo.speedtest.library.data.utils;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Base64 encoding (standard alphabet, padded), backed by java.util.Base64.
 */
public class Base64 {

	private Base64() {
		// static helper only
	}

	/**
	 * @return the bytes encoded on one line
	 */
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * A stream that writes the Base64 encoding of what is written to it. Closing it writes the
	 * padding and closes the target.
	 */
	public static class OutputStream extends FilterOutputStream {

		public OutputStream(java.io.OutputStream target) {
			super(java.util.Base64.getEncoder().wrap(target));
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
		}
	}
}
