/*
 * Runs a line-by-line script of commands against AIR extensions and other plugin hosts under
 * Robolectric. The single test method first gives the fake device a battery level, storage, memory
 * and ANDROID_ID. It then reads every non-blank line that does not start with #, takes the first
 * word as the command and dispatches on it. `ext` fills the shared context and functions fields
 * that later `call` lines use, so an `ext` line must come before any `call`. `server` starts a
 * StandInServer, and each later line has ${server} replaced by its URL. After every command the
 * main looper is idled, and after the last line the server is stopped.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.unity3d.player.UnityPlayer;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.pelberix.szselectmenu.plugins.unity.SZSelectMenuUnityInterface;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.AdServer;
import standin.ReceiptServer;
import standin.ChatServer;
import standin.StandInServer;

/**
 * Plays the AIR runtime (and the other hosts) for the extensions: runs the script named by
 * -Dscript=FILE line by line under Robolectric. See README.md for the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Cocos2dxSide.class)
public class AirHost {

	/**
	 * The one activity every command works on: extensions are bound to it, and views and
	 * screenshots are taken from its window.
	 */
	private Activity activity;
	/**
	 * Replaced by each `ext` line; `call` always uses the extension that was loaded most recently.
	 */
	private FREContext context;
	private Map<String, FREFunction> functions;
	/**
	 * Null until a `server` line, and while it is null a ${server} in the script is left as
	 * literal text.
	 */
	private StandInServer server;

	@Test
	public void run() throws Exception {
		// With no -Dscript the usage line is printed and the test returns, so it passes without
		// running anything.
		final String script = System.getProperty("script", "");
		if (script.isEmpty()) {
			System.out.println("usage: mvn -q test -Dtest=AirHost -Dsurefire.failIfNoSpecifiedTests=false -Dscript=FILE");
			return;
		}
		// setup() takes the activity through create, start and resume, so it has the window and
		// decor view that findView and screen read.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device's own sticky battery broadcast, which every real device has.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		// Its storage (4096-byte blocks) and memory, which Robolectric leaves at zero.
		ShadowStatFs.registerStats(activity.getFilesDir(), 1000000, 600000, 500000);
		// At 4096 bytes a block, external storage reads as 2000000 × 4096 = 8,192,000,000 bytes in
		// total, with 800000 × 4096 = 3,276,800,000 available. The battery broadcast above gives
		// level 45 of scale 50, which is 90%.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 900000, 800000);
		final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// One byte short of 1.5 GiB, since 1.5 × 1073741824 = 1610612736.
		memory.availMem = 1610612735L;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// Its ANDROID_ID, which Robolectric leaves unset.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a7c1e5b9d0a84");
		// The whole script is read before the first command runs, and each line is trimmed so that
		// indentation and trailing spaces do not affect the split.
		for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (server != null) {
				line = line.replace("${server}", server.getUrl());
			}
			System.out.println("> " + line);
			// For "call getInfo 1 "a"" this gives words[0]="call", rest="getInfo 1 "a"",
			// parts[0]="getInfo" and parts[1]="1 "a"". When rest is empty, parts is [""].
			final String[] words = line.split("\\s+", 2);
			final String rest = words.length > 1 ? words[1] : "";
			final String[] parts = rest.split("\\s+", 2);
			switch (words[0]) {
			case "ext":
				ext(rest);
				break;
			case "call":
				// Looks the name up in the functions registered by the most recent `ext`.
				final FREFunction function = functions.get(parts[0]);
				final List<Object> args = parseArgs(parts.length > 1 ? parts[1] : "");
				final FREObject[] objects = new FREObject[args.size()];
				for (int i = 0; i < objects.length; i++) {
					objects[i] = toFREObject(args.get(i));
				}
				// Prints the returned FREObject through its toString.
				System.out.println("return " + function.call(context, objects));
				break;
			case "wait":
				// Waits in wall-clock time. Each round runs 20 ms of main-looper time and also
				// sleeps 20 ms for real, so posted main-thread work and other threads both move
				// forward. "wait 1000" comes to about 50 rounds.
				final long end = System.currentTimeMillis() + Long.parseLong(rest);
				while (System.currentTimeMillis() < end) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
					Thread.sleep(20);
				}
				break;
			case "screen":
				screen(rest);
				break;
			case "click":
				// findView searches a showing dialog before the activity, so a matching id in a
				// dialog takes precedence.
				findView(rest).performClick();
				break;
			case "text":
				((TextView) findView(parts[0])).setText(parts.length > 1 ? parts[1] : "");
				break;
			case "choose":
				// Clicks the item at this zero-based index in the list of the latest AlertDialog.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(rest));
				break;
			case "package":
				// Makes the package manager report this package as installed. Only the package
				// name is filled in.
				final PackageInfo info = new PackageInfo();
				info.packageName = rest;
				info.applicationInfo = new ApplicationInfo();
				info.applicationInfo.packageName = rest;
				shadowOf(activity.getPackageManager()).installPackage(info);
				break;
			case "unity":
				// Each `unity` line installs a fresh listener that prints the messages sent to
				// Unity.
				UnityPlayer.setMessageListener(new UnityPlayer.MessageListener() {
					@Override
					public void onMessage(String gameObject, String method, String message) {
						System.out.println("unity " + gameObject + " " + method + " " + message);
					}
				});
				// Group 1 is greedy and may contain spaces, and the last two words become groups 2
				// and 3. For example, "open a b c d" gives "a b", "c" and "d".
				final Matcher open = Pattern.compile("open\\s+(.+)\\s+(\\S+)\\s+(\\S+)").matcher(rest);
				if (open.matches()) {
					new SZSelectMenuUnityInterface().openSelectMenu(activity, open.group(1), open.group(2), open.group(3));
				} else if (rest.equals("close")) {
					new SZSelectMenuUnityInterface().closeSelectMenu();
				} else {
					throw new IllegalArgumentException("unknown command: " + line);
				}
				break;
			case "obb":
				obb(parseArgs(rest));
				break;
			case "service":
				// Android starts and binds the app's service; Robolectric only records that it was asked.
				final Class<? extends Service> serviceClass = Class.forName(rest).asSubclass(Service.class);
				// Creates the service and delivers one start command (flags 0, startId 1) before
				// it is bound.
				final Service service = Robolectric.buildService(serviceClass).create().startCommand(0, 1).get();
				// Registers the binder returned by onBind, so a later bindService for this
				// component receives this service's binder.
				shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
						new ComponentName(activity, serviceClass), service.onBind(new Intent(activity, serviceClass)));
				break;
			case "activity":
				// Takes the next activity intent that the shadow recorded, then builds and sets up
				// that activity class with the same intent.
				final Intent started = shadowOf(activity).getNextStartedActivity();
				Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
				System.out.println("activity " + started.getComponent().getClassName());
				break;
			case "file":
				for (String path : rest.split("\\s+")) {
					image(new File(path));
				}
				break;
			case "server":
				server = new StandInServer();
				AdServer.register(server);
				new ReceiptServer().register(server);
				ChatServer.register(server);
				System.out.println("server " + server.getUrl());
				break;
			case "meta":
				// Edits the package manager's own record of this app, so later lookups of its
				// application info see the added metadata keys.
				final ApplicationInfo app = shadowOf(activity.getPackageManager())
						.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
				if (app.metaData == null) {
					app.metaData = new Bundle();
				}
				// The value is everything after the key, so it can contain spaces. A key with no
				// value is given "".
				app.metaData.putString(parts[0], parts.length > 1 ? parts[1] : "");
				break;
			case "cocos":
				Cocos2dxSide.call(activity, parts[0], parseArgs(parts.length > 1 ? parts[1] : ""));
				break;
			default:
				throw new IllegalArgumentException("unknown command: " + line);
			}
			// Runs whatever the command posted to the main thread before the next line is read, so
			// each line's effects are visible to the line after it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Creates the extension through its no-argument constructor, calls initialize and then
	 * createContext(""), and binds the context to the activity. Status events are printed as
	 * "event CODE LEVEL". The function names are printed sorted through the TreeSet.
	 */
	private void ext(String className) throws Exception {
		final FREExtension extension = (FREExtension) Class.forName(className).newInstance();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(FREContext source, String code, String level) {
				System.out.println("event " + code + " " + level);
			}
		});
		functions = context.getFunctions();
		System.out.println("functions " + new TreeSet<String>(functions.keySet()));
	}

	/** Makes the expansion file NAME in the app's obb folder: the TEXT, or a zip of it locked with PASSWORD. */
	private void obb(List<Object> args) throws Exception {
		// The arguments are NAME, TEXT and an optional PASSWORD. The file goes in the folder that
		// Helpers.getSaveFilePath gives for this activity.
		final File file = new File(Helpers.getSaveFilePath(activity), (String) args.get(0));
		file.getParentFile().mkdirs();
		// Removing any earlier file means the zip branch starts a new archive instead of adding to
		// an old one.
		file.delete();
		final byte[] text = ((String) args.get(1)).getBytes(StandardCharsets.UTF_8);
		// With a third argument, the text is written as the single entry text.txt, encrypted with
		// ZIP_STANDARD.
		if (args.size() > 2) {
			final ZipParameters parameters = new ZipParameters();
			parameters.setFileNameInZip("text.txt");
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			new ZipFile(file, ((String) args.get(2)).toCharArray()).addStream(new ByteArrayInputStream(text), parameters);
		} else {
			Files.write(file.toPath(), text);
		}
		System.out.println("obb " + file.getName() + " " + file.length() + " bytes");
	}

	/** A small solid PNG, in a colour of its name, where the app would have stored an image. */
	private static void image(File file) throws Exception {
		file.getParentFile().mkdirs();
		// The colour depends only on the file name, so the same name always produces the same
		// bytes.
		Files.write(file.toPath(), StandInServer.solidPng(24, file.getName().hashCode() * 0x9e3779b1));
		System.out.println("file " + file);
	}

	/** JSON values separated by spaces; an object or array is handed on as its JSON text. */
	private static List<Object> parseArgs(String text) throws Exception {
		final List<Object> args = new ArrayList<Object>();
		// Trimming matters because more() only checks whether characters remain, so a trailing
		// space would lead to a nextValue call with nothing left to read.
		final JSONTokener tokener = new JSONTokener(text.trim());
		while (tokener.more()) {
			final Object value = tokener.nextValue();
			// Each value comes back as a String, Boolean, Integer, Long, Double or
			// JSONObject.NULL. Objects and arrays become their JSON text, so `"a" 3 2.5 {"k":1}`
			// gives ["a", 3, 2.5, "{"k":1}"]. Empty text gives an empty list.
			args.add(value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value);
		}
		return args;
	}

	/**
	 * Maps a parsed value onto an FREObject. Booleans and Integers keep their type, and every
	 * other number, such as a Long like 3000000000, is passed as a double.
	 */
	private static FREObject toFREObject(Object value) throws Exception {
		if (value instanceof Boolean) {
			return FREObject.newObject((Boolean) value);
		} else if (value instanceof Integer) {
			return FREObject.newObject((Integer) value);
		} else if (value instanceof Number) {
			return FREObject.newObject(((Number) value).doubleValue());
		}
		// A JSON null becomes a null string. Any other value here is a String, including the JSON
		// text of objects and arrays.
		return FREObject.newObject(value == JSONObject.NULL ? null : (String) value);
	}

	/** The view with that id name in the showing dialog, else in the activity. */
	private View findView(String idName) {
		// An unknown name gives id 0, which matches no view, so the search ends in the "no view"
		// exception.
		final int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is searched. Otherwise, or when the dialog lacks the
		// id, the search falls back to the activity.
		View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
		if (view == null) {
			view = activity.getWindow().getDecorView().findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName);
		}
		return view;
	}

	/** The activity's window, with a showing dialog drawn over its middle. */
	private void screen(String file) throws Exception {
		final View decor = activity.getWindow().getDecorView();
		// The bitmap has the decor's current size, and the decor is drawn into it with native
		// graphics (GraphicsMode.NATIVE).
		final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			final View dialogView = dialog.getWindow().getDecorView();
			// Centres the dialog: a 400×300 dialog on a 480×800 window is drawn at an offset of
			// (40, 250).
			canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + file);
	}
}
