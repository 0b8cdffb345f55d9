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
	 * Overwrites dstPath. Both channels are closed, also when opening dst throws.
	 */
	public static final void copy(String srcPath, String dstPath) throws IOException
	{
		FileChannel src = new FileInputStream( new File(srcPath) ).getChannel();
		FileChannel dst = null;
		try
		{
			dst = new FileOutputStream( new File(dstPath) ).getChannel();
			// transferTo may move fewer bytes than asked, so it is called until the whole file is copied.
			for(long position = 0, size = src.size(); position < size; )
			{
				position += src.transferTo(position, size - position, dst);
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		finally {
			src.close();
			if(null != dst)
			{
				dst.close();
			}
		}
	}
}
