package com.brilavex;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Util {
	private static final String LOG_FILE = "BtReaderClient.log";

	/** The first len bytes as two hex digits each, separated by spaces. */
	public static String toHexStringWithSpace(byte[] b, int len) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < len; i++) {
			buffer.append(String.format("%02X ", b[i]));
		}
		return buffer.toString().trim();
	}

	public static void memcpy(byte[] dst, int dstOff, byte[] src, int srcOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	/** Appends the line to the log file on external storage. */
	public static void writeLogToSD(String str) {
		File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE);
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(str + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
