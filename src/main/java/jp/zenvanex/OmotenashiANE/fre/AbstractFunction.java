/*
 * Wraps an FREFunction with a minimum argument count. The runtime-facing call checks that params
 * is non-null and has at least length entries. If the check fails it logs an error and returns
 * null; otherwise it hands the array to the subclass's call.
 */
package jp.zenvanex.OmotenashiANE.fre;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public abstract class AbstractFunction implements FREFunction{
        private final String _tag;
        private final int _length;

        public AbstractFunction(String tag, int length) {
                _tag = tag;
                _length = length;
        }
        public FREObject call(FREContext context, FREObject[] params) {
                return checkParams(params) ? call(params) : null;
        }
        private boolean checkParams(FREObject[] params){
                boolean isValid = false;
                // A longer array passes too; e.g. tag "x" with length 1 accepts two params, while
                // an empty array fails and logs "x param length error 0".
                if (params != null && params.length >= length()){
                        isValid = true;
                }
                if(!isValid){
                Log.e(Consts.TAG, tag() + " param length error " + (params == null ? "null" : String.valueOf(params.length)));
                }
                return isValid;
        }
        public String tag() {
                return _tag;
        }
        public int length() {
                return _length;
        }
        protected abstract FREObject call(FREObject[] params);
}
