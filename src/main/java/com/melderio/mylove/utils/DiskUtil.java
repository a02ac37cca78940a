/*
 * Copies a file byte for byte, returning true on success. Any IOException gives false, including a
 * missing source or an unwritable destination.
 */
package com.melderio.mylove.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskUtil {

	/**
	 * 复制文件
	 * @return 是否复制成功
	 */
	public static boolean copyFile(String srcFile, String desFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(desFile);
			byte[] buffer = new byte[4 * 1024];
			int readCount;
			// read returns -1 only at end of file. Writing just readCount bytes handles a short
			// final chunk: a 5000-byte file is copied as 4096 bytes, then 904.
			while ((readCount = in.read(buffer)) != -1) {
				out.write(buffer, 0, readCount);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
