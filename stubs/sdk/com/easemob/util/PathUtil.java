// Stand-in for the chat SDK's path helper (com.easemob.util): folders under the app's external files folder.
package com.easemob.util;

import android.os.Environment;

import com.melderio.mylove.MyLoveApplication;

import java.io.File;

public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	/** 存放图片的文件夹（系统保证其存在） */
	public File getImagePath() {
		return MyLoveApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}
}
