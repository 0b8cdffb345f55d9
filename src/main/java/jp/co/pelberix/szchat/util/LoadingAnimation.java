/*
 * Shows a sprite animation inside a full-size overlay added to a given ViewGroup or to an
 * Activity's content. The superclass loads the frames in the background. When it reports
 * completion, the filled AnimationDrawable is put into an ImageView held by a LoadingBackground
 * that starts hidden. start shows the overlay and posts the actual animation start, and stop hides
 * it and stops. The remaining methods adjust the overlay's size, margins, lock flag and alpha, or
 * detach it.
 */
package jp.co.pelberix.szchat.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.pelberix.szchat.view.LoadingBackground;

public class LoadingAnimation extends SpriteAnimation {
    private LoadingBackground mLoadingBackground;

    private ImageView mLoadingImageView;

    /**
     * By the finish callback the drawable already holds every frame, because the loader adds them
     * just before calling back; the start callback is left empty.
     */
    private OnSpriteAnimationListener mOnSpriteAnimationListener = new OnSpriteAnimationListener() {

        @Override
        public void onStartLoadSprite() {

        }

        @Override
        public void onFinishLoadSprite() {
            mLoadingImageView.setImageDrawable(mAnimationDrawable);
        }
    };

    /**
     *
     * ViewGroup はメインのViewなどレイアウト領域がMatchParentのものを指定します。
     * RelativeLayout の場合は領域がMatch の状態のものを渡してください
     */
    public LoadingAnimation(String spriteSheetPath, String spriteJsonPath, ViewGroup parent, boolean isLock, boolean isOneshot, final Context context) {
        super(spriteSheetPath, spriteJsonPath, isOneshot, context);
        // The listener is registered after the superclass has launched its loader, whose
        // onPreExecute has therefore already run and found no listener. The finish callback
        // arrives later through the main looper, so it reaches this listener when construction
        // happens on the main thread.
        init(context, isLock);
        addLoadingBackground(parent);
    }

    /**
     * Actvity 直下のViewGroup を渡します。
     *
     * フルスクリーン内でのAnimation の場合
     * メインのActivity Class - ex)BaseActivity を渡すと
     * レイアウト領域がMatchParent になります。
     */
    public LoadingAnimation(String spriteSheetPath, String spriteJsonPath, Activity activity, boolean isLock, boolean isOneshot, final Context context) {
        super(spriteSheetPath, spriteJsonPath, isOneshot, context);
        init(context, isLock);
        addLoadingBackground(activity);
    }

    /**
     * mContext was set by the superclass constructor to the same context. The image's width and
     * height are looked up by resource name in the app's package, and the cast truncates the float
     * dimension to whole pixels.
     */
    private void init(final Context context, boolean isLock) {
        setOnSpriteAnimationListener(mOnSpriteAnimationListener);
        mLoadingImageView = new ImageView(context);

        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();

        int loadingImageWidthResId = resources.getIdentifier("loading_image_width", "dimen", packageName);
        int loadingImageWidth = (int) resources.getDimension(loadingImageWidthResId);
        int loadingImageHeightResId = resources.getIdentifier("loading_image_height", "dimen", packageName);
        int loadingImageHeight = (int) resources.getDimension(loadingImageHeightResId);


        mLoadingImageView.setLayoutParams(new ViewGroup.LayoutParams(loadingImageWidth, loadingImageHeight));
        mLoadingBackground = new LoadingBackground(context, isLock);
        mLoadingBackground.addView(mLoadingImageView);
        // Starts hidden; only start makes it visible.
        mLoadingBackground.setVisibility(View.GONE);
        mLoadingBackground.setGravity(Gravity.END | Gravity.BOTTOM);
    }

    public void start() {
        mLoadingBackground.setVisibility(View.VISIBLE);
        // The start is posted so that it runs after the view has become visible and been laid out;
        // a stop in between, which hides the background, cancels it.
        mLoadingImageView.post(new Runnable() {

            @Override
            public void run() {
                if (mLoadingBackground.getVisibility() == View.VISIBLE) {
                    LoadingAnimation.super.start();
                }
            }
        });
    }

    public void stop() {
        mLoadingBackground.setVisibility(View.GONE);
        super.stop();
    }

    /**
     * Changes the overlay's existing layout params in place without requesting layout, so the new
     * size shows on the next layout pass. The params exist because both constructors attach the
     * overlay to a parent.
     */
    public void setWidth(int width) {
        mLoadingBackground.getLayoutParams().width = width;
    }

    public void setHeight(int height) {
        mLoadingBackground.getLayoutParams().height = height;
    }

    /**
     * 親ViewGroupにAdd するViewGroup のMargin を指定する
     */
    public void setMargins(int left, int top, int right, int bottom) {
        ((ViewGroup.MarginLayoutParams) mLoadingBackground.getLayoutParams()).setMargins(left, top, right, bottom);
    }

    public void setLock(boolean isLock) {
        mLoadingBackground.setLock(isLock);
    }

    public void setAlpha(int alpha) {
        mLoadingBackground.setAlpha(alpha);
    }

    /**
     * AlphaValue をデフォルトのものに戻す
     */
    public void setDefaultAlpha() {
        mLoadingBackground.setDefaultAlpha();
    }

    /**
     *
     * ViewGroup はメインのViewなどレイアウト領域がMatchParentのものを指定します。
     * RelativeLayout の場合は領域がMatch の状態のものを渡してください
     *
     * @param viewGroup
     */
    public void addLoadingBackground(ViewGroup viewGroup) {
        // The overlay fills the parent in both directions; gravity is a FrameLayout setting.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        // Detaching from whatever parent holds it lets the same instance be added to this
        // group, or another, without an already-has-parent error.
        removeLoadingBackground();
        viewGroup.addView(mLoadingBackground, layoutParams);
    }

    /**
     * ActivityViewに直接背景を貼り付ける
     *
     * フルスクリーン内でのAnimation の場合
     * メインのActivity Class - ex)BaseActivity を渡すと
     * レイアウト領域がMatchParent になります。
     *
     * 背景透明にしたい等の理由で
     * フルスクリーンのLayout ImageView上にAnimationを実行したい場合
     */
    public void addLoadingBackground(Activity activity) {
        // Works like the ViewGroup version, but addContentView places the overlay over the
        // activity's existing content instead of inside a chosen group; any old parent is detached
        // inline first.
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        ll.gravity = Gravity.TOP;
        ViewGroup parent = (ViewGroup) mLoadingBackground.getParent();
        if (parent != null) {
            parent.removeView(mLoadingBackground);
        }
        activity.addContentView(mLoadingBackground, ll);
    }

    /**
     *
     * Layout からBackGroundを除く
     */
    public void removeLoadingBackground() {
        // Does nothing when the overlay is not attached.
        ViewGroup parent = (ViewGroup) mLoadingBackground.getParent();
        if (parent != null) {
            parent.removeView(mLoadingBackground);
        }
    }

}
