/*
 * Exercises the select menu through its AIR context and its Unity interface, both of which end in
 * an AlertDialog on a Robolectric activity. Picked entries come back as status events, recorded as
 * "code level" strings, or as UnityPlayer messages, recorded as "object method message". Each call
 * and each pick idles the main looper, so posted dialog work and callbacks have run before the
 * asserts. SZSelectMenu is a singleton and the Unity listener is static, so tearDown clears both
 * to keep tests apart.
 */
package jp.co.pelberix.szselectmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.pelberix.szselectmenu.plugins.air.SZSelectMenuExtension;
import jp.co.pelberix.szselectmenu.plugins.unity.SZSelectMenuUnityInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SZSelectMenuTest {

	/**
	 * The list has two entries; the second holds a nested object and array, which shows that a
	 * picked entry is passed back whole, not just its name.
	 */
	private static final String OPTIONS = "{\"select_options\":[{\"name\":\"Sword\",\"id\":1},"
			+ "{\"name\":\"Shield\",\"id\":2,\"stats\":{\"def\":[3,4]}}]}";

	private Activity activity;
	private FREContext context;
	private final List<String> received = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = new SZSelectMenuExtension().createContext("");
		context.setActivity(activity);
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(FREContext source, String code, String level) {
				received.add(code + " " + level);
			}
		});
	}

	@After
	public void tearDown() {
		SZSelectMenu.getInstance().releaseSZSelectMenu();
		UnityPlayer.setMessageListener(null);
	}

	private void call(String name, FREObject... args) throws Exception {
		context.getFunctions().get(name).call(context, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog open(String json) throws Exception {
		// ShadowAlertDialog keeps the most recently built dialog; if openSelectMenu shows none,
		// this returns whatever was latest before, or null.
		call("openSelectMenu", FREObject.newObject(json));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void pick(AlertDialog dialog, int item) {
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openAndPickSendsTheNestedEntryAsSelectCallback() throws Exception {
		final AlertDialog dialog = open(OPTIONS);
		assertTrue(dialog.isShowing());
		// Item labels come from each entry's name, in list order.
		assertArrayEquals(new CharSequence[] {"Sword", "Shield"}, shadowOf(dialog).getItems());
		assertEquals("キャンセル", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		pick(dialog, 1);
		// The picked entry's JSON is sent as the level under code selectCallback, with key order
		// and nesting intact.
		assertEquals(Arrays.asList("selectCallback {\"name\":\"Shield\",\"id\":2,\"stats\":{\"def\":[3,4]}}"), received);
	}

	@Test
	public void secondOpenReplacesTheFirstDialogAndItsEntries() throws Exception {
		final AlertDialog first = open(OPTIONS);
		final AlertDialog second = open("{\"select_options\":[{\"name\":\"Bow\"}]}");
		// Opening again dismisses the first dialog, and a pick on the second reports only the new
		// list's entry.
		assertFalse(first.isShowing());
		pick(second, 0);
		assertEquals(Arrays.asList("selectCallback {\"name\":\"Bow\"}"), received);
	}

	@Test
	public void emptyListMissingKeyOrBadJsonShowNothing() throws Exception {
		open("{\"select_options\":[]}");
		open("{\"options\":[{\"name\":\"Bow\"}]}");
		open("not json");
		// None of the three opens builds a dialog: an empty select_options array, a list under
		// another key, and text that isn't JSON.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anOpenThatShowsNothingLeavesTheShowingMenuWorking() throws Exception {
		final AlertDialog dialog = open(OPTIONS);
		open("{\"select_options\":[]}");
		open("{\"options\":[{\"name\":\"Bow\"}]}");
		// Those failed opens neither dismiss nor change the showing dialog, which still reports
		// its own first entry.
		assertTrue(dialog.isShowing());
		pick(dialog, 0);
		assertEquals(Arrays.asList("selectCallback {\"name\":\"Sword\",\"id\":1}"), received);
	}

	@Test
	public void closeSelectMenuDismissesTheDialog() throws Exception {
		final AlertDialog dialog = open(OPTIONS);
		call("closeSelectMenu");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void releaseSelectMenuDismissesTheDialogAndDropsTheMenu() throws Exception {
		final SZSelectMenu menu = SZSelectMenu.getInstance();
		final AlertDialog dialog = open(OPTIONS);
		call("releaseSelectMenu");
		assertFalse(dialog.isShowing());
		// After release, getInstance builds a new menu rather than returning the old one.
		assertNotSame(menu, SZSelectMenu.getInstance());
	}

	@Test
	public void hideKeyboardHidesTheSoftKeyboard() throws Exception {
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first, so the test proves that hideKeyboard changes its state.
		imm.showSoftInput(activity.getWindow().getDecorView(), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		call("hideKeyboard");
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void unityOpenAndPickSendsTheEntryToTheGameObject() {
		UnityPlayer.setMessageListener(new UnityPlayer.MessageListener() {
			@Override
			public void onMessage(String gameObject, String method, String message) {
				received.add(gameObject + " " + method + " " + message);
			}
		});
		// The Unity entry takes the activity, the options JSON, a game object name and a method
		// name. No looper idle comes before getLatestAlertDialog, so the dialog must already exist
		// when this returns.
		new SZSelectMenuUnityInterface().openSelectMenu(activity, OPTIONS, "Menu", "OnSelect");
		pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
		assertEquals(Arrays.asList("Menu OnSelect {\"name\":\"Sword\",\"id\":1}"), received);
	}
}
