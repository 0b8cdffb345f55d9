/*
 * Static helpers for reading resources by name, formatting Unix-second timestamps, converting
 * between dp and pixels, measuring the display, status bars and screen-size class, scaling bitmaps
 * to the screen width, reflecting on styleable arrays and running work on the main thread. Most
 * methods take their Context from Config.getContext(), so Config must hold a context before they
 * are called. Density, scale and bar heights are computed lazily on first use and cached in static
 * fields for the life of the process, so later display changes are not picked up.
 */
package jp.co.pelberix.szchat.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
    /** 基準解像度(幅) */
    private static final int DEFAULT_SCREEN_WIDTH = 640;
    /**
     * Base height paired with DEFAULT_SCREEN_WIDTH; getScale divides the real height by it.
     */
    private static final int DEFAULT_SCREEN_HEIGHT = 960;

    /**
     * Cached result of getScale; any value of zero or below means it has not been computed yet.
     */
    private static float sScale = 0.0f;
    /**
     * Cached display density shared by getPixel and getDpi; zero means not read yet.
     */
    private static float sDensity = 0.0f;

    /**
     * Both bar heights start at -1 as "not measured" and are filled together by whichever getter
     * runs first.
     */
    private static int topStatusBarHeight = -1;
    private static int bottomStatusBarHeight = -1;

    /**
     * dimen リソースの値を取得する
     * @param name resource名
     * @return dimen の値
     */
    public static float getDimension(String name) {
        // An unknown name makes getIdentifier return 0, and getDimension(0) then throws
        // Resources.NotFoundException; the same holds for getInteger and getString below.
        Context context = Config.getContext();
        Resources res = context.getResources();
        int resId = res.getIdentifier(name,
                "dimen", context.getPackageName());
        return context.getResources().getDimension(resId);
    }

    /**
     * 整数型の定数を取得する
     * @param name resource名
     * @return resource type Integer
     */
    public static int getInteger(String name) {
        Context context = Config.getContext();

        Resources res = context.getResources();
        int resId = res.getIdentifier(name,
                "integer", context.getPackageName());
        return context.getResources().getInteger(resId);
    }

    /**
     * string リソースより対応する文字列を取得
     * @param name resource名(IDで指定)
     * @return ロケールに対応する文字列を返す
     */
    public static String getString(String name) {
        Context context = Config.getContext();
        Resources res = context.getResources();
        int resId = res.getIdentifier(name,
                                        "string",
                                       context.getPackageName());

        return context.getResources().getString(resId);
    }

    /**
     * 時間を指定フォーマットの文字列に変換する.
     * 空白は改行に置き換える
     * @param dateInt(UNIX TimeStamp)
     */
    public static String getDisplayFormatDateStr(long dateInt, String format) {

        // The input is in seconds, so it is multiplied by 1000 to get the milliseconds Date
        // expects.
        Date date = new Date(dateInt * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        String displayDateStr = dateFormat.format(date);
        // Each space becomes a line break, so a format with a space between its date and time
        // parts shows them on two lines.
        displayDateStr = displayDateStr.replace(" ", "\n");

        return displayDateStr;
    }

    /**
     * DPからpixelへ変換
     */
    public static final int getPixel(double dp) {
        if (sDensity == 0.0f) {
            sDensity =
                Config.getContext().getResources().getDisplayMetrics().density;
        }
        // The cast truncates instead of rounding: 3 dp at density 1.5 gives 4.5 and returns 4,
        // while 10 dp at density 2.0 gives 20.
        return (int) ((float) dp * sDensity * 1.f);
    }

    /**
     * pixelからDPへ変換
     */
    public static final int getDpi(int pixel) {
        int iDpi = 0;

        if (sDensity == 0.0f) {
            sDensity =
                Config.getContext().getResources().getDisplayMetrics().density;
        }
        // Rounded to the nearest whole dp, so 5 px at density 1.5 gives 3.33 and returns 3.
        iDpi =  Math.round(pixel / sDensity);

        return iDpi;
    }

    /**
     * ステータスバーの高さを取得
     * @return ステータスバーの高さ（ピクセル）
     */
    public static final int getTopStatusBarHeight(Activity activity) {
        if (topStatusBarHeight < 0) {
            Rect rectgle= new Rect();
            // The window comes from Config.getBaseActivity(), not from the activity argument.
            Window window = Config.getBaseActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

            // The top of the visible frame is the height taken by the top bar; the bottom bar is
            // the display height minus the frame's bottom edge.
            topStatusBarHeight = rectgle.top;
            bottomStatusBarHeight = getDisplayHeight() - rectgle.bottom;
        }

        return topStatusBarHeight;
    }

    /**
     * 画面下部のバーの高さを取得
     * @return 画面下部のバーの高さ（ピクセル）
     */
    public static final int getBottomStatusBarHeight(Activity activity) {
        if (bottomStatusBarHeight < 0) {
            Rect rectgle= new Rect();
            Window window = Config.getBaseActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

            topStatusBarHeight = rectgle.top;
            bottomStatusBarHeight = getDisplayHeight() - rectgle.bottom;
        }

        return bottomStatusBarHeight;
    }

    /**
     * 指定した BitmapDrawble からスケーリングした BitmapDrawable を生成する.
     * @param context  コンテキスト
     * @param drawable スケーリングする BitmapDrawable
     * @return スケーリングした BitmapDrawable を返す
     */
    public static final Drawable scaleDrawable(Context context,
                                                    BitmapDrawable drawable) {
        if (drawable == null)
            return null;

        Bitmap bmp = drawable.getBitmap();
        Bitmap scaledBmp = scaleBitmap(context, bmp);
        return new BitmapDrawable(context.getResources(), scaledBmp);
    }

    /**
     * 指定した Bitmap からスケーリングした Bitmap を生成して返す.
     * @param context コンテキスト
     * @param bmp     スケーリングする Bitmap
     * @return スケーリングした Bitmap を返す
     */
    public static final Bitmap scaleBitmap(Context context, Bitmap bmp) {
        if (bmp == null)
            return null;

        float orgWidth = bmp.getWidth();
        float orgHeight = bmp.getHeight();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The scale is based on width only, so the bitmap fills the screen width, which is
        // already in pixels. For example, a 320 px bitmap on a 720 px screen becomes 720 px wide.
        float scale = (float) metrics.widthPixels / orgWidth;
        float scaleWidth = scale * orgWidth;
        float scaleHeight = scale * orgHeight;
        // Rounding up with ceil keeps the output at least the computed size; a 320 x 480 bitmap on
        // a 720 px wide screen has scale 2.25 and becomes 720 x 1080.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp,
                                            (int) Math.ceil(scaleWidth),
                                            (int) Math.ceil(scaleHeight),
                                            true);
        return scaledBmp;
    }

    /**
     * Returns the larger of the width and height ratios to the 640 x 960 base, each rounded up to
     * one decimal place. For a 720 x 1280 display, 1.125 rounds up to 1.2 and 1.333 rounds up to
     * 1.4, so the result is 1.4. A display smaller than the base on both axes gives a value below
     * 1.
     */
    public static final float getScale() {
        if (sScale <= 0.0f) {
            float widthScale = new BigDecimal(
                                getDisplayWidth() / (float) DEFAULT_SCREEN_WIDTH)
                                .setScale(1, BigDecimal.ROUND_UP)
                                .floatValue();
            float heightScale = new BigDecimal(
                                getDisplayHeight() / (float) DEFAULT_SCREEN_HEIGHT)
                                .setScale(1, BigDecimal.ROUND_UP)
                                .floatValue();
            sScale = (widthScale > heightScale)
                                ? widthScale : heightScale;
        }
        return sScale;
    }

    /**
     * スケールダウン機種か否か.
     * @return スケールダウンモードならtrueを返す.
     */
    public static final boolean isSmallScale() {
        // True only when both axis ratios rounded up stay under 1.0, that is, the display is
        // smaller than the base size in both directions.
        return (getScale() < 1.0f)
                ? true : false;
    }

    /**
     * ディスプレイの横幅を取得
     * @return ディスプレイの横幅
     */
    public static final int getDisplayWidth() {
        WindowManager wm =
            (WindowManager) Config.getContext().getSystemService(Context.WINDOW_SERVICE);
        int version =
            Build.VERSION.SDK_INT;
        Display disp = wm.getDefaultDisplay();

        // Below HONEYCOMB_MR2, Display.getSize is not available, so the older getWidth is used;
        // getDisplayHeight uses the same split.
        if (version < Build.VERSION_CODES.HONEYCOMB_MR2) {
            return disp.getWidth();
        } else {
            Point size = new Point();
            disp.getSize(size);
            return size.x;
        }
    }

    /**
     * ディスプレイの縦幅を取得
     * @return ディスプレイの縦幅
     */
    public static final int getDisplayHeight() {
        WindowManager wm =
            (WindowManager) Config.getContext().getSystemService(Context.WINDOW_SERVICE);
        int version =
            Build.VERSION.SDK_INT;
        Display disp = wm.getDefaultDisplay();

        if (version < Build.VERSION_CODES.HONEYCOMB_MR2) {
            return disp.getHeight();
        } else {
            Point size = new Point();
            disp.getSize(size);
            return size.y;
        }
    }

    /**
     * Compares only the size bits of screenLayout; the four isScreen* methods test the same field
     * against different size constants.
     */
    public static final boolean isScreenSmall() {
        return ((Config.getContext().getResources().getConfiguration()
                    .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_SMALL);
    }

    public static final boolean isScreenNormal() {
        Context context = Config.getContext();

        // This is the only size check that logs and returns false when Config has no context.
        if (context == null) {
            Debug.logError("context not set.");
            return false;
        }
        return ((context.getResources().getConfiguration()
                    .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_NORMAL);
    }

    public static final boolean isScreenLarge() {
        return ((Config.getContext().getResources().getConfiguration()
                    .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static final boolean isScreenXLarge() {
        return ((Config.getContext().getResources().getConfiguration()
                    .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /**
     * 宣言したStyleableのリソースをIntArrayとして取得する.
     * @param context コンテキスト
     * @param name    宣言したStyleableの名前
     * @return 宣言したstyleableのリソースをInt arrayとして返す.
     */
    public static final int[] getResourceDeclareStyleableIntArray(
                                                            Context context,
                                                            String name) {
        // Looks up the public static field with the given name on the app's generated R$styleable
        // class. It returns null when no field matches or when any Throwable is raised, for
        // example when the class cannot be loaded.
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = clazz.getFields();

            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
            Debug.logError(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Run action on MainUI Thread.
     * @param action
     */
    public static void runOnUiThread(Runnable action) {

        // Off the main thread the action is posted and runs later; on the main thread it runs at
        // once, before this method returns.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler handler =
                    new Handler(Looper.getMainLooper());
            handler.post(action);
        } else {
            action.run();
        }
        return;
    }
}
