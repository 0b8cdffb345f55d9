/*
 * A HorizontalScrollView with no added behaviour. It has one constructor for building in code and
 * one for inflating from XML.
 */
package jp.co.pelberix.szchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * スタンプカテゴリを横スクロールするビュー (stamp_layout's stamp_categories_scroll).
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * The constructor that layout inflation calls, with the XML attributes.
     */
    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
