package com.lanviza.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Recursively delete directory/file from the filesystem
	 * 
	 * @param file The path to the file/folder to delete
	 */
	public static void delete(File file) {
		// A missing path is a no-op. Results of File.delete are ignored, so a failed deletion goes
		// unreported.
		if (!file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			deleteDirectory(file);
		} else {
			file.delete();
		}
	}

	private static void writeBytes(File out, byte[] buff) throws IOException {
		FileOutputStream output = new FileOutputStream(out);
		try {
			output.write(buff);
			output.flush();
		} finally {
			output.close();
		}
	}

	private static void deleteDirectory(File f) {
		if (f.isDirectory()) {
			// Children must go first because File.delete cannot remove a non-empty directory.
			// A directory that cannot be listed gives null; its children stay and so does it.
			File[] children = f.listFiles();
			for (File child : children != null ? children : new File[0]) {
				delete(child);
			}
			f.delete();
		}
	}

	/**
	 * Overwrites any existing file. Only IOException maps to false, so other exceptions still
	 * propagate.
	 */
	public static boolean tryWriteBytes(File out, byte[] buff) {
		try {
			writeBytes(out, buff);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

}
