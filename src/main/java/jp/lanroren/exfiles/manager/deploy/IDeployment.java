package jp.lanroren.exfiles.manager.deploy;

import android.content.Context;

import java.io.IOException;

/**
 * Puts an expansion file where the app uses it. A missing expansion file is a FileNotFoundException.
 */
public interface IDeployment
{
	/**
	 * dstPath is a folder and password may be null. A missing source gives FileNotFoundException
	 * and a wrong password PasswordNotCorrectException.
	 */
	void execute(Context context, String expansionFilePath, String dstPath, String password)
			throws IOException, PasswordNotCorrectException, FileTypeException;

	/** The password does not open the expansion file. */
	public static class PasswordNotCorrectException extends Exception
	{
		public PasswordNotCorrectException(String message)
		{
			super(message);
		}
	}

	/** The expansion file is not of the type that the deployment handles. */
	public static class FileTypeException extends Exception
	{
		public FileTypeException(String message)
		{
			super(message);
		}
	}
}
