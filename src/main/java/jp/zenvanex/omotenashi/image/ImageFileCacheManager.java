/*
 * Keeps downloaded images as files in an app-private directory, naming each file by the MD5 hash
 * of its key, such as a URL, so any string maps to a flat file name. save streams bytes into the
 * file and readAsBitmap decodes them. exsists and getFileFullPath build the same hashed path. gc
 * and doGC remove files last modified more than three minutes ago, while flush removes the whole
 * directory. One process-wide instance is shared through getInstance, and most methods synchronize
 * on it.
 */
package jp.zenvanex.omotenashi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import jp.zenvanex.omotenashi.util.Hash;
import jp.zenvanex.omotenashi.util.OmoteLog;

public class ImageFileCacheManager implements ImageCacheManager {

    private static final String CACHE_DIR = "omotenashi_cache";

    /**
     * 有効期限 (msec)
     */
    private final int EXPIRATION_TIME_MILLIS = 1000 * 60 * 3 ; // 3分

    /**
     * ガベージコレクションの起動する確率(%)
     */
    private final float GC_PROBABILITY = 100f;


    private static ImageFileCacheManager instance = null;
    private final Context context;

    /**
     * コンストラクタ
     *
     * シングルトンパターン
     *
     * @param context コンテキスト
     */
    private ImageFileCacheManager(Context context){
        this.context = context;
    }

    /**
     * インスタンス取得
     *
     * シングルトンパターン
     *
     * @param context コンテキスト
     */
    static public synchronized ImageFileCacheManager getInstance(Context context){
        if(instance == null){
            // Only the first context passed is kept; contexts given to later calls are ignored.
            instance = new ImageFileCacheManager(context);
        }
        return  instance;
    }

