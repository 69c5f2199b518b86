package com.tormetor.android.automemman;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the output of a started process on a thread of its own, so that the caller can wait for
 * it with a time limit.
 */
public class RuntimeExec {

	public StreamWrapper getStreamWrapper(InputStream is, String type) {
		return new StreamWrapper(is, type);
	}

	/**
	 * Reads the stream to its end. What was read, with the line breaks left out, is in message.
	 */
	public class StreamWrapper extends Thread {
		InputStream is;
		String type;
		String message = null;

		StreamWrapper(InputStream is, String type) {
			this.is = is;
			this.type = type;
		}

		@Override
		public void run() {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder buffer = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					buffer.append(line);
				}
				message = buffer.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
