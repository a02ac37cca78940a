package com.melderio.mylove.domain;

/**
 * 本地视频视频实体对象
 *
 */
public class VideoEntity {
	/**
	 * Plain data holder with public mutable fields and no validation or defaults.
	 */
	public  int ID;				// 数据库ID
	public  String filePath; 	// 文件的绝对路径
	public  String title; 		// 文件名称 
	public  int size; 			// 文件的大小
	public  int duration;		// 文件的长度
}
