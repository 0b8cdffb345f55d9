// Stand-in for Google Play's downloader library (not the library): where the expansion files
// live, what they are called and whether they are in place.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

	/** The app's obb folder on external storage. */
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
	}

	/** main|patch.VERSION.PACKAGE.obb */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** Whether the file is in the obb folder with that size; a file of another size may be deleted. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		final File file = new File(getSaveFilePath(c), fileName);
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}
}
