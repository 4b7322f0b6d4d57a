package com.brilavex;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files in the app's private files folder. */
public class Files {
	private final File dir;

	public Files(Context context) {
		dir = context.getFilesDir();
	}

	public void WriteByteToFile(String name, byte[] buf, int off, int len, boolean append)
			throws IOException {
		try (FileOutputStream fos = new FileOutputStream(new File(dir, name), append)) {
			fos.write(buf, off, len);
		}
	}

	/** Reads the file into buf and returns the count read; 0 when the file is not there. */
	public int ReadByteToBuf(String name, byte[] buf) throws IOException {
		File file = new File(dir, name);
		if (!file.exists()) {
			return 0;
		}
		try (FileInputStream fis = new FileInputStream(file)) {
			int n = fis.read(buf);
			return n < 0 ? 0 : n;
		}
	}

	public void DeleteFile(String name) {
		new File(dir, name).delete();
	}

	public boolean IsExist(String name) {
		return new File(dir, name).exists();
	}
}
