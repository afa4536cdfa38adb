/*
 * Measures and clears the app's cache folders: the internal one always, the external one only
 * while storage is mounted. Sizes are summed by walking folders recursively, and getFormatSize
 * turns the total into text.
 */
package com.ixlalio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存的计算与清除：内部缓存，以及外部存储挂载时的外部缓存
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * Deletes what the folder holds; the folder itself stays.
	 */
	private static void deleteDir(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			// Children go first because File.delete fails on a folder that still has entries.
			if (child.isDirectory())
				deleteDir(child);
			child.delete();
		}
	}

	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		// listFiles gives null for a plain file or an unreadable folder, which counts as 0 here.
		File[] children = file == null ? null : file.listFiles();
		if (children == null)
			return 0;
		for (File child : children) {
			size += child.isDirectory() ? getFolderSize(child) : child.length();
		}
		return size;
	}

	/**
	 * 格式化单位，例如 0 为 "0K"，1536 为 "1.50KB"
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		// Anything under 1024 bytes shows as 0K. Each larger unit is used once the value reaches
		// 1024 of the unit below, e.g. 5242880 bytes gives 5.00MB, rounded half up to two places.
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
