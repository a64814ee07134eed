/*
 * Storage helpers. checkSDSize reports whether external storage is mounted with at least 20 MiB
 * usable. getWriteablePath turns the app data directory into a path ending in a slash.
 * deleteFolder removes a directory tree depth-first.
 */
package com.alsalin.superwar;

import android.os.Environment;

import java.io.File;

public class MemoryInfo {
	// 下载更新包所需的最小空间
	private static final long MIN_FREE_SIZE = 20 * 1024 * 1024;

	/**
	 * SD卡是否挂载并有足够空间下载
	 */
	public static boolean checkSDSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		// 20 * 1024 * 1024 is 20,971,520 bytes, so exactly 20 MiB of usable space passes.
		return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_SIZE;
	}

	/**
	 * 游戏可写数据目录：应用数据目录；没有包名时为""
	 */
	public static String getWriteablePath(String appDataDir, String packageName) {
		if (appDataDir == null || packageName == null || packageName.length() == 0) {
			return "";
		}
		// The package name only gates the result and is not part of it: a data directory "/data/x"
		// gives "/data/x/".
		return appDataDir + "/";
	}

	public static void deleteFolder(File folder, boolean deleteSelf) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are always removed along with their contents, whatever
					// deleteSelf says for the top folder.
					deleteFolder(file, true);
				} else {
					file.delete();
				}
			}
		}
		if (deleteSelf) {
			folder.delete();
		}
	}
}