    /*
     * (非 Javadoc)
     * @see jp.zenvanex.omotenashi.image.ImageCacheManager#save(java.lang.String, java.io.InputStream)
     */
    public synchronized boolean save(String fileName, InputStream is) {
        //ファイル名はハッシュ化
        String hashedFileName = Hash.string2MD5(fileName);
        FileOutputStream os = null;

        try {

            // The directory is created only here, and flush deletes it, so each save must re-check
            // it before opening the output stream.
            prepareCacheDir();

            byte[] buff = new byte[1024];
            // Uses the same path formula as exsists, readAsBitmap and getFileFullPath; changing
            // the hash or separator in only one place breaks lookups.
            String path = getCacheDirPath() + "/" + hashedFileName;
            OmoteLog.e("omote_sdk","保管場所 = " + path);
            // Overwrites any existing file for the same key, which also resets its modification
            // time and restarts the expiry window.
            os = new FileOutputStream(path);
            while(true){
                // Returns -1 at end of stream; otherwise only the bytes actually read are written.
                // The caller's InputStream is left open for the caller to close.
                int size = is.read(buff);
                if(size == -1){
                    break;
                }else{
                    os.write(buff,0,size);
                }
            }

            os.flush();
            os.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 未実装
     */
    public InputStream read(String fileName) {
        return null;
    }

    /**
     * 画像ファイルをBitmapとして読み出します。
     */
    public Bitmap readAsBitmap(String fileName) {

        String hashedFileName = Hash.string2MD5(fileName);
        FileInputStream fis = null;

        try {
            String path = getCacheDirPath() + "/" + hashedFileName;
            fis = new FileInputStream(new File(path));
            // decodeStream returns null for bytes it cannot decode, so null here means either a
            // missing file or undecodable data; this method is not synchronized with save.
            return BitmapFactory.decodeStream(fis);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 画像ファイルが存在するかの確認を行います。
     *
     * @param fileName ファイル名(URL)
     * @return 存在true / 非存在 false
     */
    public synchronized boolean exsists(String fileName){
        String hashedFileName = Hash.string2MD5(fileName);
        String path = getCacheDirPath() + "/" + hashedFileName;
        // Checks existence only, not age, so an expired file still counts until gc removes it.
        return new File(path).exists();
    }

    /**
     * ImageFileCacheManagerの管理する画像ファイルをすべて削除します
     */
    @Override
    public synchronized void flush(){
        Runtime runtime = Runtime.getRuntime();

        String cachePath = getCacheDirPath();
        // Removes the directory itself too; the next save recreates it through prepareCacheDir.
        // waitFor blocks until the process exits, and its exit code is not checked.
        String cmd = "rm -R " + cachePath;
        try {
            OmoteLog.w("omote_sdk", "広告用画像キャッシュを全削除します。");
            runtime.exec(cmd).waitFor();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     *　
     * 期限切れの画像キャッシュをGCします。
     */
    @Override
    public synchronized void gc(){
        //ガベージコレクションの処理を行う閾値
        int r = new Random().nextInt(100);
        // nextInt(100) yields 0 to 99, so with the probability at 100 every call runs doGC; a
        // value of 30 would run it for r from 0 to 29, about 30% of calls.
        if( r < GC_PROBABILITY){
            OmoteLog.d("omote_sdk", "画像キャッシュをGCします");
            doGC();
        }

    }

    /**
     * 画像ファイルの保存場所を取得する
     *
     * @param context
     * @param url 画像URL(ここからキャッシュファイルのファイル名を求める)
     * @return 画像ファイルのフルパス(/data/data/packagename/hogehoge)
     */
    public static String getFileFullPath(Context context, String url){
        // Goes through the singleton, so the path is under the files directory of the first
        // context registered.
        ImageFileCacheManager inst = ImageFileCacheManager.getInstance(context);
        //ファイル名はハッシュ化
        String hashedFileName = Hash.string2MD5(url);
        return inst.getCacheDirPath() + "/" + hashedFileName;
    }

    /**
     * cacheディレクトリを走査して、期限切れのキャッシュを削除する・
     */
    private void doGC(){

        long now = System.currentTimeMillis() ;
        File dir = new File(getCacheDirPath());
        File[] filelist = dir.listFiles();
        // listFiles returns null when the directory does not exist, such as before the first save
        // or after flush, and then nothing is done.
        if(!(filelist == null)){
            for(File f : filelist){
                if( isExpired(now,f)) {
                    OmoteLog.i("omote_sdk", "期限切れキャッシュ:" + f.getName() + "を削除します。");
                    f.delete();
                }
            }
            long end = System.currentTimeMillis() ;
            OmoteLog.i("omote_sdk", "キャッシュGC ブロック時間：" + (end - now) + "ms");
        }

    }

    /**
     * ファイルの最終更新日が期限切れであるかの判定
     *
     * @param now 現在時刻
     * @param file 調査対象ファイル
     * @return 期限切れの場合：true、期限内の場合 false
     */
    private boolean isExpired(long now, File file){

        // lastModified returns 0 for a file that has vanished, which gives a very large age and so
        // counts as expired.
        long created = file.lastModified();

        // The limit is 1000*60*3 = 180000 ms; a file modified 200000 ms ago is expired, while one
        // modified 120000 ms ago is kept.
        if(now - created > EXPIRATION_TIME_MILLIS ){
            return true;
        }else{
            return false;
        }
    }


    /**
     * キャッシュ用ディレクトリが存在するかを確認して、存在しなかったら作成する。
     */
    private void prepareCacheDir(){

        String fullpath = getCacheDirPath();
        File dir = new File(fullpath);

        if( ! dir.exists() ){
            OmoteLog.i("omote_sdk", "キャッシュディレクトリが存在しないので作成します");
            // Creates only the last directory level, under the app files directory; if this fails,
            // the FileOutputStream in save throws FileNotFoundException, which save catches.
            dir.mkdir();
        }
    }

    /**
     * ImageFileCacheManagerが画像ファイルを保管するディレクトリの絶対パスを返す
     *
     * @return 保管ディレクトリの絶対パス(/data/data/パッケージ/hogehoge...
     */
    private String getCacheDirPath(){
        // Lives under getFilesDir rather than the cache directory, so the platform does not trim
        // it on low storage; only gc and flush remove these files.
        return context.getFilesDir().getAbsolutePath() + "/" + CACHE_DIR;
    }

}
