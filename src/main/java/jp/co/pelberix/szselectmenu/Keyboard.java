/*
 * Hides the on-screen keyboard for a given activity by asking the input method service to close
 * input tied to that activity's window.
 */
package jp.co.pelberix.szselectmenu;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import jp.co.pelberix.szselectmenu.utils.SZLog;

public class Keyboard {
	
	public static void hideKeyboard(Activity ac) {
		SZLog.d("closeKeyboard() was called.");
		
        // With a null activity the call only logs and does nothing else.
        if (ac != null) {
            InputMethodManager imm = 
                (InputMethodManager)ac.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(ac.getWindow().getDecorView().getWindowToken(), 
                0);
        }

    }
}
