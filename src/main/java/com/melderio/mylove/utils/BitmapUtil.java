/*
 * Writes a bitmap as a JPEG at quality 100. It returns true only if compress succeeds, including
 * false when the file cannot be opened, and closes the stream either way.
 */
package com.melderio.mylove.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 把图片以JPEG格式保存到文件
	 * @return 是否保存成功
	 */
	public static boolean save(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
