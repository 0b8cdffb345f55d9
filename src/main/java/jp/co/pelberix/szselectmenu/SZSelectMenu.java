/*
 * Shows a single list dialog of options and reports the tapped entry through a callback. One
 * shared instance holds the current dialog and entry list. Open and close move to the main thread
 * before touching either of them. Release drops the shared instance, so the next getInstance call
 * builds a new one. Opening while a dialog is showing dismisses that dialog first.
 */
package jp.co.pelberix.szselectmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import jp.co.pelberix.szselectmenu.utils.SZLog;

public class SZSelectMenu {
	
	private AlertDialog mAlertDialog;
	private List<Map<String, Object>> mDataList;
	private static SZSelectMenu mInstance;
	
	private SZSelectMenu() {
	}
	
	public static synchronized SZSelectMenu getInstance() {
        if (mInstance == null) {
            mInstance = new SZSelectMenu();
        }
        return mInstance;
    }
	
	/**
	 * Needs a map whose "select_options" entry is a list of maps, each with a String "name". A
	 * null or empty map or list shows nothing and leaves the current dialog alone.
	 */
	public void openSZSelectMenu(final Map<String, Object> obj, final SZSelectMenuCallback callback, final Activity act) {
    	SZLog.d("openSZSelectMenu was called.");
    	
    	runOnUiThread(new Runnable() {
            public void run() {
            	if (obj == null || obj.size() == 0) {
            		SZLog.d("openSZSelectMenu() map object is null or it is empty.");
            		return;
            	}
            	
            	// Kept in a field because the click listener reads the entry by index when the
            	// user taps, not when the dialog is built.
            	// Read into a local first, so a menu still showing keeps its entries when this one
            	// shows nothing.
            	final List<Map<String, Object>> dataList = (List<Map<String, Object>>) obj.get("select_options");
        		if (dataList == null || dataList.size() == 0) {
        			SZLog.d("openSZSelectMenu() mDataList is null or it is empty.");
        			return;
        		}
        		mDataList = dataList;

            	// Only one menu is shown at a time, so a dialog still up is closed before the new
            	// one is built.
            	if (mAlertDialog != null && mAlertDialog.isShowing()) {
	                mAlertDialog.dismiss();
	            }
            	
            	final CharSequence[] items = getItemsSequence(mDataList);

                if (items.length != 0) {

            		AlertDialog.Builder listDlg = new AlertDialog.Builder(act);
                	// The cancel button has no listener, so cancelling closes the dialog without
                	// calling back.
                	listDlg.setNegativeButton("キャンセル", null);
                	listDlg.setItems(items, new DialogInterface.OnClickListener() {
                	    public void onClick(DialogInterface dialog, final int which) {
                	    	// which is the tapped row, and it matches the list index because items
                	    	// were built in list order.
                	    	callback.selectCallback(mDataList.get(which));
                	    }
                	});

                	mAlertDialog = listDlg.create();
                	mAlertDialog.show();
                }
            }
        });
    }
    
	
	public void closeSZSelectMenu() {
		
    	SZLog.d("closeSZSelectMenu was called.");
    	
    	runOnUiThread(new Runnable() {
            public void run() {
            	if (mAlertDialog != null && mAlertDialog.isShowing()) {
	                mAlertDialog.dismiss();
	            }
            }
        });
    }

    /**
     * Unlike open and close, this runs on the calling thread.
     */
    public void releaseSZSelectMenu() {
    	SZLog.d("releaseSZSelectMenu was called.");
    	
    	if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    	
    	mAlertDialog = null;
    	mInstance = null;
    }
 
    /**
     * Builds labels in list order. A missing "name" gives a null label, and a non-String one
     * throws ClassCastException.
     */
    private CharSequence[] getItemsSequence(final List<Map<String, Object>> list) {
    	
    	final int total = list.size();
    	
    	final CharSequence[] seqs = new CharSequence[total];
    	for (int i = 0; i < total; i++) {
    		seqs[i] = (String) list.get(i).get("name");
    	}
		return seqs;
    }
	
	
	// run on ui thread
    private void runOnUiThread(final Runnable runnable) {
    	
        // On the main thread the work runs at once. Elsewhere it is posted, so the caller returns
        // before the dialog changes.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
        else {
            runnable.run();
        }
    }

}
