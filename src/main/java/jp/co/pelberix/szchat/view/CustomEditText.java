package jp.co.pelberix.szchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 発言・あいさつの入力欄. Its layouts name it; CustomTextWatcher follows its text.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * Layouts need this two-argument constructor to inflate the view from XML.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
