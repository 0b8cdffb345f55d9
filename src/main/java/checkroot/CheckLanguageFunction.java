/*
 * Native function that returns the device's default locale, in the form Locale.toString produces,
 * to the calling runtime as a string object.
 */
package checkroot;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.Locale;

/**
 * 端末の言語設定を取得する
 */
public class CheckLanguageFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject result = null;

        try {
            // If the object cannot be created on this thread, the stack trace is printed and null
            // is returned.
            result = FREObject.newObject(getLanguage());
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return result;
    }

    private String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

}
