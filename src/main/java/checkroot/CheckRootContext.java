/*
 * Registers the native functions the runtime can call by name: two root checks, a locale lookup,
 * and a getter and setter for the shared debug flag in Debug. Each root check takes one boolean
 * argument. When it is true, the work runs on a new thread, the call itself returns null, and the
 * answer arrives later as a status event whose code is Consts.RESULT_TAG. When it is false, the
 * answer is returned directly. A call with no argument, or with one that cannot be read as a
 * boolean, returns null.
 */
package checkroot;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.Map;

public class CheckRootContext extends FREContext {

    public static final String TAG = CheckRootContext.class.getName();

    /**
     * The context holds no resources of its own, so disposal has nothing to release.
     */
    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        // A new map is built on each call; its keys are the names the caller uses to invoke each
        // function.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("isRooted", new FREFunction() {

            @Override
            public FREObject call(final FREContext context, final FREObject args[]) {

                FREObject result = null;

                // A missing argument ends the call with null and no log entry.
                if (args.length < 1) {
                    return result;
                }

                boolean isAsync = false;

                try {
                    // getAsBool throws when the value is not a boolean; any exception here ends
                    // the call with null after an error log.
                    isAsync = args[0].getAsBool();
                } catch (Exception e) {
                    Debug.logError(TAG, "call param cast error");
                    return null;
                }

                Debug.log(TAG, "isAsync: " + isAsync);

                if (isAsync) {
                    // The worker thread runs CheckRootUtils.isRooted away from the caller's thread
                    // and sends the answer as the event level, the string "true" or "false".
                    new Thread(
                            new Runnable() {

                                @Override
                                public void run() {
                                    context.dispatchStatusEventAsync(
                                            Consts.RESULT_TAG,
                                            String.valueOf(CheckRootUtils.isRooted()));
                                }

                            }
                            ).start();
                } else {
                    try {
                        // On the synchronous path the boolean is wrapped on the calling thread; if
                        // that fails, the error is logged and null is returned.
                        result = FREObject.newObject(CheckRootUtils.isRooted());
                    } catch (FREWrongThreadException e) {
                        Debug.logError(TAG, "call FREWrongThreadException");
                    }
                }

                return result;
            }
        });

        functionMap.put("checkInstalledRootPackageList", new FREFunction() {

            @Override
            public FREObject call(final FREContext context, final FREObject args[]) {

                FREObject result = null;

                if (args.length < 1) {
                    return result;
                }

                boolean isAsync = false;

                try {
                    isAsync = args[0].getAsBool();
                } catch (Exception e) {
                    Debug.logError(TAG, "call param cast error");
                    return null;
                }

                // The application context is read here, on the calling thread, and captured as
                // final so the worker thread can use it.
                final Context ctx = context.getActivity().getApplicationContext();

                if (isAsync) {
                    // 非同期
                    new Thread(
                            new Runnable() {

                                @Override
                                public void run() {
                                    // The JSON array is sent in its string form, for example "[]"
                                    // when none of the listed packages is installed.
                                    context.dispatchStatusEventAsync(
                                            Consts.RESULT_TAG,
                                            CheckRootUtils.getInstalledRootAppPackageList(ctx).toString());
                                }

                            }
                            ).start();
                } else {
                    try {
                        result = FREObject.newObject(CheckRootUtils.getInstalledRootAppPackageList(ctx).toString());
                    } catch (FREWrongThreadException e) {
                        Debug.logError(TAG, "call FREWrongThreadException");
                    }
                }

                return result;
            }
        });

        functionMap.put("checkLanguageFunction", new CheckLanguageFunction());

        functionMap.put("setDebugMode", new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {

                // This line is written only if debug mode was already on before the call.
                Debug.log(TAG, "setDebugMode");

                final int PARAM_LENGTH = 1;

                // setDebugMode returns null in every case; a missing argument is logged as an
                // error.
                if (args.length < PARAM_LENGTH) {
                    Debug.logError(TAG, "setDebugMode param length error");
                    return null;
                }

                try {
                    boolean param = args[0].getAsBool();
                    Debug.setDebugMode(param);
                } catch (Exception e) {
                    // A non-boolean argument leaves the flag unchanged.
                    Debug.logError(TAG,"setDebugMode param cast error");
                }

                return null;
            }
        });

        functionMap.put("getDebugMode", new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {

                Debug.log(TAG, "getDebugMode");

                FREObject result = null;

                try {
                    // Returns the current flag as a boolean object, or null if the object cannot
                    // be created.
                    result = FREObject.newObject(Debug.getDebugMode());
                } catch (Exception e) {
                    Debug.logError(TAG, "getDebugMode cast error");
                }

                return result;
            }
        });

        return functionMap;
    }

}
