/*
 * Builds and caches the app's storage directory, using a folder named after the package on
 * external storage when it is mounted and one under the app's cache directory otherwise. The image
 * folder sits beneath that root. The image helpers create it on demand and build timestamped file
 * paths inside it.
 */
package com.lorsavex.oms.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class SDCardUtils {
	
	public SDCardUtils() {
		
	}
	
	/**
	 * Set by the first getBasePath call and reused afterwards, so the root stays fixed even if
	 * storage is later mounted or unmounted.
	 */
	private static String rootPath;
	
	/**
	 * 创建App根目录和图片目录
	 * @param mContext
	 */
	public static void initPath(Context mContext) {
		String rootpath = getBasePath(mContext);
		File path = new File(rootpath);
		if (!path.exists()) {
			path.mkdirs();
		}
		initImagepath(mContext);
	}
	
	private static final String PATH_IMAGE = "/image/";

	public static void initImagepath(Context mContext) {
		File path = new File(getBasePath(mContext) + File.separator + PATH_IMAGE);
		if (!path.exists()) {
			path.mkdirs();
		}
	}
	
	/**
	 * 获取app 根 目录
	 * 
	 * @return
	 */
	public static String getBasePath(Context mContext) {
		String packageName = mContext.getPackageName();
		String path = null;
		
		if (!TextUtils.isEmpty(rootPath)) {
			path = rootPath;
		} else {
			if (externalStorageWriteable()) {
				path = Environment.getExternalStorageDirectory() + File.separator + packageName;
			} else {
				path = mContext.getCacheDir().getAbsolutePath() + File.separator + packageName;
			}
		}
		
		rootPath = path;
		return path;
	}
	
	/**
	 * 获取图片保存目录 localpath
	 * 
	 * @return String 绝对路径
	 */
	public static String getImageDir(Context mContext) {
		File path = new File(getBasePath(mContext) + File.separator + PATH_IMAGE);
		if (!path.exists()) {
			path.mkdirs();
		}
		return path.getAbsolutePath();
	}
	
	/**
	 * 获取公共图片路径
	 * 
	 * @return
	 */
	public static String getImagePath(String imgpath, Context mContext) {
		// The millisecond timestamp comes before imgpath, so an imgpath of ".jpg" at time 1234
		// yields "<image dir>/1234.jpg".
		return getImageDir(mContext) + File.separator + System.currentTimeMillis() + imgpath;
	}
	
	/**
	 * 判断SDcard是否可用
	 * 
	 * @return
	 */
	public static boolean externalStorageWriteable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

}
