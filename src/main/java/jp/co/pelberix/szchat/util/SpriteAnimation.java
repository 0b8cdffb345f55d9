/*
 * Plays a frame animation cut from one sprite-sheet image in the app's assets. The constructor
 * reads a JSON description from assets on the calling thread and turns each entry of its frames
 * array into an AnimationFrame holding a source rectangle and a duration. It hands them to an
 * AsyncTask that decodes each region of the sheet in the background. Back on the main thread, the
 * task adds the frames to the shared AnimationDrawable in array order and notifies the listener;
 * start, stop and isRunning act on that drawable.
 */
package jp.co.pelberix.szchat.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpriteAnimation {

    /**
     * Shared with subclasses, which display it; it holds no frames until the loader finishes.
     */
    protected AnimationDrawable mAnimationDrawable;

    protected Context mContext;

    private String mSpriteSheetPath;

    /**
     * Set only by subclasses; when it is null, both callbacks skip it.
     */
    private OnSpriteAnimationListener mOnSpriteAnimationListener;

    protected void setOnSpriteAnimationListener(OnSpriteAnimationListener onSpriteAnimationListener) {
        mOnSpriteAnimationListener = onSpriteAnimationListener;
    }

    /**
     * A failure to read or parse the JSON is printed and swallowed, leaving the drawable without
     * frames and the loader never started.
     */
    public SpriteAnimation(String spriteSheetPath, String spriteJsonPath, boolean isOneShot, final Context context) {
        mAnimationDrawable = new AnimationDrawable();
        mContext = context;
        mSpriteSheetPath = spriteSheetPath;

        // One-shot plays the frames once and stays on the last one; otherwise the animation loops.
        mAnimationDrawable.setOneShot(isOneShot);

        try {
            JSONObject spriteJson = readSpriteJsonFromAssets(spriteJsonPath);

            JSONArray framesJson = spriteJson.getJSONArray("frames");

            final int frameLength = framesJson.length();
            AnimationFrame[] frames = new AnimationFrame[frameLength];
            for (int i = 0; i < frameLength; i++) {
                JSONObject frame = framesJson.getJSONObject(i);
                frames[i] = new AnimationFrame(frame);
            }

            SpriteLoaderTask spriteLoader = new SpriteLoaderTask();
            spriteLoader.execute(frames);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole asset as UTF-8 and parses the text from the first { to the last }: for
     * x={"a":1}; those sit at indexes 2 and 8, so substring(2, 9) gives {"a":1}. A parse error is
     * printed and null returned, while read errors propagate to the caller. The stream is closed
     * either way.
     */
    private JSONObject readSpriteJsonFromAssets(String spriteJsonPath) throws IOException {
        AssetManager assetManager = mContext.getResources().getAssets();
        InputStream is = null;

        try {
            is = assetManager.open(spriteJsonPath);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String spriteJsonStr = new String(buffer, "UTF-8");

            // keep only the outermost JSON object
            return new JSONObject(spriteJsonStr.substring(spriteJsonStr.indexOf("{"), spriteJsonStr.lastIndexOf("}") + 1));

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return null;
    }

    /**
     * An inner class, so it uses the outer instance's sheet path, drawable and listener; its
     * Resources are fetched when the task object is created.
     */
    class SpriteLoaderTask extends AsyncTask<AnimationFrame, Void, AnimationFrame[]> {
        private Resources mResources = mContext.getResources();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mOnSpriteAnimationListener != null) {
                mOnSpriteAnimationListener.onStartLoadSprite();
            }
        }

        /**
         * Opens the sheet once and decodes only each frame's rectangle with default options,
         * storing a drawable on the frame. After an IO error, frames not yet decoded keep null
         * drawables, and the same array is still returned. The decoder is recycled and the stream
         * closed however the loop ends.
         */
        @Override
        protected AnimationFrame[] doInBackground(AnimationFrame... frames) {
            AssetManager assetManager = mResources.getAssets();
            InputStream is = null;
            BitmapRegionDecoder decoder = null;
            try {

                is = assetManager.open(mSpriteSheetPath);
                decoder = BitmapRegionDecoder.newInstance(is, true);

                BitmapFactory.Options options = new BitmapFactory.Options();

                for (AnimationFrame frame : frames) {
                    Bitmap bitmap  = decoder.decodeRegion(frame.getRect(), options);
                    frame.setDrawable(new BitmapDrawable(mResources, bitmap));
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (decoder != null) {
                    decoder.recycle();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return frames;
        }

        /**
         * Frames are appended in JSON order before the finish callback, so a listener can use the
         * drawable immediately.
         */
        @Override
        protected void onPostExecute(AnimationFrame[] frames) {

            for (AnimationFrame frame : frames) {
                mAnimationDrawable.addFrame(frame.getDrawable(), frame.getDuration());
            }
            super.onPostExecute(frames);

            if (mOnSpriteAnimationListener != null) {
                mOnSpriteAnimationListener.onFinishLoadSprite();
            }
        }
    }

    /**
     * One entry of the frames array: a source rectangle on the sheet and a display time given to
     * addFrame in milliseconds. If a key is missing, the error is printed and any field not yet
     * set keeps its default, null or zero.
     */
    class AnimationFrame {
        private Rect rect;
        private Drawable drawable;
        private int duration;

        public AnimationFrame(JSONObject frame) {
            try {
                JSONObject rect = frame.getJSONObject("rect");
                this.duration = frame.getInt("duration");
                // Rect takes left, top, right, bottom, so "w" and "h", the sizes, are added to "x"
                // and "y"; for x=10, w=50 the region spans 10 to 60.
                this.rect = new Rect(rect.getInt("x"), rect.getInt("y"), rect.getInt("x") + rect.getInt("w"), rect.getInt("y") + rect.getInt("h"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public Rect getRect() {
            return rect;
        }

        public int getDuration() {
            return duration;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    /**
     * Selecting frame 0 first makes every start play from the first frame instead of where an
     * earlier run stopped.
     */
    public void start() {
        mAnimationDrawable.selectDrawable(0);
        mAnimationDrawable.start();
    }

    public void stop() {
        mAnimationDrawable.stop();
    }

    public boolean isRunning() {
        return mAnimationDrawable.isRunning();
    }
}
