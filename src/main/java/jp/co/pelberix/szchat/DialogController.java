/*
 * Builds title-less dialogs with transparent backgrounds for five cases: a network error, a delete
 * confirmation, two greeting comment inputs and a greeting result. Layouts, views and strings are
 * looked up by resource name at run time. Each factory wires its buttons to dismiss the dialog and
 * then call the caller's listeners. Each one also installs a dismiss listener that is gated by one
 * static flag. Positive actions clear that flag before dismissing, so the caller's dismiss
 * listener is skipped for that dismissal, and each dismissal sets the flag back to true. The
 * greeting input dialogs fill their texts from a JSON object and pass the typed comment and ids to
 * an OnGreetingDialogListener. None of the factories shows its dialog; the caller does that.
 */
package jp.co.pelberix.szchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.pelberix.szchat.util.OnGreetingDialogListener;
import jp.co.pelberix.szchat.view.CustomEditText;
import jp.co.pelberix.szchat.view.CustomTextWatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogController {
	// Cleared by positive actions so that the next dismiss skips the caller's dismiss listener once
	private static boolean	isExecDismissCallback = true;
	
	/**
	 * Builds the network error dialog showing message. Reconnect is the positive action, while the
	 * close icon and the cancel button are both negative.
	 */
	public static Dialog createNetworkErrorDialog(final Activity activity, String message, 
			final View.OnClickListener positiveListener, final View.OnClickListener negativeListener,
			final DialogInterface.OnDismissListener dismissListener)
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
        // The layout is found by name; getIdentifier returns 0 when the package has no resource of
        // that name and type.
        dialog.setContentView(resources.getIdentifier("network_error_dialog", "layout", packageName));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A touch outside dismisses the dialog without any button, so only the dismiss listener
        // hears about it, not positiveListener or negativeListener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				// Negative clicks and outside touches leave the flag true, so the caller's dismiss
				// listener runs. After a positive click the flag is false and this call is
				// skipped.
				if (isExecDismissCallback) {
					if (dismissListener != null) {
						dismissListener.onDismiss(dialog);
					}
				}
				// Set back after every dismissal, so a skip applies to one dismissal only.
				isExecDismissCallback = true;
			}
		});
        
        TextView messageView = (TextView) dialog.findViewById(resources.getIdentifier("dialog_message", "id", packageName));
        ImageButton dialogCloseButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_dialog_close", "id", packageName));
        ImageButton cancelButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_cancel", "id", packageName));
        ImageButton reconnectButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_reconnect", "id", packageName));
        
        messageView.setText(message);
        
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The dialog is dismissed before negativeListener runs. With the flag still true,
				// the caller receives both the dismiss callback and this click.
				dialog.dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}
		});
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}
		});
        reconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Must be cleared before dismiss() so the dismiss listener sees false; clearing it
				// afterwards would let dismissListener run alongside positiveListener.
				isExecDismissCallback = false;
				dialog.dismiss();
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
			}
		});
		
		return dialog;
	}
	
	/**
	 * Builds the delete confirmation dialog with the same flag handling: delete is positive, while
	 * cancel and the close icon are negative.
	 */
	public static Dialog createDeleteConfirmDialog(final Activity activity, 
			final View.OnClickListener positiveListener, final View.OnClickListener negativeListener,
			final DialogInterface.OnDismissListener dismissListener)
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
        dialog.setContentView(resources.getIdentifier("delete_confirm_dialog", "layout", packageName));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				if (isExecDismissCallback) {
					if (dismissListener != null) {
						dismissListener.onDismiss(dialog);
					}
				}
				isExecDismissCallback = true;
			}
		});
        
        TextView messageView = (TextView) dialog.findViewById(resources.getIdentifier("dialog_message", "id", packageName));
        // The message comes from a string resource looked up by name, not from a parameter.
        messageView.setText(activity.getString(resources.getIdentifier("delete_confirm_dialog_message", "string", packageName)));
        
        ImageButton deleteButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_delete", "id", packageName));
        deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Same order as reconnect: the flag is cleared before dismiss so the dismiss
				// listener is skipped for a delete.
				isExecDismissCallback = false;
				dialog.dismiss();
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
			}
		});
        
        ImageButton cancelButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_cancel", "id", packageName));
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}
		});
        
        ImageButton dialogCloseButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_dialog_close", "id", packageName));
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}
		});
        
		return dialog;
	}

	
	/**
	 * Builds the first-greeting comment dialog and fills its name and point views from json. Setup
	 * reads profile_name, name, my_point, profile_point, comment_my_point and
	 * comment_profile_point.
	 */
	public static Dialog createFirstGreetingInputDialog(final Activity activity, final JSONObject json,
			final OnGreetingDialogListener greetingDialogListener, final DialogInterface.OnDismissListener dismissListener)
	{
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int firstGreetingInputDialogResId = resources.getIdentifier("first_greeting_input_dialog", "layout", packageName);
		dialog.setContentView(firstGreetingInputDialogResId);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				if (isExecDismissCallback) {
					if (dismissListener != null) {
						dismissListener.onDismiss(dialog);
					}
				}
				isExecDismissCallback = true;
			}
		});
		// Fetched once and captured by both the touch listener and the focus listener below.
		final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any touch on the dialog window hides the soft keyboard. Returning false leaves the event
		// unconsumed, so child views still receive it.
		dialog.getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		// If a getString below finds its key missing, the JSONException skips the rest of this
		// block. Later views then keep their layout text and later buttons get no listener, yet
		// the dialog is still returned.
		try {
	    int commentInputViewResId = resources.getIdentifier("greeting_comment_input", "id", packageName);
	    final CustomEditText commentInputView = (CustomEditText) dialog.findViewById(commentInputViewResId);
	    // Runs both when focus is gained and when it is lost, and hides the keyboard each time.
	    commentInputView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	    int titleNameViewResId = resources.getIdentifier("greeting_title_name", "id", packageName);
	    TextView titleNameView = (TextView) dialog.findViewById(titleNameViewResId);
	    titleNameView.setText(json.getString("profile_name"));
	    int fromGreetingNameViewResId = resources.getIdentifier("from_greeting_name", "id", packageName);
	    TextView fromGreetingNameView = (TextView) dialog.findViewById(fromGreetingNameViewResId);
	    fromGreetingNameView.setText(json.getString("name"));
	    int fromGreetingPointViewResId = resources.getIdentifier("from_greeting_point", "id", packageName);
	    TextView fromGreetingPointView = (TextView) dialog.findViewById(fromGreetingPointViewResId);
	    // Points are shown with a leading space and plus sign: a my_point of 15 displays as "
	    // +15", since getString also returns numbers as text.
	    fromGreetingPointView.setText(" +" + json.getString("my_point"));
	    int toGreetingNameViewResId = resources.getIdentifier("to_greeting_name", "id", packageName);
	    TextView toGreetingNameView = (TextView) dialog.findViewById(toGreetingNameViewResId);
	    toGreetingNameView.setText(json.getString("profile_name"));
	    int toGreetingPointViewResId = resources.getIdentifier("to_greeting_point", "id", packageName);
	    TextView toGreetingPointView = (TextView) dialog.findViewById(toGreetingPointViewResId);
	    toGreetingPointView.setText(" +" + json.getString("profile_point"));
	    
	    // The bonus rows repeat the same two names but read the comment_ point keys.
	    int fromBonusGreetingNameViewResId = resources.getIdentifier("from_bonus_greeting_name", "id", packageName);
	    TextView fromBonusGreetingNameView = (TextView) dialog.findViewById(fromBonusGreetingNameViewResId);
	    fromBonusGreetingNameView.setText(json.getString("name"));
	    int fromBonusGreetingPointViewResId = resources.getIdentifier("from_bonus_greeting_point", "id", packageName);
	    TextView fromBonusGreetingPointView = (TextView) dialog.findViewById(fromBonusGreetingPointViewResId);
	    fromBonusGreetingPointView.setText(" +" + json.getString("comment_my_point"));
	    int toBonusGreetingNameViewResId = resources.getIdentifier("to_bonus_greeting_name", "id", packageName);
	    TextView toBonusGreetingNameView = (TextView) dialog.findViewById(toBonusGreetingNameViewResId);
	    toBonusGreetingNameView.setText(json.getString("profile_name"));
	    int toBonusGreetingPointViewResId = resources.getIdentifier("to_bonus_greeting_point", "id", packageName);
	    TextView toBonusGreetingPointView = (TextView) dialog.findViewById(toBonusGreetingPointViewResId);
	    toBonusGreetingPointView.setText(" +" + json.getString("comment_profile_point"));
	    
	    final ImageButton commentButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_comment", "id", packageName));
	    // The button starts disabled and is handed to CustomTextWatcher along with the input view,
	    // so any re-enabling happens there as the text changes.
	    commentButton.setEnabled(false);
	    commentInputView.addTextChangedListener(new CustomTextWatcher(commentInputView, null, commentButton, activity.getApplicationContext()));
	    commentButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Commenting is the positive action: the dismiss listener is skipped and the
				// greeting listener is called instead.
				isExecDismissCallback = false;
				dialog.dismiss();
				if (greetingDialogListener != null) {
					int outerUserId = 0;
					int greetingId = 0;
					// The ids default to 0 when they can't be read. If profile_id fails, both stay
					// 0; if only greeting_id fails, outerUserId keeps the value already read.
					try {
						outerUserId = json.getInt("profile_id");
						greetingId = json.getInt("greeting_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (commentInputView != null) {
						String inputText = commentInputView.getText().toString();
						// The whole json is passed back, so the listener has every field the
						// dialog was built from.
						greetingDialogListener.onComment(outerUserId, greetingId, inputText, json);
					}
				}
			}
		});
	    
	    ImageButton cancelButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_close", "id", packageName));
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Clearing focus first fires the focus listener, which hides the keyboard. This
				// close path calls no caller listener except dismissListener.
				commentInputView.clearFocus();
				dialog.dismiss();
			}
		});
		
		
		ImageButton dialogCloseButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_dialog_close", "id", packageName));
	    dialogCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				commentInputView.clearFocus();
				dialog.dismiss();
			}
		});
		
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    
		return dialog;
	}
	
	/**
	 * Works like the first-greeting dialog, but only the title name comes from json, so
	 * profile_name is the only key read during setup.
	 */
	public static Dialog createGreetingInputDialog(final Activity activity, final JSONObject json,
			final OnGreetingDialogListener greetingDialogListener, final DialogInterface.OnDismissListener dismissListener)
	{
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(resources.getIdentifier("greeting_input_dialog", "layout", packageName));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				if (isExecDismissCallback) {
					if (dismissListener != null) {
						dismissListener.onDismiss(dialog);
					}
				}
				isExecDismissCallback = true;
			}
		});
		final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		dialog.getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		try {
	    final CustomEditText commentInputView = (CustomEditText) dialog.findViewById(resources.getIdentifier("greeting_comment_input", "id", packageName));
	    commentInputView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	    TextView titleNameView = (TextView) dialog.findViewById(resources.getIdentifier("greeting_title_name", "id", packageName));
	    titleNameView.setText(json.getString("profile_name"));
	    
	    final ImageButton commentButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_comment", "id", packageName));
	    commentButton.setEnabled(false);
	    commentInputView.addTextChangedListener(new CustomTextWatcher(commentInputView, null, commentButton, activity.getApplicationContext()));
	    commentButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// As in the first-greeting dialog, clearing the flag before dismiss makes
				// onComment the only caller callback for this action.
				isExecDismissCallback = false;
				dialog.dismiss();
				if (greetingDialogListener != null) {
					int outerUserId = 0;
					int greetingId = 0;
					try {
						// Same fallback as before: ids that can't be read reach onComment as 0.
						outerUserId = json.getInt("profile_id");
						greetingId = json.getInt("greeting_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (commentInputView != null) {
						String inputText = commentInputView.getText().toString();
						greetingDialogListener.onComment(outerUserId, greetingId, inputText, json);
					}
				}
			}
		});
	    
	    ImageButton cancelButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_close", "id", packageName));
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Focus is cleared so the keyboard is hidden before the window goes away.
				commentInputView.clearFocus();
				dialog.dismiss();
			}
		});
		
		
		ImageButton dialogCloseButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_dialog_close", "id", packageName));
	    dialogCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				commentInputView.clearFocus();
				dialog.dismiss();
			}
		});
		
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    
		return dialog;
	}
	
	/**
	 * Builds the greeting result dialog and picks its message from json: an error with msg, an
	 * error without msg, or success.
	 */
	public static Dialog createGreetingCommentResultDialog(final Activity activity, JSONObject json,
			final View.OnClickListener positiveListener, final View.OnClickListener negativeListener,
			final DialogInterface.OnDismissListener dismissListener)
	{
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(resources.getIdentifier("greeting_result_dialog", "layout", packageName));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				if (isExecDismissCallback) {
					if (dismissListener != null) {
						dismissListener.onDismiss(dialog);
					}
				}
				isExecDismissCallback = true;
			}
		});
        
        TextView messageView = (TextView) dialog.findViewById(resources.getIdentifier("dialog_message", "id", packageName));
        try {
        	// The checks run in this order. Error and msg together show msg in red; error alone
        	// shows a network error string in white; otherwise the success text shows in white.
        	if (json.has("error") && json.has("msg")) {
        		messageView.setText(json.getString("msg"));
        		messageView.setTextColor(Color.RED);
        	}
        	else if (json.has("error")) {
				int errorMessageResId = resources.getIdentifier("greeting_exec_network_error_dialog_message", "string", packageName);
				messageView.setText(resources.getString(errorMessageResId));
				messageView.setTextColor(Color.WHITE);
			}
			else {
				// Success puts profile_name in front of the text the layout already holds, so
				// layout text T becomes profile_name followed by T.
				messageView.setText(json.getString("profile_name") + messageView.getText());
				messageView.setTextColor(Color.WHITE);
			}
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
        // Here btn_cancel runs positiveListener without clearing the flag, so dismissListener also
        // fires for this click.
        ImageButton cancelButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_cancel", "id", packageName));
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
			}
		});
    
        
        // The close icon runs negativeListener after dismiss, and the dismiss listener fires here
        // too.
        ImageButton dialogCloseButton = (ImageButton) dialog.findViewById(resources.getIdentifier("btn_dialog_close", "id", packageName));
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}
		});
		
		return dialog;
	}
}
