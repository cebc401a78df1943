/*
 * Deletion helpers over java.io.File.
 */
package com.pribenix.player.util;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes the folder and everything under it.
	 */
	public static void deleteDir(File dir) {
		// listFiles gives null for a plain file, which ends the recursion. Children go first,
		// since only an empty folder can be deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		dir.delete();
	}

	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
}
