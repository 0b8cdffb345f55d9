/*
 * Runs one extraction of downloaded expansion files off the UI thread. setting stores the file
 * type, destination root and password; execute passes the XAPKFile list; doInBackground hands each
 * non-null file's full path to the IDeployment registered for that type. The outcome returns to
 * OnCopySequenceListener as a ResultCode on the UI thread. _isActive is true while the task is
 * idle and false from onPreExecute until onPostExecute, and DownloadManager reads it to refuse a
 * second start.
 */
package jp.lanroren.exfiles.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.lanroren.exfiles.fre.Consts;
import jp.lanroren.exfiles.fre.Debug;
import jp.lanroren.exfiles.manager.deploy.IDeployment;
import jp.lanroren.exfiles.manager.deploy.NONDeployment;
import jp.lanroren.exfiles.manager.deploy.OBBDeployment;
import jp.lanroren.exfiles.manager.deploy.ZIPDeployment;

public class CopyTask extends AsyncTask<XAPKFile, DownloadProgressInfo, ResultCode>
{
	public static final String TAG = CopyTask.class.getSimpleName();
	private final Context _context;
	private final IDeployment[] _deploy;
	private OnCopySequenceListener _onListener;
	private boolean _isActive;

	private int    _fileType;
	private String _rootPath;
	private String _password;

	public CopyTask( Context context )
	{
		Debug.log(TAG, "Constructor");
		_context = context;

		_isActive = true;
		// Indexed by the Consts file-type values. Slots other than the three filled ones stay
		// null, and the switch below admits only those three types.
		_deploy   = new IDeployment[Consts.FILE_TYPE_MAX];
		_deploy[Consts.FILE_TYPE_NON] = new NONDeployment();
		_deploy[Consts.FILE_TYPE_OBB] = new OBBDeployment();
		_deploy[Consts.FILE_TYPE_ZIP] = new ZIPDeployment();
	}

	@Override
	protected void onPreExecute()
	{
		Debug.log(TAG, "onPreExecute");
		_isActive = false;
		
	}

	@Override
	protected ResultCode doInBackground( XAPKFile... apkFiles )
	{
		Debug.log(TAG, "doInBackground");
		// Only a plain IOException moves on to the next file; every other outcome returns at once.
		// When no file deploys, or _fileType is not one of the three types, the loop ends and the
		// result is an IO error.
		for(XAPKFile file : apkFiles)
		{
			if(file != null)
			{
				// 0: NONDeployment / 1: OBBDeployment / 2: ZIPDeployment
				switch(_fileType)
				{
				case Consts.FILE_TYPE_NON:
				case Consts.FILE_TYPE_OBB:
				case Consts.FILE_TYPE_ZIP:
					// The path is built as the save folder + "/" + the expansion file name for the file's
					// main flag and version.
					String fileName = Helpers.getSaveFilePath(_context) + "/" + Helpers.getExpansionAPKFileName(_context, file.isMain, file.version);
					try {
						_deploy[_fileType].execute(_context, fileName, _rootPath, _password);
						return new ResultCode( Consts.LEVEL_COMPLETE );
					} catch (FileNotFoundException e) {
						Debug.logError(TAG, "doInBackground "+e.getMessage() );
						return new ResultCode( Consts.LEVEL_ERROR, Consts.MSG_NOT_FOUND );
					} catch (IDeployment.PasswordNotCorrectException e) {
						Debug.logError(TAG, "doInBackground "+e.getMessage() );
						return new ResultCode( Consts.LEVEL_ERROR, Consts.MSG_PASSWORD );
					} catch (IDeployment.FileTypeException e) {
						Debug.logError(TAG, "doInBackground "+e.getMessage() );
						return new ResultCode( Consts.LEVEL_ERROR, Consts.MSG_FILE_TYPE );
					} catch (IOException e) {
						Debug.logError(TAG, "doInBackground "+e.getMessage() );
					} 
					break;
				}
			}
		}
		return new ResultCode( Consts.LEVEL_ERROR, Consts.MSG_IO_ERROR );
	}

	@Override
	protected void onProgressUpdate(DownloadProgressInfo... info)
	{
		Debug.log(TAG, "onProgressUpdate");
		// Only the first progress value is forwarded to the listener.
		if(null != _onListener) _onListener.onCopyProgress(info[0]);
		super.onProgressUpdate(info);
	}

	@Override
	protected void onPostExecute(ResultCode result)
	{
		Debug.log(TAG, "onPostExecute result="+result);
		// Set before the listener runs, so a listener that starts another copy sees this task as
		// idle.
		_isActive = true;
		if(null != _onListener) _onListener.onCopyFinish(result);
	}

	public void setOnSequenceListener(OnCopySequenceListener listener)
	{
		Debug.log(TAG, "setOnSequenceListener");
		_onListener = listener;
	}

	public boolean isActive()
	{
		Debug.log(TAG, "isActive");
		return _isActive;
	}

	public interface OnCopySequenceListener
	{
		void onCopyFinish(ResultCode error);
		void onCopyProgress(DownloadProgressInfo progress);
	}

	/**
	 * Must be called before execute, because doInBackground reads these three fields.
	 */
	public void setting(int fileType, String dstPath, String password)
	{
		_fileType = fileType;
		_rootPath = dstPath;
		_password = password;
	}
}
