package example;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the cocos2d-x (C++) side of OmotenashiCocos2dx for the host example, with no native code:
 * its GL thread (a thread handler that runs what is posted to it on one thread of its own), its
 * calls of the static methods, and its nativeAdApiCallback, which prints the ads it receives
 * (Robolectric runs this shadow's method in place of the native one).
 */
@Implements(OmotenashiCocos2dx.class)
public class Cocos2dxSide {

	/**
	 * One thread takes all posted work, so what the plugin posts for the GL thread runs in order
	 * and off the main looper.
	 */
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

	@Implementation
	protected static void nativeAdApiCallback(AdInfo[] info, long pointer) {
		// The thread name shows which thread delivered the ads.
		System.out.println("cocos nativeAdApiCallback pointer " + pointer + " on " + Thread.currentThread().getName());
		for (AdInfo ad : info) {
			System.out.println("cocos ad " + ad);
		}
	}

	/**
	 * Calls the static method of that name: a Context argument is the activity, a thread handler is
	 * the GL thread's, the others are the given values in order. Prints what it returns.
	 */
	public static void call(final Activity activity, String name, List<Object> args) throws Exception {
		// The first public method with that name is used. With overloads, getMethods gives no
		// defined order.
		for (Method method : OmotenashiCocos2dx.class.getMethods()) {
			if (!method.getName().equals(name)) {
				continue;
			}
			final Class<?>[] types = method.getParameterTypes();
			final Object[] values = new Object[types.length];
			// next counts the script values used. Context and thread handler parameters take none.
			for (int i = 0, next = 0; i < types.length; i++) {
				if (types[i] == Context.class) {
					values[i] = activity;
				} else if (types[i] == OmotenashiCocos2dx.Cocos2dxThreadHandler.class) {
					values[i] = new OmotenashiCocos2dx.Cocos2dxThreadHandler() {
						@Override
						public Activity getBehindActivity() {
							return activity;
						}

						@Override
						public void post(Runnable r) {
							glThread.execute(r);
						}
					};
				} else {
					final Object arg = args.get(next++);
					// JSON numbers arrive as Integer or Double, so they are converted to the
					// primitive the parameter wants.
					values[i] = types[i] == int.class ? ((Number) arg).intValue()
							: types[i] == long.class ? ((Number) arg).longValue()
							: types[i] == double.class ? ((Number) arg).doubleValue() : arg;
				}
			}
			final Object result = method.invoke(null, values);
			if (method.getReturnType() != void.class) {
				System.out.println("return " + result);
			}
			return;
		}
		throw new IllegalArgumentException("no method " + name);
	}
}
