/*
 * Extracts a zip expansion file into the folder dstPath, after checking that the file exists. It
 * reports a file that is not a zip as a FileTypeException and a wrong password as a
 * PasswordNotCorrectException.
 */
package jp.lanroren.exfiles.manager.deploy;

import android.content.Context;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.IOException;

import jp.lanroren.exfiles.fre.Debug;

/**
 * Extracts the zip expansion file into the folder dstPath, with the password when one is given.
 */
public class ZIPDeployment implements IDeployment
{
	public static final String TAG = ZIPDeployment.class.getSimpleName();

	@Override
	public void execute(Context context, String expansionFilePath, String dstPath, String password)
			throws IOException, PasswordNotCorrectException, FileTypeException
	{
		// Runs the existence check first, so a missing file gives a FileNotFoundException before
		// zip4j opens it.
		new NONDeployment().execute(context, expansionFilePath, dstPath, password);
		Debug.log(TAG, "execute "+dstPath);
		// A null password is used for archives that are not encrypted.
		ZipFile zip = new ZipFile(expansionFilePath, (password != null) ? password.toCharArray() : null);
		try
		{
			// A file that exists but is not a valid zip is reported as a FileTypeException instead
			// of failing during extraction.
			if(!zip.isValidZipFile())
			{
				throw new FileTypeException(expansionFilePath);
			}
			zip.extractAll(dstPath);
		}
		catch (ZipException e)
		{
			// zip4j's wrong-password error becomes this interface's own exception, and other zip
			// errors are rethrown as they are.
			if(e.getType() == ZipException.Type.WRONG_PASSWORD)
			{
				throw new PasswordNotCorrectException(e.getMessage());
			}
			throw e;
		}
		finally
		{
			// Closes the archive after success and after every kind of failure.
			zip.close();
		}
	}
}
