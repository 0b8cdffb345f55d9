/*
 * Acts as the client of the Google Play expansion-file downloader. execute registers with
 * DownloaderClientManager, builds a PendingIntent that brings the current activity back from the
 * download notification, and starts the downloader service if needed. The stub then connects, and
 * onServiceConnected hands the service this client's messenger so that state and progress
 * callbacks arrive here. A state with an outcome becomes a ResultCode: the registration is removed
 * and OnDownloadSequenceListener is told. onStartHandler and onStopHandler connect and disconnect
 * the stub with the activity lifecycle.
 */
package jp.lanroren.exfiles.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderClientManager;

import jp.lanroren.exfiles.APKExpansionFilesService;
import jp.lanroren.exfiles.fre.Consts;
import jp.lanroren.exfiles.fre.Debug;

public class DownloadTask implements IDownloaderClient
{
	public static final String TAG = DownloadTask.class.getSimpleName();

	private final IStub                _downloadStub;
	private IDownloaderService         _downloadService;

	private OnDownloadSequenceListener _onListener;

	private boolean _isActive;

	public DownloadTask()
	{
		Debug.log(TAG, "Constructor");
		// The stub is bound to APKExpansionFilesService and, being final, is created once per
		// task.
		_downloadStub = DownloaderClientMarshaller.CreateStub(this, APKExpansionFilesService.class);
		_isActive     = true;
	}

	public void dispose()
	{
		DownloaderClientManager.removeListener(this);
	}

	/**
	 * ダウンロードタスクの開始
	 * @param activity アクティビティ
	 **/
	public void execute(Activity activity)
	{
		Debug.log(TAG, "execute");
		// Registered before the service starts; dispose removes it again once
		// onDownloadStateChanged reports an outcome.
		DownloaderClientManager.addListener(this);

		try
		{
			Intent launchIntent = activity.getIntent();
			// Copies the launch intent's action and categories so the notification reopens the
			// same activity entry. CLEAR_TOP removes activities stacked above an existing
			// instance.
			Intent intentToLaunchThisActivityFromNotification = new Intent(activity, activity.getClass());
			intentToLaunchThisActivityFromNotification.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intentToLaunchThisActivityFromNotification.setAction( launchIntent.getAction() );
			if (launchIntent.getCategories() != null)
			{
				for (String category : launchIntent.getCategories())
				{
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}
			// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code 0 and
			// intent take these new extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
			// Start the download service (if required)
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired( activity, pendingIntent, APKExpansionFilesService.class );
			Debug.log(TAG, "execute startResult="+startResult);
			// If DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED is returned,
			// the download is reported as completed right away.
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
			{
				// Any result other than NO_DOWNLOAD_REQUIRED connects the stub and returns here;
				// the outcome then arrives later through onDownloadStateChanged.
				onStartHandler( activity );
				return;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Debug.logError(TAG, "execute "+e.toString());
		}

		// Reached when no download is needed and also when the package name lookup failed; both
		// are reported as complete.
		onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
	}

	/**
	 * 開始時のハンドラー
	 * @param context コンテキスト
	 **/
	public void onStartHandler( Context context )
	{
		Debug.log(TAG, "onStartHandler");
		if(null != _downloadStub)
		{
			_isActive = true;
			_downloadStub.connect(context);
		}
		else
		{
			Debug.logError(TAG, "onStartHandler _downloadStub=null");
		}
	}

	/**
	 * 停止時のハンドラー
	 * @param context コンテキスト
	 **/
	public void onStopHandler( Context context )
	{
		Debug.log(TAG, "onStopHandler");
		if(null != _downloadStub)
		{
			_downloadStub.disconnect(context);
			_isActive = false;
		}
		else
		{
			Debug.logError(TAG, "onStartHandler _downloadStub=null");
		}
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		Debug.log(TAG, "onServiceConnected");
		_downloadService = DownloaderServiceMarshaller.CreateProxy(m);
		// The service needs this client's messenger to send state and progress back; _isActive is
		// set only after that.
		_downloadService.onClientUpdated(_downloadStub.getMessenger());
		_isActive = true;
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		Debug.log(TAG, "onDownloadStateChanged newState="+newState);
		ResultCode level = null;
		// States not listed, such as those for a download still in progress, leave level null, so
		// nothing is reported and the registration is kept.
		switch (newState)
		{
		case IDownloaderClient.STATE_COMPLETED:
			level = new ResultCode( Consts.LEVEL_COMPLETE );
			break;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
			level = new ResultCode( Consts.LEVEL_ERROR );
			break;
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
			level = new ResultCode( Consts.LEVEL_ERROR, Consts.MSG_STORAGE_FULL );
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			level = new ResultCode( Consts.LEVEL_ERROR, Consts.MSG_LICENSED );
			break;
		default:
			break;
		}
		// Without a listener, an outcome is neither reported nor followed by dispose.
		if(level != null && _onListener != null)
		{
			// The registration is removed before the listener runs, so later callbacks from the
			// manager no longer reach this task.
			dispose();
			_isActive = true;
			_onListener.onDownloadFinish(level);
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progressInfo)
	{
		Debug.log(TAG, "onDownloadProgress");
		if(_onListener != null)
		{
			_onListener.onDownlaodProgress(progressInfo);
		}
	}

	public interface OnDownloadSequenceListener
	{
		void onDownloadFinish(ResultCode error);
		void onDownlaodProgress(DownloadProgressInfo progressInfo);
	}

	public void setOnSequenceListener(OnDownloadSequenceListener listener)
	{
		Debug.log(TAG, "setOnSequenceListener");
		_onListener = listener;
	}

	public boolean isActive()
	{
		Debug.log(TAG, "isActive");
		return _isActive;
	}
}
