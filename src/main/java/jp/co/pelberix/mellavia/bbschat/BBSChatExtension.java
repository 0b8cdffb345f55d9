/*
 * Creates a BBSChatContext on each createContext call and keeps only the latest one; dispose
 * disposes it and clears the reference, and initialize does nothing.
 */
package jp.co.pelberix.mellavia.bbschat;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class BBSChatExtension implements FREExtension {
    private BBSChatContext mContext = null;

    @Override
    public FREContext createContext(String args) {
        mContext = new BBSChatContext();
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
