package jp.co.pelberix.szchat;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * アイコン画像のメモリキャッシュ. Sizes are counted in kilobytes.
 */
public class LoaderImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LoaderImageCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * An eighth of the memory the VM may use, in kilobytes.
	 */
	public static int getDefaultLruCacheSize() {
		// A 256 MB heap limit gives 268435456 / 1024 / 8 = 32768 KB.
		return (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// A 64×64 ARGB_8888 bitmap counts 16384 / 1024 = 16, and one under 1024 bytes counts 0.
		return value.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
