/*
 * A root layout that keeps the chat area sized to the visible part of the window and reports soft
 * keyboard show and hide changes. A global-layout listener requests a new layout whenever the
 * visible frame's bottom edge differs from the one stored during the last measure. onMeasure
 * records the first measured height, then compares later heights with the space left below the
 * status bar, title bar and top margin, shrinks itself to that space and calls the listener once
 * for each change. The listener must be set before the first re-measure, since the callbacks are
 * made without a null check.
 */
package jp.co.pelberix.szchat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * メインの背景
 * キーボード表示時にサイズ変更でMessageListViewサイズを変える
 *
 */
public class ChatView extends LinearLayout {

    /**
     * mWindow and mRectangle are set only in the two-argument constructor; mRectangle holds the
     * visible frame read during the most recent measure.
     */
    private Window mWindow;
    private Rect mRectangle;
    private DisplayMetrics mMetrics;

    /**
     * Full height recorded on the first measure, used to tell whether the visible area has since
     * shrunk.
     */
    private int mInitialHeight = 0;
    private int mScreenHeight = 0;

    private boolean isKeyboardShowing = false;

    private OnSoftKeyboardListener onSoftKeyboardListener;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Activity activity = (Activity) this.getContext();
        mWindow = activity.getWindow();
        mMetrics = new DisplayMetrics();
        mRectangle = new Rect();

        activity.getWindowManager()
            .getDefaultDisplay().getMetrics(mMetrics);
        // Screen height in pixels, read once at construction.
        mScreenHeight = mMetrics.heightPixels;

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                mWindow.getDecorView().getWindowVisibleDisplayFrame(r);

                // Compares with the frame saved by the last onMeasure, so a layout is requested
                // only when the visible bottom has actually moved, as when the keyboard opens or
                // closes.
                if(r.bottom != mRectangle.bottom) {
                    requestLayout();
                }
            }
        });
    }

    public ChatView(Context context) {
        super(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measured size of zero in both directions marks the first pass, which measures normally
        // and keeps the offered height as the baseline.
        if (this.getMeasuredWidth() <= 0 && this.getMeasuredHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mInitialHeight =
                MeasureSpec.getSize(heightMeasureSpec);
        } else {
            mWindow.getDecorView().getWindowVisibleDisplayFrame(mRectangle);

            MarginLayoutParams params =
                (MarginLayoutParams) getLayoutParams();
            int statusBarHeight =  mRectangle.top;
            int titleBarHeight =  getTitleBarHeight();
            int topMargin = params.topMargin;
            // For example, a visible bottom of 1000 with a 50 px status bar, no title bar and no
            // top margin gives 950 px of usable height.
            int displayedHeight = mRectangle.bottom
                                    - statusBarHeight
                                    - titleBarHeight
                                    - topMargin;
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // A usable height below the first measured height means something such as the keyboard
            // covers the bottom of the window.
            if (mInitialHeight > displayedHeight) {
                int usedSpace = mScreenHeight - displayedHeight;
                // screen height minus (screen height minus displayedHeight) works out to
                // displayedHeight, so the view is forced to exactly the usable height.
                height = mScreenHeight - usedSpace;

                // The flag makes sure onShown and onHidden each fire only on a change of state,
                // not on every measure.
                if (!isKeyboardShowing) {
                    isKeyboardShowing = true;
                    onSoftKeyboardListener.onShown();
                }
            } else if (isKeyboardShowing) {
                isKeyboardShowing = false;
                onSoftKeyboardListener.onHidden();
            }
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Gets the title bar height
     *
     * @return The title bar height
     */
    private int getTitleBarHeight() {
        int result = 0;

        // Also refreshes mRectangle, which the layout listener later compares against.
        mWindow.getDecorView().getWindowVisibleDisplayFrame(mRectangle);
        int statusBarHeight =  mRectangle.top;

        Activity activity = (Activity) this.getContext();
        int contentViewTop =
            activity.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // The content view's top minus the status bar height is the title bar's height; a negative
        // result is clamped to 0.
        result = contentViewTop - statusBarHeight;

        return (result > 0)
            ? result : 0;
    }

    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener l) {
        this.onSoftKeyboardListener = l;
    }

    public static interface OnSoftKeyboardListener {
        public void onShown();
        public void onHidden();
     }

    /**
     * クリックをブロック
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Consumes every touch that reaches this view so it does not pass to views behind it.
        return true;
    }

}
