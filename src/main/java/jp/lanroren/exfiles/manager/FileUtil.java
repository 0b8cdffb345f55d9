package jp.lanroren.exfiles.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.lanroren.exfiles.fre.Debug;

public final class FileUtil
{
	public static final String TAG = FileUtil.class.getSimpleName();
	private FileUtil() {}

	/**
	 * Returns whether the path exists.
	 */
	public static final boolean dose(String path)
	{
		Debug.log(TAG, "dose");
		return new File(path).exists();
	}

	public static final boolean delete(String path)
	{
		Debug.log(TAG, "delete");
		return dose(path) ? new File(path).delete() : false;
	}

	/**
	 * Overwrites dstPath. If opening dst throws, the src channel is left open.
	 */
	public static final void copy(String srcPath, String dstPath) throws IOException
	{
		FileChannel src = new FileInputStream( new File(srcPath) ).getChannel();
		FileChannel dst = new FileOutputStream( new File(dstPath) ).getChannel();
		try
		{
			// Copies the whole file in one transferTo call and ignores the returned byte count.
			src.transferTo(0, src.size(), dst);
		}
		catch (IOException e)
		{
			throw e;
		}
		finally {
			src.close();
			dst.close();
		}
	}
}
