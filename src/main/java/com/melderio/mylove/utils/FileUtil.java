/*
 * Checks that external storage is mounted and reports its usable space in whole KB, so 2,097,152
 * bytes gives 2048.
 */
package com.melderio.mylove.utils;

import android.os.Environment;

public class FileUtil {

	/**
	 * SD卡是否可用
	 */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余空间，单位KB
	 */
	public static long getSDCardFreeSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
	}
}
