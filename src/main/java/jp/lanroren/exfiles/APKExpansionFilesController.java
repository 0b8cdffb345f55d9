/*
 * Keeps descriptions of the main and patch expansion files and drives a DownloadManager built
 * around them. The constructor hands the _files array itself to DownloadManager, and initialize()
 * later fills its slots in place instead of replacing the array. download() and copy() start work
 * only once at least one slot is set; otherwise they send a MSG_NOT_INITIALIZE error. The path
 * getters build locations from the downloader library's Helpers.
 */
package jp.lanroren.exfiles;

import com.google.android.vending.expansion.downloader.Helpers;

import jp.lanroren.exfiles.fre.AbstractContext;
import jp.lanroren.exfiles.fre.AbstractController;
import jp.lanroren.exfiles.fre.Consts;
import jp.lanroren.exfiles.fre.Debug;
import jp.lanroren.exfiles.manager.DownloadManager;
import jp.lanroren.exfiles.manager.ResultCode;
import jp.lanroren.exfiles.manager.XAPKFile;

public class APKExpansionFilesController extends AbstractController {

	public static final String		TAG			= APKExpansionFilesController.class.getSimpleName();

	/**
	 * Slot indices into _files; MAX is the array length.
	 */
	private static final int  		MAIN		= 0;
	private static final int  		PATCH		= 1;
	private static final int  		MAX			= 2;

	//--------------------------------------------------------------------------
	//
	// Private Variables
	//
	//--------------------------------------------------------------------------
	private final DownloadManager	_downloadManager;
	private final XAPKFile[]		_files		= new XAPKFile[MAX];

	//--------------------------------------------------------------------------
	//
	// Constructor
	//
	//--------------------------------------------------------------------------
	public APKExpansionFilesController(AbstractContext context) {
		// The superclass constructor runs first, setting debug mode and handing the context to
		// Message, before the manager is created with the context's activity.
		super(context);

		// ダウンロードマネージャーのインスタンスを保持
		_downloadManager = new DownloadManager(context.getActivity(), _files);
	}

	//--------------------------------------------------------------------------
	//
	// Functions
	//
	//--------------------------------------------------------------------------
	public void initialize(String publicKey, int mainVersion, long mainSize, int patchVersion, long patchSize) {
		Debug.log(TAG, "initialize");

		// 公開鍵を保持
		Config.setPublicKey(publicKey);

		// メイン拡張ファイルの情報を設定
		if (0 < mainSize) {
			_files[MAIN] = new XAPKFile(true, mainVersion, mainSize);
		} else {
			_files[MAIN] = null;
		}

		// パッチ拡張ファイルの情報を設定
		if (0 < patchSize) {
			_files[PATCH] = new XAPKFile(false, patchVersion, patchSize);
		} else {
			_files[PATCH] = null;
		}

		// 完了を通知
		ResultCode.createMessage(Consts.CODE_INITIALIZE, Consts.LEVEL_COMPLETE);
	}

	public void download() {
		Debug.log(TAG, "download");

		if (this.isInitialized()) {
			// ダウンロード開始
			_downloadManager.startDownload();
		} else {
			// 初期化前はエラーを通知
			ResultCode.createMessage(Consts.CODE_DOWNLOAD, Consts.LEVEL_ERROR, Consts.MSG_NOT_INITIALIZE);
		}
	}

	/**
	 * コピーを開始
	 * 
	 * @param type コピー種
	 * @param dstPath コピー先のパス
	 * @param password パスワード
	 */
	public void copy(int type, String dstPath, String password) {
		Debug.log(TAG, "copy");

		if (this.isInitialized()) {
			// コピー開始
			_downloadManager.startCopy(type, dstPath, password);
		} else {
			// 初期化前はエラーを通知
			ResultCode.createMessage(Consts.CODE_COPY, Consts.LEVEL_ERROR, Consts.MSG_NOT_INITIALIZE);
		}
	}

	/**
	 * アクティビティーのonStartイベント
	 */
	public void onStart() {
		Debug.log(TAG, "onStart");
		_downloadManager.onStartHandler();
	}

	/**
	 * アクティビティーのonStopイベント
	 */
	public void onStop() {
		Debug.log(TAG, "onStop");
		_downloadManager.onStopHandler();
	}

	public String getMainFilePath() {
		Debug.log(TAG, "getMainFilePath");

		return getXAPKFilePath(getMainFile());
	}

	public String getPatchFilePath() {
		Debug.log(TAG, "getPatchFilePath");

		return getXAPKFilePath(getPatchFile());
	}

	//--------------------------------------------------------------------------
	//
	// Protected / Private Functions
	//
	//--------------------------------------------------------------------------
	protected XAPKFile getMainFile() {
		return _files[MAIN];
	}

	protected XAPKFile getPatchFile() {
		return _files[PATCH];
	}

	protected boolean isInitialized() {
		// Stops at the first non-null slot: {null, patch} gives true, and {null, null} gives
		// false.
		boolean result = false;
		// MAX個の拡張ファイル情報が一つでもnullじゃなければ初期化済みとする
		for (final XAPKFile f : _files) {
			if (f != null) {
				result = true;
				break;
			}
		}
		return result;
	}

	private String getXAPKFilePath(XAPKFile file) {
		// Joins the downloader's save directory with the standard expansion file name built from
		// the main/patch flag and the version, of the form main.3.<package>.obb for main version
		// 3. A null file gives "" rather than null.
		return (file != null) ? Helpers.getSaveFilePath(this.getContext().getActivity()) + "/" + Helpers.getExpansionAPKFileName(this.getContext().getActivity(), file.isMain, file.version) : "";
	}
}
