/*
 * A deployment that leaves the expansion file where it is and only checks that it exists. The
 * context, dstPath and password are not used.
 */
package jp.lanroren.exfiles.manager.deploy;

import android.content.Context;

import java.io.FileNotFoundException;

import jp.lanroren.exfiles.fre.Debug;
import jp.lanroren.exfiles.manager.FileUtil;

/**
 * Uses the expansion file where it is: only checks that it exists.
 */
public class NONDeployment implements IDeployment
{
	public static final String TAG = NONDeployment.class.getSimpleName();

	@Override
	public void execute(Context context, String expansionFilePath, String dstPath, String password) throws FileNotFoundException
	{
		Debug.log(TAG, "execute "+expansionFilePath);
		// If FileUtil.dose reports that the path is missing, the result is a FileNotFoundException
		// that carries that path.
		if(!FileUtil.dose(expansionFilePath))
		{
			throw new FileNotFoundException(expansionFilePath);
		}
	}
}
