/*
 * Runs the expansion-file functions (initialize, download, copy, manifest check, service binding
 * and debug mode) through a context created by the extension, recording events as "code JSON"
 * strings. obb writes expansion files into the directory and under the names that Helpers gives,
 * where the code under test looks for them. CopyTask work runs inline while its results still wait
 * on the main looper, and call idles that looper after each function, so every event a call causes
 * is in events by the time it returns. Download or copy made before initialize ends in
 * MSG_NOT_INITIALIZE.
 */
package jp.lanroren.exfiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class APKExpansionFilesExtensionTest {

	/**
	 * Completion events carry an empty message.
	 */
	private static final String COMPLETE = "{\"level\":\"LEVEL_COMPLETE\",\"message\":\"\"}";

	private Activity activity;
	private FREContext context;
	private Map<String, FREFunction> functions;
	private final List<String> events = new ArrayList<String>();
	private File dst;

	@Before
	public void setUp() throws Exception {
		// Each CopyTask's work runs at once; its result still comes on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		newContext(new APKExpansionFilesExtension().createContext(""));
		dst = Files.createTempDirectory("exfiles").toFile();
	}

	/**
	 * Used again when a test swaps in a subclass, so the new context gets the same activity,
	 * listener and function map.
	 */
	private void newContext(FREContext created) {
		context = created;
		context.setActivity(activity);
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(FREContext source, String code, String level) {
				events.add(code + " " + level);
			}
		});
		functions = context.getFunctions();
	}

	private FREObject call(String name, Object... args) throws Exception {
		final FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Integers and booleans map to their own FREObject kinds; anything else, null
			// included, is passed as a String object, so a null password arrives as a null string
			// argument.
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
		}
		final FREObject result = functions.get(name).call(context, objects);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private String event(String code, String level, String message) {
		return code + " {\"level\":\"" + level + "\",\"message\":\"" + message + "\"}";
	}

	/**
	 * With a password, the text goes into a ZIP archive as text.txt under standard ZIP encryption;
	 * without one, the file holds just the raw UTF-8 bytes.
	 */
	private File obb(String name, String text, String password) throws Exception {
		final File file = new File(Helpers.getSaveFilePath(activity), name);
		file.getParentFile().mkdirs();
		if (password != null) {
			final ZipParameters parameters = new ZipParameters();
			parameters.setFileNameInZip("text.txt");
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			new ZipFile(file, password.toCharArray()).addStream(new ByteArrayInputStream(text.getBytes("UTF-8")), parameters);
		} else {
			Files.write(file.toPath(), text.getBytes("UTF-8"));
		}
		return file;
	}

	private String name(boolean main, int version) {
		return Helpers.getExpansionAPKFileName(activity, main, version);
	}

	@Test
	public void initializeCompletesAndDownloadAndCopyWaitForIt() throws Exception {
		call("download");
		call("copy", 0, dst.getPath(), null);
		// initialize takes a key, the main version, the main size as text, the patch version and
		// the patch size as text.
		call("initialize", "key", 1, "10", 0, "0");
		// The early download and copy each report MSG_NOT_INITIALIZE, and initialize still
		// completes afterwards.
		assertEquals(Arrays.asList(
				event("CODE_DOWNLOAD", "LEVEL_ERROR", "MSG_NOT_INITIALIZE"),
				event("CODE_COPY", "LEVEL_ERROR", "MSG_NOT_INITIALIZE"),
				"CODE_INITIALIZE " + COMPLETE), events);
	}

	@Test
	public void sizeZeroLeavesThatFileOut() throws Exception {
		// A main size of "0" leaves the main file out, giving an empty path, while the patch size
		// "0x10" keeps a patch path under the save directory.
		call("initialize", "key", 1, "0", 2, "0x10");
		assertEquals("", call("getMainFilePath").getAsString());
		assertEquals(Helpers.getSaveFilePath(activity) + "/" + name(false, 2), call("getPatchFilePath").getAsString());

		events.clear();
		// With both sizes zero, initialize still completes, but download then acts as if nothing
		// had been initialized.
		call("initialize", "key", 1, "0", 2, "0");
		call("download");
		assertEquals(Arrays.asList("CODE_INITIALIZE " + COMPLETE, event("CODE_DOWNLOAD", "LEVEL_ERROR", "MSG_NOT_INITIALIZE")), events);
	}

	@Test
	public void downloadCompletesWhenTheFilesAreInPlace() throws Exception {
		obb(name(true, 3), "main data", null);
		obb(name(false, 4), "patch", null);
		// The sizes match the bytes written: "main data" is 9 bytes and "patch" is 5.
		call("initialize", "key", 3, "9", 4, "5");
		events.clear();
		call("download");
		assertEquals(Arrays.asList("CODE_DOWNLOAD " + COMPLETE), events);
	}

	@Test
	public void downloadEndsInTheLicenceRefusal() throws Exception {
		// With the service started and bindable and no files in place, download ends in
		// MSG_LICENSED.
		startService();
		call("initialize", "key", 5, "100", 0, "0");
		events.clear();
		call("download");
		assertEquals(Arrays.asList(event("CODE_DOWNLOAD", "LEVEL_ERROR", "MSG_LICENSED")), events);
	}

	@Test
	public void onStopAndOnStartUnbindAndBindTheService() throws Exception {
		startService();
		// onStart brings the same refusal and leaves exactly one bound connection; onStop removes
		// it.
		call("onStart");
		assertEquals(Arrays.asList(event("CODE_DOWNLOAD", "LEVEL_ERROR", "MSG_LICENSED")), events);
		assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
		call("onStop");
		assertEquals(0, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void copyOfEachType() throws Exception {
		final File plain = obb(name(true, 1), "plain", null);
		call("initialize", "key", 1, "5", 0, "0");
		// Types 0 and 1 both complete for a plain file, and afterwards dst holds a byte-for-byte
		// copy under the same name; type 2 on that non-ZIP file fails with MSG_FILE_TYPE.
		call("copy", 0, dst.getPath(), null);
		call("copy", 1, dst.getPath(), null);
		assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(new File(dst, plain.getName()).toPath()));
		call("copy", 2, dst.getPath(), "secret");

		obb(name(true, 2), "zipped text", "secret");
		call("initialize", "key", 2, "1", 0, "0");
		// Type 2 extracts the archive's text.txt into dst with the right password, and reports
		// MSG_PASSWORD with a wrong one.
		call("copy", 2, dst.getPath(), "secret");
		assertEquals("zipped text", new String(Files.readAllBytes(new File(dst, "text.txt").toPath()), "UTF-8"));
		call("copy", 2, dst.getPath(), "wrong");

		// No file was written for version 9, so copy reports MSG_NOT_FOUND even though initialize
		// completed.
		call("initialize", "key", 9, "1", 0, "0");
		call("copy", 0, dst.getPath(), null);
		assertEquals(Arrays.asList(
				"CODE_INITIALIZE " + COMPLETE, "CODE_COPY " + COMPLETE, "CODE_COPY " + COMPLETE,
				event("CODE_COPY", "LEVEL_ERROR", "MSG_FILE_TYPE"),
				"CODE_INITIALIZE " + COMPLETE, "CODE_COPY " + COMPLETE,
				event("CODE_COPY", "LEVEL_ERROR", "MSG_PASSWORD"),
				"CODE_INITIALIZE " + COMPLETE,
				event("CODE_COPY", "LEVEL_ERROR", "MSG_NOT_FOUND")), events);
	}

	@Test
	public void checkManifestFindsNothingMissing() throws Exception {
		// The test manifest declares everything that is checked, so no event at all is sent.
		call("checkManifest");
		assertEquals(new ArrayList<String>(), events);
	}

	@Test
	public void checkManifestReportsWhatAManifestWithNoneOfThatKindLacks() throws Exception {
		// Clearing the services and overriding getMetaDatas leaves both kinds missing; each
		// missing name comes in its own event, ending in an escaped newline.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).services = null;
		newContext(new APKExpansionFilesContext() {
			@Override
			protected String[] getMetaDatas() {
				return new String[] {"x.meta"};
			}
		});
		call("checkManifest");
		assertEquals(Arrays.asList(event("CODE_MANIFEST", "LEVEL_ERROR", "jp.lanroren.exfiles.APKExpansionFilesService\\n"),
				event("CODE_MANIFEST", "LEVEL_ERROR", "x.meta\\n")), events);
	}

	@Test
	public void debugModeAndLog() throws Exception {
		// Only the getter's value is asserted; log is called while debug mode is off, and debug
		// mode is set back on at the end.
		call("setDebugMode", false);
		assertFalse(call("getDebugMode").getAsBool());
		call("log", "text");
		call("setDebugMode", true);
	}

	/** As Android would on the app's request: starts the service and lets the app bind it. */
	private void startService() {
		// startCommand(0, 1) passes no flags and start id 1; the binder from onBind is then what
		// the application hands out when the service is bound.
		final APKExpansionFilesService service = Robolectric.buildService(APKExpansionFilesService.class).create().startCommand(0, 1).get();
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, APKExpansionFilesService.class), service.onBind(new Intent()));
	}
}
