/*
 * Each test starts a StandInServer with ChatServer registered on it, creates the BBSChat context
 * on a fresh activity, and runs initBBSChat as user 1001. tearDown releases the chat, stops the
 * server, and clears the static self-typed fields of SZChatManager and ApiManager, so state from
 * one test does not carry over to the next. Messages from other users are produced by posting
 * straight to the server with a different dscid. The screen's work runs on background threads and
 * the main looper, so tests poll with waitUntil, which idles the looper between checks and fails
 * after five seconds. view() looks in the latest showing dialog first, then in the activity.
 */
package jp.co.pelberix.mellavia.bbschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import jp.co.pelberix.szchat.ApiManager;
import jp.co.pelberix.szchat.SZChatManager;
import jp.co.pelberix.szchat.StampController;
import jp.co.pelberix.szchat.util.Config;
import jp.co.pelberix.szchat.util.LoadingAnimation;
import jp.co.pelberix.szchat.view.LoadingBackground;
import jp.co.pelberix.szchat.view.MessageListViewAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ChatServer;
import standin.StandInServer;

/** The chat screen's jobs through BBSChatContext's functions, against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BBSChatTest {

	static final String FRAME = "{\"left\":0,\"top\":30,\"width\":320,\"height\":420}";
	/**
	 * Two stamp categories. The first has one stamp with direction_type 1 and one with
	 * direction_type 2; its first stamp's path contains a %20-escaped space, which the open test
	 * expects back as "/data/c d". The second category has no stamps.
	 */
	static final String STAMPS = "[{\"local_image\":\"/data/c/on.png\",\"local_no_active_image\":\"/data/c/off.png\",\"stamps\":["
			+ "{\"stamp_id\":7,\"direction_type\":1,\"local_image\":\"/data/c%20d/7.png\",\"local_image_thum\":\"/data/c/7t.png\"},"
			+ "{\"stamp_id\":8,\"direction_type\":2,\"local_image\":\"/data/c/8.png\",\"local_image_thum\":\"/data/c/8t.png\"}]},"
			+ "{\"local_image\":\"/data/d/on.png\",\"local_no_active_image\":\"/data/d/off.png\",\"stamps\":[]}]";

	StandInServer server;
	ChatServer chat;
	Activity activity;
	FREContext context;
	Map<String, FREFunction> functions;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		chat = ChatServer.register(server);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = new BBSChatExtension().createContext("");
		context.setActivity(activity);
		functions = context.getFunctions();
		// dsc_id 1001 makes this context user 1001. Messages sent with another dscid are someone
		// else's, and the hsk and version values come back as request parameters in the network
		// error test.
		call("initBBSChat", "{\"hsk\":\"h1001\",\"dsc_id\":\"1001\",\"version_number\":\"90\",\"version_label\":\"0.0.90\"}");
	}

	@After
	public void tearDown() throws Exception {
		call("releaseBBSChat");
		server.stop();
		// Uses reflection to null every static field whose type is its own class, so singletons
		// built in one test are not reused in the next.
		for (Class<?> type : new Class<?>[] {SZChatManager.class, ApiManager.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	void call(String name, Object... args) throws Exception {
		final FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Integer and Boolean arguments become the matching FREObjects, and everything else is
			// cast to String. An argument of any other type fails with ClassCastException.
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
		}
		functions.get(name).call(context, objects);
	}

	/** The API URLs of a room; the one named spied goes to /spy/, which the stand-in does not answer. */
	String urls(String room, String spied) {
		final StringBuilder json = new StringBuilder("{");
		for (String key : new String[] {"get_messages", "post_message", "delete_message", "greeting", "greeting_exec"}) {
			// A comma is added only from the second key on, because the builder then holds more
			// than the opening brace. urls("1", null) gives five /chat/ URLs, each ending in
			// ?room=1.
			json.append(json.length() > 1 ? "," : "").append('"').append(key).append("\":\"").append(server.getUrl())
					.append(key.equals(spied) ? "/spy/" : "/chat/").append(key).append("?room=").append(room).append('"');
		}
		return json.append('}').toString();
	}

	void open() throws Exception {
		call("openBBSChat", FRAME, STAMPS, urls("1", null), 0, true);
		// Returns once SZChatManager has a message list adapter, which the first test shows
		// happens only after the loading view has been hidden.
		waitUntil(() -> adapter() != null);
	}

	/** Sends to the stand-in as the user with that dscid, as another device would. */
	JSONObject send(String api, String dscId, String body) throws Exception {
		// Posts the form body to /chat/<api> in room 1 with the given dscid, then parses the
		// response as a JSON object. The \A delimiter makes Scanner read the whole stream as one
		// token.
		final HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/chat/" + api + "?room=1&dscid=" + dscId).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	void pullUpTo(int... counts) throws Exception {
		final PullToRefreshListView list = view("content_list_view");
		for (int count : counts) {
			pullUp(list);
			// Each pull must bring the adapter to exactly the next count and finish refreshing
			// before the next pull starts. So 40, 60, 80, 100 means twenty more messages per pull
			// on top of the twenty loaded on open.
			waitUntil(() -> adapter().getCount() == count && !list.isRefreshing());
		}
	}

	void postOthers(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// All messages come from user 2002, with texts m0, m1 and so on in posting order.
			send("post_message", "2002", "message=m" + i);
		}
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Checks the condition first. If it is false, the test fails with "timed out" once five
		// seconds have passed; otherwise 20 ms of main-looper time are run and the thread sleeps
		// 10 ms before the next check.
		for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** What letting go of a pull at the list's end does. */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshListView list) throws Exception {
		// Reads the list's private two-way refresh listener by reflection. setRefreshing(false)
		// puts the list into its refreshing state without scrolling, as a released pull does, and
		// then the pull-up callback is called directly.
		final Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		list.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
	}

	static MessageListViewAdapter adapter() {
		// Null until a chat screen has loaded.
		return SZChatManager.getInstance().getMessageListViewAdapter();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(String idName) {
		// Looks in a showing dialog first because the dialogs reuse ids such as btn_delete and
		// dialog_message. If the dialog has no view with that id, the activity's view is used.
		final int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return (T) (view != null ? view : activity.findViewById(id));
	}

	@Test
	public void openLoadsMessagesUnderTheLoadingAnimationAndListsTheStamps() throws Exception {
		// One message from user 2002, so the loaded list is not empty and its item is not the
		// user's own.
		postOthers(1);
		call("openBBSChat", FRAME, STAMPS, urls("1", null), 0, true);
		final ViewGroup root = activity.findViewById(android.R.id.content);
		View loading = null;
		// Finds the LoadingBackground among the content root's children; if there is more than
		// one, the last one wins.
		for (int i = 0; i < root.getChildCount(); i++) {
			loading = root.getChildAt(i) instanceof LoadingBackground ? root.getChildAt(i) : loading;
		}
		// Checked before the looper has been idled, so openBBSChat shows the loading view before
		// its call returns.
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitUntil(() -> adapter() != null);
		assertEquals(View.GONE, loading.getVisibility());
		// The sprite sheet's four frames from assets.
		final ImageView sprite = (ImageView) ((ViewGroup) loading).getChildAt(0);
		waitUntil(() -> sprite.getDrawable() != null);
		assertEquals(4, ((AnimationDrawable) sprite.getDrawable()).getNumberOfFrames());
		assertEquals(64, ((BitmapDrawable) ((AnimationDrawable) sprite.getDrawable()).getFrame(3)).getBitmap().getWidth());
		assertEquals(1, adapter().getCount());
		assertEquals("m0", adapter().getItem(0).getMessage());
		assertFalse(adapter().getItem(0).isAuthor());

		final ViewGroup categories = view("stamp_categories");
		assertEquals(2, categories.getChildCount());
		// The first category starts out selected.
		assertTrue(categories.getChildAt(0).isSelected());
		// Only the left-facing stamp of the first category is offered: one page.
		assertEquals(1, ((ViewPager) view("stamp_pager")).getAdapter().getCount());
		// Posted stamps are read from the folder of the first one offered.
		assertEquals("/data/c d", StampController.getLocalStampDirPath());
	}

	@Test
	public void anApiUrlWithoutAQueryIsReached() throws Exception {
		// Removes the room query from every URL, to show that a URL with no query string still
		// loads.
		call("openBBSChat", FRAME, STAMPS, urls("1", null).replace("?room=1", ""), 0, true);
		waitUntil(() -> adapter() != null);
	}

	@Test
	public void theLoadingBackgroundMovesToAnotherGroup() throws Exception {
		final ViewGroup first = new FrameLayout(activity);
		final ViewGroup second = new FrameLayout(activity);
		// Builds a LoadingAnimation attached to first and then moves its background into second,
		// leaving first empty.
		new LoadingAnimation("szchat/loading_sprite.png", "szchat/loading_sprite.json", first, true, false, activity).addLoadingBackground(second);
		assertEquals(0, first.getChildCount());
		assertEquals(1, second.getChildCount());
	}

	@Test
	public void postSendsTextAndStampsWithinTheLimits() throws Exception {
		open();
		final EditText input = view("input");
		final View post = view("btn_post");
		// An empty text sent here must post nothing. The server count of two at the end of this
		// test confirms it.
		input.setText("");
		post.performClick();
		// With 145 characters, the counter reads -5, which is 140 minus the length, and posting is
		// disabled. Text of 160 characters is cut to 150, so the input can run up to ten
		// characters past the posting limit.
		input.setText(new String(new char[145]).replace('\0', 'x'));
		assertEquals("-5", ((TextView) view("input_count")).getText().toString());
		assertFalse(post.isEnabled());
		input.setText(new String(new char[160]).replace('\0', 'x'));
		assertEquals(150, input.length());
		// Typing on goes at the end.
		assertEquals(150, input.getSelectionStart());

		// The server stores this as " hi  there ": the three leading spaces become one, while the
		// inner and trailing spaces are kept.
		input.setText("   hi  there ");
		assertTrue(post.isEnabled());
		post.performClick();
		waitUntil(() -> adapter().getCount() == 1);
		assertEquals(" hi  there ", send("get_messages", "1001", "").getJSONArray("messages").getJSONObject(0).getString("message"));
		assertTrue(adapter().getItem(0).isAuthor());
		// A successful post clears the input.
		assertEquals("", input.getText().toString());

		view("btn_stamp").performClick();
		// Gives the stamp panel time to open before its first grid item is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view("stamp_grid_item_image").performClick();
		waitUntil(() -> adapter().getCount() == 2);
		// The stamp post is item 0, so the newest message is listed first. Stamp 7 is the first
		// category's direction_type 1 stamp.
		assertEquals(7, adapter().getItem(0).getStampId());
		// The empty input posted nothing.
		assertEquals(2, send("get_messages", "1001", "").getJSONArray("messages").length());
	}

	@Test
	public void deleteAsksThenRemovesTheMessage() throws Exception {
		// The message is by user 1001, so it is the user's own and has a delete button in the
		// list.
		send("post_message", "1001", "message=bye");
		open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The first click finds the list's delete button. The second finds the confirmation
		// dialog's button, because view() prefers a showing dialog.
		view("btn_delete").performClick();
		assertEquals("Delete this message?", ((TextView) view("dialog_message")).getText().toString());
		view("btn_delete").performClick();
		waitUntil(() -> adapter().getCount() == 0);
		assertEquals(0, send("get_messages", "1001", "").getJSONArray("messages").length());
	}

	@Test
	public void pullingUpLoadsOlderMessagesUpToTheDisplayCap() throws Exception {
		// With 110 messages, twenty load on open and twenty more per pull up to 100. Items run
		// newest first from m109, so item 99 is m10.
		postOthers(110);
		open();
		pullUpTo(40, 60, 80, 100);
		final PullToRefreshListView list = view("content_list_view");
		assertEquals("m10", adapter().getItem(99).getMessage());
		// A further pull finds the 100-message cap reached, so the count stays at 100 and pull-up
		// is disabled.
		pullUp(list);
		waitUntil(() -> list.getMode() == PullToRefreshBase.Mode.DISABLED);
		assertEquals(100, adapter().getCount());
	}

	@Test
	public void pollPrependsNewerMessagesUpToTheDisplayCap() throws Exception {
		chat.setUpdateTime(1);
		postOthers(95);
		open();
		// 95 messages are loaded by pulls. Of the ten polled afterwards, only five fit under the
		// 100 cap, and pull-up is then disabled.
		pullUpTo(40, 60, 80, 95);
		final PullToRefreshListView list = view("content_list_view");
		postOthers(10);
		waitUntil(() -> list.getMode() == PullToRefreshBase.Mode.DISABLED);
		assertEquals(100, adapter().getCount());
	}

	@Test
	public void ownPostsPastTheDisplayCapLeaveFetchedMessagesOut() throws Exception {
		chat.setUpdateTime(1);
		postOthers(110);
		open();
		pullUpTo(40, 60, 80, 100);
		((EditText) view("input")).setText("mine");
		view("btn_post").performClick();
		// The user's own post takes the list to 101, past the cap. After that, neither a pull nor
		// two seconds of polling adds any fetched message.
		waitUntil(() -> adapter().getCount() == 101);
		final PullToRefreshListView list = view("content_list_view");
		pullUp(list);
		waitUntil(() -> list.getMode() == PullToRefreshBase.Mode.DISABLED);
		postOthers(1);
		final long polled = System.currentTimeMillis() + 2000;
		waitUntil(() -> System.currentTimeMillis() > polled);
		assertEquals(101, adapter().getCount());
	}

	@Test
	public void pollingGoesOnAfterAPullUpFindsNothingOlder() throws Exception {
		chat.setUpdateTime(1);
		postOthers(1);
		open();
		final PullToRefreshListView list = view("content_list_view");
		// A pull-up that finds nothing older must not stop the polling that brings in user 2002's
		// next post.
		pullUp(list);
		waitUntil(() -> !list.isRefreshing());
		postOthers(1);
		waitUntil(() -> adapter().getCount() == 2);
	}

	@Test
	public void pollShowsTheHeaderLineForAnotherUsersMessage() throws Exception {
		chat.setUpdateTime(1);
		postOthers(10);
		open();
		// The user has scrolled down by touch.
		activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		((PullToRefreshListView) view("content_list_view")).getRefreshableView().setSelection(5);
		// A new message from another user arrives while the list is scrolled away from the top.
		send("post_message", "2002", "message=news");
		waitUntil(() -> adapter().getCount() == 11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		final TextView header = view("header_message_view");
		assertEquals(View.VISIBLE, header.getVisibility());
		// The header line shows the marker, the poster's name and the text.
		assertEquals("\u25B2 user2002 : news", header.getText().toString());
	}

	@Test
	public void aPostBlocksFetchesUntilItEnds() throws Exception {
		postOthers(25);
		open();
		((EditText) view("input")).setText("mine");
		view("btn_post").performClick();
		// Twenty of the 25 messages are loaded on open. The pull comes right after the post
		// starts, so the count reaches 21 from the post alone and is still 21 after another 300
		// ms.
		pullUp((PullToRefreshListView) view("content_list_view"));
		waitUntil(() -> adapter().getCount() == 21);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21, adapter().getCount());
	}

	@Test
	public void aFailedRequestShowsTheNetworkErrorDialogWhoseReconnectRetries() throws Exception {
		final List<Map<String, String>> asked = new ArrayList<Map<String, String>>();
		final List<String> agents = new ArrayList<String>();
		// Answers every /spy/ request with status 500, recording its parameters and its User-Agent
		// header.
		server.handle("/spy/", exchange -> {
			asked.add(StandInServer.readParams(exchange));
			agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
			StandInServer.respond(exchange, 500, "text/plain", new byte[0]);
		});
		// Only get_messages is routed to /spy/, so the first message load fails.
		call("openBBSChat", FRAME, STAMPS, urls("1", "get_messages"), 0, true);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Could not load the messages.", ((TextView) view("dialog_message")).getText().toString());
		// Sorted by TreeMap, the parameters show the version code as android_version, the fixed
		// device name, the user's dscid and hsk, the room taken from the URL, and the version
		// label as ver.
		assertEquals("{android_version=90, device=Android, dscid=1001, hsk=h1001, room=1, ver=0.0.90}", new TreeMap<String, String>(asked.get(0)).toString());
		assertEquals(Config.getUserAgent(), agents.get(0));

		final Dialog first = ShadowDialog.getLatestDialog();
		// Reconnect sends the request again. It fails again, so a new dialog replaces the first
		// and /spy/ has been asked twice.
		view("btn_reconnect").performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, asked.size());
	}

	@Test
	public void closeRemovesTheViewsAndStopsPollingThenReleaseLetsGo() throws Exception {
		chat.setUpdateTime(1);
		open();
		// Once closed, the list view is gone, and a post made 1.5 seconds later is never fetched
		// into the adapter that still exists. Only after release is the base activity cleared.
		call("closeBBSChat");
		assertNull(view("content_list_view"));
		postOthers(1);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, adapter().getCount());
		call("releaseBBSChat");
		assertNull(Config.getBaseActivity());
	}

	void openGreeting(String spied, String... posters) throws Exception {
		for (String poster : posters) {
			// Posts "hi" to room g as each poster in turn. Passing 1001 adds a message of the
			// user's own.
			send("post_message", poster, "room=g&message=hi");
		}
		call("openGreeting", FRAME, urls("g", spied));
		waitUntil(() -> adapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static Dialog showingDialog() throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	/** Types a comment in the showing greeting dialog and sends it; the result dialog's message. */
	TextView comment(String text) throws Exception {
		final View send = view("btn_comment");
		// The send button stays disabled while the comment is empty and becomes enabled once text
		// is typed.
		assertFalse(send.isEnabled());
		((EditText) view("greeting_comment_input")).setText(text);
		assertTrue(send.isEnabled());
		final Dialog input = ShadowDialog.getLatestDialog();
		send.performClick();
		// Waits for a showing dialog other than the comment dialog, which is the result dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != input && ShadowDialog.getLatestDialog().isShowing());
		return view("dialog_message");
	}

	@Test
	public void openGreetingShowsTheListWithoutTheInputRow() throws Exception {
		openGreeting(null, "2002");
		assertEquals(1, adapter().getCount());
		assertEquals("hi", text("message_view"));
		// Greeting lists hide the input row entirely.
		assertEquals(View.GONE, view("input_layout").getVisibility());
	}

	@Test
	public void aFirstGreetingShowsBothPointLinesThenTheResult() throws Exception {
		openGreeting(null, "2002");
		view("btn_greeting").performClick();
		showingDialog();
		assertEquals("user2002", text("greeting_title_name"));
		// A first greeting shows four point lines: sender user1001 and receiver user2002 get 10
		// each, plus a bonus of 5 each.
		assertEquals("user1001 +10 user2002 +10 user1001 +5 user2002 +5", text("from_greeting_name") + text("from_greeting_point")
				+ " " + text("to_greeting_name") + text("to_greeting_point") + " " + text("from_bonus_greeting_name")
				+ text("from_bonus_greeting_point") + " " + text("to_bonus_greeting_name") + text("to_bonus_greeting_point"));
		assertEquals("user2002 got your greeting.", comment("hello").getText().toString());
		// The greeting went to the room.
		call("openGreeting", FRAME, urls("g", null));
		// Reopening room g shows the comment as the newest of two messages.
		waitUntil(() -> adapter().getCount() == 2);
		assertEquals("hello", adapter().getItem(0).getMessage());
	}

	@Test
	public void aLaterGreetingShowsThePlainDialog() throws Exception {
		openGreeting(null, "2002");
		view("btn_greeting").performClick();
		showingDialog();
		comment("hello");
		// After one greeting has been sent, the next greeting dialog shows only the name.
		// from_greeting_point is then found in neither the dialog nor the activity.
		view("btn_cancel").performClick();
		view("btn_greeting").performClick();
		showingDialog();
		assertEquals("user2002", text("greeting_title_name"));
		assertNull(view("from_greeting_point"));
	}

	@Test
	public void aRefusedGreetingShowsTheServersMessageInRed() throws Exception {
		// User 1001 also posts in room g. The server refuses the greeting, and the result dialog
		// shows its text in red.
		openGreeting(null, "2002", "1001");
		view("btn_greeting").performClick();
		showingDialog();
		final TextView result = comment("hello me");
		assertEquals("You cannot greet yourself.", result.getText().toString());
		assertEquals(Color.RED, result.getCurrentTextColor());
	}

	@Test
	public void aFailedGreetingShowsTheRetryDialog() throws Exception {
		// Only the greeting URL goes to /spy/, which has no handler in this test, so opening the
		// greeting fails.
		openGreeting("greeting", "2002");
		view("btn_greeting").performClick();
		showingDialog();
		assertEquals("Could not open the greeting.", text("dialog_message"));
	}

	@Test
	public void deleteFromTheGreetingList() throws Exception {
		openGreeting(null, "2002");
		// As in the chat list, the second click lands on the confirmation dialog's delete button.
		view("btn_delete").performClick();
		view("btn_delete").performClick();
		waitUntil(() -> adapter().getCount() == 0);
	}
}
