// Stand-in for the store's in-app billing library (billing.googleapi, not that library): a plain
// encoding in place of the library's own.
package billing.googleapi;

import android.util.Base64;

import java.nio.charset.Charset;

public final class Encrypter {

	private Encrypter() {
	}

	/**
	 * The text's UTF-8 bytes, each XOR-ed with the key's UTF-8 bytes in turn, in Base64 on one
	 * line. A non-empty text with an empty key throws ArithmeticException.
	 */
	public static String getEncodedKey(String text, String key) {
		final Charset utf8 = Charset.forName("UTF-8");
		final byte[] bytes = text.getBytes(utf8);
		final byte[] keyBytes = key.getBytes(utf8);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= keyBytes[i % keyBytes.length];
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
