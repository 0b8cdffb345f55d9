/*
 * Copies an .obb expansion file unchanged into the folder dstPath, under the file's own name,
 * after checking that the file exists.
 */
package jp.lanroren.exfiles.manager.deploy;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import jp.lanroren.exfiles.fre.Debug;
import jp.lanroren.exfiles.manager.FileUtil;

/**
 * Copies the .obb file unchanged into the folder dstPath, under its own name.
 */
public class OBBDeployment implements IDeployment
{
	public static final String TAG = OBBDeployment.class.getSimpleName();

	@Override
	public void execute(Context context, String expansionFilePath, String dstPath, String password) throws IOException
	{
		// Runs the existence check first, so a missing file throws before any folder is created.
		new NONDeployment().execute(context, expansionFilePath, dstPath, password);
		Debug.log(TAG, "execute "+dstPath);
		File dst = new File(dstPath);
		// Creates any missing parent folders. Its result is not checked, so a failure shows up in
		// the copy.
		dst.mkdirs();
		// For example, /x/main.1.pkg.obb copied to the folder /d becomes /d/main.1.pkg.obb.
		FileUtil.copy(expansionFilePath, new File(dst, new File(expansionFilePath).getName()).getPath());
	}
}
