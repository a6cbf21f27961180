/*
 * Writes bitmaps to external storage as JPEG files at quality 100, and only when that storage is
 * mounted. saveBitmap writes into a fixed directory and returns the saved path, or null.
 * saveBitmapFile writes to a file the caller gives, replaces any existing one, and reports
 * nothing. getSDCardPath builds the xyc directory path under the platform's storage root.
 */
package com.sysalix.xyc.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 保存图片到sdCard，返回保存本地图片路径
	 * 
	 * @param photoBitmap
	 * @param photoName
	 * @return
	 */
	public static String saveBitmap(Bitmap photoBitmap, String photoName) {
		// A hard-coded path, unlike getSDCardPath, which asks the platform for the storage
		// directory.
		String path = "/mnt/sdcard/xyc/";
		String localPath = null;
		// When storage is not mounted, nothing is written and null is returned.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();

			}
			File photoFile = new File(path, photoName + ".jpg");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				// With a null bitmap the file has still been opened, so it exists empty, yet null
				// is returned; null is also returned when compress reports false.
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream)) {
						localPath = photoFile.getPath();
						fileOutputStream.flush();
					}
				}
			} catch (FileNotFoundException e) {
				photoFile.delete();
				localPath = null;
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				localPath = null;
				e.printStackTrace();
			} finally {
				// The stream is closed whether or not writing succeeded; a failure to close is
				// only printed.
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return localPath;
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/xyc/";
	}

	/**
	 * 将图片以JPEG格式保存到指定文件，已存在则覆盖
	 */
	public static void saveBitmapFile(Bitmap bitmap, File file) {
		if (bitmap != null
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			// Only the xyc directory is created; if file points elsewhere, its parent directory
			// must already exist.
			File dir = new File(getSDCardPath());
			if (!dir.exists()) {
				dir.mkdirs();

			}
			if (file.exists()) {
				file.delete();
			}
			// try-with-resources closes the stream even if compress or flush throws; IOExceptions
			// are only printed, so the caller is not told of a failure.
			try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
