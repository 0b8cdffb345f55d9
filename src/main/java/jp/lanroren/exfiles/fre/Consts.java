/*
 * Constants shared by the extension: the log tag, file-type numbers, and the code, message and
 * level strings that go back to ActionScript. A report pairs a CODE_ value naming the operation
 * with a LEVEL_ value saying whether it completed, failed or is in progress, plus an optional MSG_
 * detail. Each string equals its constant's name, so both sides compare by text.
 */
package jp.lanroren.exfiles.fre;

public final class Consts {

    /**
     * Every Debug log line uses this Android log tag, while the per-class TAG values go into the
     * message text.
     */
    public static final String  TAG                 = "APKExpansionFiles";

    private Consts() {}

    //--------------------------------------------------------------------------
    //
    // Flex protected variables
    //
    //--------------------------------------------------------------------------
	public static final int FILE_TYPE_NON = 0;
	public static final int FILE_TYPE_OBB = 1;
	public static final int FILE_TYPE_ZIP = 2;
	public static final int FILE_TYPE_MAX = 3;
	
    // コード
	/** 初期化に関するエラー */
	public static final String	CODE_INITIALIZE		= "CODE_INITIALIZE";
	/** マニフェスト関連のエラー */
	public static final String	CODE_MANIFEST		= "CODE_MANIFEST";
	/** ダウンロード時のエラー */
    public static final String	CODE_DOWNLOAD		= "CODE_DOWNLOAD";
	/** コピー時のエラー */
	public static final String	CODE_COPY			= "CODE_COPY";
	
	// メッセージ
	/** ネイティブ側の未初期化を通知 */
	public static final String	MSG_NOT_INITIALIZE	= "MSG_NOT_INITIALIZE";
	/** ライセンス検証済み */
    public static final String	MSG_LICENSED      	= "MSG_LICENSED";
	/** ストレージ容量不足 */
    public static final String	MSG_STORAGE_FULL    = "MSG_STORAGE_FULL";
	/** IOエラー */
	public static final String	MSG_IO_ERROR		= "MSG_IO_ERROR";
	/** コピーファイルがない */
	public static final String	MSG_NOT_FOUND		= "MSG_NOT_FOUND";
	/** ファイルタイプが不正 */
	public static final String  MSG_FILE_TYPE		= "MSG_FILE_TYPE";
	/** パスワードに関してのメッセージ */
	public static final String	MSG_PASSWORD		= "MSG_PASSWORD";
	/** 他のタスクが実行中 */
    public static final String	MSG_TASK_RUNNING    = "MSG_TASK_RUNNING";

	// レベル
	/** エラー */
	public static final String	LEVEL_ERROR			= "LEVEL_ERROR";
	/** 完了 */
	public static final String	LEVEL_COMPLETE		= "LEVEL_COMPLETE";
	/** 進行中 */
	public static final String	LEVEL_PROGRESS		= "LEVEL_PROGRESS";
	
	
    //--------------------------------------------------------------------------
    //
    // Native protected variables
    //
    //--------------------------------------------------------------------------
    /**
     * アプリ毎に異なる、Obfuscationの難読化ソルト。
     */
    public static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
}
