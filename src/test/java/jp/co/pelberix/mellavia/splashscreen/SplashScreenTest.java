/*
 * Checks the splash functions against the view the extension puts into a Robolectric activity's
 * content. setUp takes the last child of android.R.id.content right after setActivity, so the
 * splash view must already be there, hidden, by that point. The tests then call functions with no
 * arguments and read that same view's visibility, image and parent.
 */
package jp.co.pelberix.mellavia.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private SplashScreenExtension extension;
	private FREContext context;
	private Map<String, FREFunction> functions;
	private ViewGroup splash;

	@Before
	public void setUp() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		extension = new SplashScreenExtension();
		context = extension.createContext("");
		context.setActivity(activity);
		functions = context.getFunctions();
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		splash = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private void call(String name) throws Exception {
		functions.get(name).call(context, new FREObject[0]);
	}

	@Test
	public void showSplashImageShowsTheImageOverTheActivity() throws Exception {
		assertEquals(View.GONE, splash.getVisibility());
		call("showSplashImage");
		assertEquals(View.VISIBLE, splash.getVisibility());
		// The splash's first child is expected to be an ImageView that already holds a drawable
		// once shown.
		assertNotNull(((ImageView) splash.getChildAt(0)).getDrawable());
	}

	@Test
	public void hideSplashImageHidesIt() throws Exception {
		call("showSplashImage");
		call("hideSplashImage");
		assertEquals(View.GONE, splash.getVisibility());
	}

	@Test
	public void disposeRemovesTheSplash() {
		// dispose on the extension, not on the context, must detach the splash from the content
		// view.
		extension.dispose();
		assertNull(splash.getParent());
	}
}
