/*
 * Static helper that joins any number of values with StringBuilder.append, used for log and
 * message text. For example, buildString("a", 1, null) gives "a1null", and no arguments give an
 * empty string.
 */
package jp.lanroren.inappbilling.utils;

/**
 * 共通処理
 */
public final class BillingUtil {

    /**
     * コンストラクタ
     */
    private BillingUtil() {
    }

    /**
     * 引数を順に連結した文字列を返す（nullは"null"）
     *
     * @param values 連結する値
     * @return 連結した文字列
     */
    public static String buildString(Object... values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            builder.append(value);
        }
        return builder.toString();
    }
}
