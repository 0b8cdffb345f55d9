/*
 * Entry point that creates a CheckRootContext and keeps the latest one so that dispose can release
 * it; each createContext call replaces the stored reference.
 */
package checkroot;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CheckRootExtension implements FREExtension {

    private CheckRootContext mContext = null;

    @Override
    public FREContext createContext(String extId) {
        // コンテキスト生成
        mContext = new CheckRootContext();
        return mContext;
    }

    @Override
    public void dispose() {
        if (mContext != null) {
            mContext.dispose();
            mContext = null;
        }
    }

    @Override
    public void initialize() {
    }

}
