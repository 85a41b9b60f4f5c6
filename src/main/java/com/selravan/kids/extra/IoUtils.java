/*
 * Stream helpers: a buffered copy that closes only its input, and a close that accepts null and
 * swallows IOException.
 */
package com.selravan.kids.extra;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8192-byte chunks until read returns -1, then closes the input. The output
		// stays open and unflushed for the caller.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
	}

	public static void close(Closeable c) {
		if (c == null)
			return;
		// Close failures are printed and then ignored.
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
