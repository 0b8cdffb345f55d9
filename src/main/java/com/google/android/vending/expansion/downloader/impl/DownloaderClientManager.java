/*
 * Fans out download service callbacks to any number of registered listeners. A single shared
 * IDownloaderClient instance is handed to the downloader, and it forwards each callback it
 * receives to every non-null listener in a static list, in registration order. addListener rejects
 * null and duplicates, and removeListener drops one entry. getDownlaoderString turns a numeric
 * download state into English text for display.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

public class DownloaderClientManager
{
	public static final String TAG = DownloaderClientManager.class.getName();

	/**
	 * Static, so all callers share one list for as long as the class stays loaded.
	 */
	private static final List<IDownloaderClient> LIST_LISTENER = new ArrayList<IDownloaderClient>();

	private static final IDownloaderClient INSTANCE = new IDownloaderClient()
	{
		@Override
		public void onServiceConnected( Messenger m )
		{
			// Listeners are called in the order they were added; the same Messenger is passed to
			// each.
			for ( IDownloaderClient listener : LIST_LISTENER ) {
				if ( listener != null ) {
					listener.onServiceConnected( m );
				}
			}
		}

		@Override
		public void onDownloadStateChanged( int newState )
		{
            for ( IDownloaderClient listener : LIST_LISTENER ) {
                if ( listener != null ) {
                	listener.onDownloadStateChanged( newState );
                }
            }
		}

		@Override
		public void onDownloadProgress( DownloadProgressInfo progress )
		{
            for ( IDownloaderClient listener : LIST_LISTENER ) {
                if ( listener != null ) {
                	listener.onDownloadProgress( progress );
                }
            }
		}
	};

	public static final IDownloaderClient getInstance()
	{
		return INSTANCE;
	}

	public static final boolean addListener( IDownloaderClient onListener )
	{
		// contains compares with equals, so a listener registered twice is kept once; the method
		// returns false for null or for an existing entry.
		if ( onListener != null && !LIST_LISTENER.contains( onListener ) ) {
			LIST_LISTENER.add( onListener );
			return true;
		}
		return false;
	}

	public final static boolean removeListener( IDownloaderClient onListener )
	{
		// Returns true only if the listener was in the list.
		return LIST_LISTENER.remove( onListener );
	}

	public static final String getDownlaoderString( int state )
	{
		// Any state outside 1 to 18, such as 0 or a negative value, keeps this default text.
		String result = "Starting...";

		// For example, state 4 gives "Downloading resources" and state 18 gives "Download
		// cancelled".
		switch ( state ) {
			case 1  : result = "Waiting for download to start"; break;
			case 2  : result = "Looking for resources to download"; break;
			case 3  : result = "Connecting to the download server"; break;
			case 4  : result = "Downloading resources"; break;
			case 5  : result = "Download finished"; break;
			case 6  : result = "Download paused because no network is available"; break;
			case 7  : result = "Download paused"; break;
			case 8  : result = "Download paused because wifi is disabled"; break;
			case 9  : result = "Download paused because wifi is unavailable"; break;
			case 10 : result = "Download paused because wifi is disabled"; break;
			case 11 : result = "Download paused because wifi is disabled"; break;
			case 12 : result = "Download paused because you are roaming"; break;
			case 13 : result = "Download paused. Test a website in browser"; break;
			case 14 : result = "Download paused because the external storage is unavailable"; break;
			case 15 : result = "Download failed because you may not have purchased this app"; break;
			case 16 : result = "Download failed because the resources could not be found"; break;
			case 17 : result = "Download failed because the external storage is full"; break;
			case 18 : result = "Download cancelled"; break;
		}
		return result;
	}
}
