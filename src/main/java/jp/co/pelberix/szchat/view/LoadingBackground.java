/*
 * A full-size overlay that either blocks input with a semi-transparent tint or stays invisible and
 * lets touches through. The isLock flag drives both the look, applied by setBackground, and the
 * touch handling in onTouchEvent. Each setter updates its field and then reapplies the background
 * so the change shows at once.
 */
package jp.co.pelberix.szchat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 再表示読み込みやアクションを起こすときに表示する背景.
 */
public class LoadingBackground extends RelativeLayout {
    /**
     * False unless set by the boolean constructor or setLock, so the other constructors start
     * unlocked.
     */
    private boolean isLock;

    /**
     * Alpha on the 0 to 255 scale used by Color.argb, about two thirds opaque.
     */
    private static final int LOCK_ALPHA_DEFAULT = 170;

    private int mAlpha = LOCK_ALPHA_DEFAULT;

    public LoadingBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingBackground(Context context) {
        super(context);
        init();
    }

    public LoadingBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingBackground(Context context, boolean isLock) {
        super(context);

        // Assigned before init so the first background already reflects the requested lock state.
        this.isLock = isLock;
        init();
    }

    private void init() {
        LayoutParams params = new LayoutParams(
                                     LayoutParams.MATCH_PARENT,
                                     LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        setBackground();
    }

    private void setBackground() {
        //ユーザの動作をロック状態
        if (isLock == true) {
            this.setBackgroundColor(Color.argb(mAlpha,
                                                41,
                                                35,
                                                75));
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
        } else {
            // Same RGB as the lock tint but with alpha 0, so the overlay is fully transparent
            // while unlocked and the custom alpha only shows when locked.
            this.setBackgroundColor(Color.argb(0,
                                                41,
                                                35,
                                                75));
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
    }

    /**
     * 操作のロックを設定する
     * @param isLock
     */
    public void setLock(boolean isLock) {
        this.isLock = isLock;
        setBackground();
    }

    /**
     * 背景色の透明度設定する
     * @param alpha
     */
    public void setAlpha(int alpha) {
        // The value is passed to Color.argb, so it belongs in the 0 to 255 range; this int
        // overload differs from View.setAlpha(float).
        mAlpha = alpha;
        setBackground();
    }

    /**
     * 背景色の透明度設定をデフォルトに戻す
     */
    public void setDefaultAlpha() {
        mAlpha = LOCK_ALPHA_DEFAULT;
        setBackground();
    }

   /**
    * クリックをブロック
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {

       // Consuming the touch only while locked stops it from reaching views underneath; when
       // unlocked it falls through.
       return isLock;
   }
}
