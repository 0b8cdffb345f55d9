/*
 * Owns one DownloadTask and a replaceable CopyTask for a fixed set of XAPKFiles, and turns their
 * callbacks into messages through ResultCode.createMessage tagged CODE_DOWNLOAD or CODE_COPY.
 * startDownload reports completion at once when every file is already present; otherwise it starts
 * the downloader client. startCopy runs extraction on a fresh CopyTask. The lifecycle handlers
 * forward activity start and stop to the downloader so it can connect and disconnect.
 */
package jp.lanroren.exfiles.manager;

import android.app.Activity;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import jp.lanroren.exfiles.fre.Consts;
import jp.lanroren.exfiles.fre.Debug;

public final class DownloadManager implements DownloadTask.OnDownloadSequenceListener, CopyTask.OnCopySequenceListener
{
	public static final String TAG = DownloadManager.class.getSimpleName();

	private final Activity        _activity;
	private final DownloadTask    _taskDownload;
	private CopyTask              _taskCopy;
	private final XAPKFile[]      _files;

	public DownloadManager( Activity activity, XAPKFile[] files )
	{
		Debug.log(TAG, "Constructor");
		_activity     = activity;
		_taskDownload = new DownloadTask();
		_taskDownload.setOnSequenceListener(this);
		_taskCopy = new CopyTask(activity);
		_taskCopy.setOnSequenceListener(this);
		_files = files;
	}

	/**
	 * ダウンロード処理の開始
	 **/
	public void startDownload()
	{
		Debug.log(TAG, "startDownload");

		if (expansionFilesDelivered())
		{
			ResultCode.createMessage(Consts.CODE_DOWNLOAD, Consts.LEVEL_COMPLETE);
		}
		else
		{
			// DownloadTask.isActive turns false only in onStopHandler; after a stop the request is
			// answered with MSG_TASK_RUNNING instead.
			if(_taskDownload.isActive())
			{
				_taskDownload.execute(_activity);
			}
			else
			{
				ResultCode.createMessage(Consts.CODE_DOWNLOAD, Consts.LEVEL_ERROR, Consts.MSG_TASK_RUNNING);
			}
		}
	}
	
	public void startCopy( int types, String path, String pass )
	{
		Debug.log(TAG, "startCopy");
		// CopyTask.isActive is false only between its onPreExecute and onPostExecute, so a request
		// during a running copy gets MSG_TASK_RUNNING.
		if(_taskCopy.isActive())
		{
			// An AsyncTask executes only once, so each copy runs on a new CopyTask.
			_taskCopy = new CopyTask(_activity);
			_taskCopy.setOnSequenceListener(this);
			_taskCopy.setting(types, path, pass);
			_taskCopy.execute(_files);
		}
		else
		{
			ResultCode.createMessage(Consts.CODE_COPY, Consts.LEVEL_ERROR, Consts.MSG_TASK_RUNNING);
		}
	}

	/**
	 * onStartのタイミング呼び出すハンドラー
	 **/
	public void onStartHandler()
	{
		Debug.log(TAG, "onStartHandler");
		_taskDownload.onStartHandler(_activity);
	}

	/**
	 * onStopのタイミング呼び出すハンドラー
	 **/
	public void onStopHandler()
	{
		Debug.log(TAG, "onStopHandler");
		_taskDownload.onStopHandler(_activity);
	}

	@Override
	public void onDownloadFinish(ResultCode level)
	{
		Debug.log(TAG, "onDownloadFinish");
		ResultCode.createMessage(Consts.CODE_DOWNLOAD, level);
	}

	@Override
	public void onDownlaodProgress(DownloadProgressInfo progresInfo)
	{
		Debug.log(TAG, "onDownlaodProgress");
		// The cast makes this a float division: 50 of 200 bytes gives 25.0. A total of 0 yields
		// Infinity or NaN rather than an exception.
		float progress = (float)progresInfo.mOverallProgress / progresInfo.mOverallTotal * 100.0f;
		ResultCode.createMessage(Consts.CODE_DOWNLOAD, Consts.LEVEL_PROGRESS, String.valueOf(progress));
	}

	@Override
	public void onCopyFinish(ResultCode level)
	{
		Debug.log(TAG, "onCopyFinish");
		ResultCode.createMessage(Consts.CODE_COPY, level);
	}

	@Override
	public void onCopyProgress(DownloadProgressInfo progress)
	{
		Debug.log(TAG, "onCopyProgress");
		float p = (float)progress.mOverallProgress / progress.mOverallTotal * 100.0f;
		ResultCode.createMessage(Consts.CODE_COPY, Consts.LEVEL_PROGRESS, String.valueOf(p));
	}

	/**
	 * Expansion Filesの存在チェック
	 * @return true...存在する / false...存在しない
	 **/
	private boolean expansionFilesDelivered()
	{
		Debug.log(TAG, "expansionFilesDelivered");
		// Null entries are skipped, so an empty or all-null array counts as delivered. The first
		// file that is missing or doesn't match file.size returns false.
		for (XAPKFile file : _files)
		{
			if(file != null)
			{
				String fileName = Helpers.getExpansionAPKFileName(_activity, file.isMain, file.version);
				Debug.log(TAG, "expansionFilesDelivered fileName="+fileName);
				if (!Helpers.doesFileExist(_activity, fileName, file.size, false))
				{
					return false;
				}
			}
		}
		return true;
	}
}
