/*
 * Immutable description of one expansion file: main or patch, version and expected byte size, used
 * to build its name and check its size.
 */
package jp.lanroren.exfiles.manager;

public final class XAPKFile
{
	public static final String TAG = XAPKFile.class.getSimpleName();
	public final boolean isMain;
	public final int     version;
	public final long    size;

	public XAPKFile(boolean isMain, int version, long size)
	{
		this.isMain   = isMain;
		this.version  = version;
		this.size     = size;
	}
}
