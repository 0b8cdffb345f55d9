/*
 * Enforces character limits on a chat input box after each edit. Text longer than the input cap is
 * cut back to it. The post button is then enabled, and the counter coloured grey, only while the
 * length is within the post limit. The counter shows how many characters remain. Both limits are
 * read once, in the constructor.
 */
package jp.co.pelberix.szchat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.pelberix.szchat.util.Util;

/**
 * 入力文字数をカウントし、表示する
 */
public class CustomTextWatcher implements TextWatcher {

	private final int INPUT_MAX_LENGTH;
	private final int POST_MESSAGE_MAX_LENGTH;

	private EditText mInputView;
	private TextView mInputCountView;
	private ImageButton mPostButton;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public CustomTextWatcher(final EditText inputView, final TextView inputCountView, final ImageButton postButton, final Context context) {
		// Read once here, so limit changes made later are not picked up by this watcher.
		INPUT_MAX_LENGTH = Util.getInteger("inputMaxLength");
		POST_MESSAGE_MAX_LENGTH = Util.getInteger("postMessageMaxLength");

		mInputView = inputView;
		mInputCountView = inputCountView;
		mPostButton = postButton;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String afterText = s.toString();
		int afterTextLength = afterText.length();

		// 入力上限処理
		if (mInputView != null && afterTextLength > INPUT_MAX_LENGTH) {
			afterTextLength = INPUT_MAX_LENGTH;
			// If this watcher is attached to mInputView, setText runs afterTextChanged again. That
			// pass sees exactly INPUT_MAX_LENGTH characters and skips this branch, so it does not
			// loop.
			mInputView.setText(afterText.substring(0, afterTextLength));
			// setText puts the cursor at the start, so it is put back at the end.
			mInputView.setSelection(afterTextLength);
		}

		// 送信ボタン 活性/非活性
		if (mPostButton != null) {
			// The capped length is used here, so an over-long paste is judged by its truncated
			// size.
			if (afterTextLength > POST_MESSAGE_MAX_LENGTH) {
				// 入力文字数カウント
				if (mInputCountView != null) mInputCountView.setTextColor(Color.RED);
				// ボタン 非活性
				mPostButton.setEnabled(false);
			} else {
				// 入力文字数カウント
				if (mInputCountView != null) mInputCountView.setTextColor(Color.GRAY);
				// ボタン 活性
				mPostButton.setEnabled(true);
			}
		}

		// 入力文字数カウント
		if (mInputCountView != null) {
			// This goes negative past the post limit. For example, a limit of 140 with 150
			// characters shows -10.
			mInputCountView.setText(String.valueOf(POST_MESSAGE_MAX_LENGTH - afterTextLength));
		}
	}
}
