/*
 * Measures storage and fetches the Wi-Fi MAC address for the function classes. Sizes come from
 * StatFs as a block count times the block size, in bytes, for external storage or the app's files
 * directory, and are 0 when StatFs rejects the path. The MAC lookup may switch Wi-Fi on and poll
 * for an address, then returns it AES-encrypted and Base64-encoded, or an empty string.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceInfoUtils {

	/** How many times getMacAddress2 asks Wi-Fi for the address, a second apart. */
	private static final int MAC_ADDRESS_RETRY = 10;

	/**
	 * 外部ストレージの総容量を取得します。
	 */
	public static long getExternalTotalSpace() {
		return getTotalBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * 指定したパスの総容量を取得します。
	 */
	private static long getTotalBytes(String pPath) {
		long _total = 0;

		try {
			final StatFs _stats = new StatFs(pPath);
			final long _blockCount = _stats.getBlockCount();
			final long _blockSize = _stats.getBlockSize();
			// Both factors are long, so the product is not limited to int range: 1,000,000 blocks
			// of 4096 bytes give 4,096,000,000.
			_total = _blockCount * _blockSize;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return _total;
	}

	public static final String getMacAddress2(Context pContext) {
		final WifiManager _service = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo _info = _service.getConnectionInfo();
		String _address = _info.getMacAddress();
		if (_address == null || _address.equals("")) {
			// マックアドレスが取得できない場合
			final boolean _state = _service.isWifiEnabled();
			if (_state == false) {
				// Wi-Fi有効化
				_service.setWifiEnabled(true);
			}

			boolean _isLoop = true;
			int _retry = MAC_ADDRESS_RETRY;
			// Polls once per second, at most MAC_ADDRESS_RETRY times, until Wi-Fi reports an
			// address. Wi-Fi is switched off again only if it was off before.
			while (_isLoop) {
				// 無線接続でマックアドレス取得
				_info = _service.getConnectionInfo();
				_address = _info.getMacAddress();
				// With the pre-decrement, 10 allows at most 9 sleeps: the last failed read drops
				// _retry to 0 and takes the else branch, which restores Wi-Fi and ends the loop.
				if ((_address == null || _address.equals("")) && --_retry > 0) {
					// 取得できなかったらスリープ
					try {
						// スリープ
						Thread.sleep(1000);
					} catch (InterruptedException pException) {
						// 例外
						Log.e("DeviceInfo", "getMacAddress: " + pException.toString());
						// An interrupt returns here at once, skipping the Wi-Fi restore in the
						// else branch.
						return "";
					}
				} else {
					// Wi-Fiを元の状態に戻す
					if (_state == false) {
						// Wi-Fi無効化
						_service.setWifiEnabled(false);
					}
					// ループ終了
					_isLoop = false;
				}
			}
			if (_address == null || _address.equals("")) {
				// Wi-Fi never reported an address: an empty string, as on an interrupt.
				return "";
			}
		}

		return encryptAes(_address, "REPLACE_WITH_32_BYTE_AES_KEY____");
	}

	/**
	 * The key string's bytes in the default charset become the raw AES key, so their count must be
	 * a valid AES key length; any failure in the cipher steps is swallowed, leaving the empty
	 * string.
	 */
	private static final String encryptAes(String pSrc, String pKey) {
		final byte[] _raw = pKey.getBytes();
		final SecretKeySpec _secret = new SecretKeySpec(_raw, "AES");
		String _ret = "";

		try {
			final Cipher _cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			_cipher.init(Cipher.ENCRYPT_MODE, _secret);
			final byte[] _encrypted = _cipher.doFinal(pSrc.getBytes());
			// Base64.DEFAULT wraps long output and ends it with a newline.
			_ret = Base64.encodeToString(_encrypted, Base64.DEFAULT);
		} catch (Exception e) {
		}

		return _ret;
	}

	/**
	 * 外部ストレージの空き容量を取得します。
	 */
	public static long getExternalFreeSpace() {
		return getFreeBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * 内部ストレージの総容量を取得します。
	 */
	public static long getInternalTotalSpace(Context pContext) {
		return getTotalBytes(pContext.getFilesDir().getAbsolutePath());
	}

	/**
	 * 指定したパスの空き容量を取得します。
	 */
	private static long getFreeBytes(String pPath) {
		long _free = 0;

		try {
			final StatFs _stats = new StatFs(pPath);
			final long _availableBlockCount = _stats.getAvailableBlocks();
			final long _blockSize = _stats.getBlockSize();
			// Available blocks are those usable by apps, which can be fewer than all free blocks.
			_free = _availableBlockCount * _blockSize;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return _free;
	}

	/**
	 * 内部ストレージの空き容量を取得します。
	 */
	public static long getInternalFreeSpace(Context pContext) {
		return getFreeBytes(pContext.getFilesDir().getAbsolutePath());
	}
}
