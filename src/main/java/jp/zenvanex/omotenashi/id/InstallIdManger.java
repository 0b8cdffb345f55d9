package jp.zenvanex.omotenashi.id;

/**
 * インストールID(サーバが割り振るID)とコンバージョン送信済みステータスの読み出し・書き込み
 */
public interface InstallIdManger {

    /**
     * IDの読み出し
     *
     * @return 保存されたID、無い場合は null
     */
    public String read();

    /**
     * IDの書き込み
     *
     * @param id インストールID
     */
    public void write(String id);

    /**
     * コンバージョン送信済みステータスの書き込み
     */
    public void writeStatus();

    /**
     * コンバージョン送信済みステータスの読み出し
     *
     * @return 送信済みなら true
     */
    public boolean getStatus();
}
