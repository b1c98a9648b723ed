/*
 * Robolectric tests that run CameraPlugin against a MikuActivity built through its lifecycle. They
 * check the plugin's effects through shadows: started intents, content resolver inserts, the
 * "Unity" log, toasts and sound pool state. JUnit makes a new instance for each test method, so
 * every test gets a fresh activity, plugin and content resolver.
 */
package com.quabevel.armiku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * setup() runs the activity through creation, so onCreate has already stored this instance in
	 * _mikuActivity before any test body runs.
	 */
	private final MikuActivity activity = Robolectric.buildActivity(MikuActivity.class).setup().get();
	private final CameraPlugin plugin = new CameraPlugin();
	/**
	 * One content Uri is shared by the gallery, share and Theta tests, and the gallery test
	 * registers its cursor under it.
	 */
	private final Uri uri = Uri.parse("content://media/external/images/media/7");

	@Test
	public void launchSetsActivityAndResolvesCommittedIds() {
		assertSame(activity, MikuActivity._mikuActivity);
		assertFalse(activity.getString(com.privirix.R.string.app_name).isEmpty());
		// Nothing is asserted here: fetching an integer that does not resolve throws, which fails
		// the test.
		activity.getResources().getInteger(com.privirix.resources.R.integer.google_play_services_version);
	}

	@Test
	public void galleryPickSendsPathToUnityOnlyOnOk() {
		// getGalleryPath takes no activity, yet the pick is expected to be started on this
		// activity.
		plugin.getGalleryPath();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{"/sdcard/DCIM/a.jpg"}});
		// The cursor is registered before any result arrives, so the query in onActivityResult
		// finds this one row, whose column 0 is the path.
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		// A cancelled result with null data skips the query, so no "Unity" log line may appear.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// UnitySendMessage logs under tag "Unity" as object.method(message), so this one OK result
		// gives exactly this line.
		assertEquals("CameraPlugin.OnGalleryPath(/sdcard/DCIM/a.jpg)", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void shutterSoundPlaysStoredAssetOnceLoaded() throws Exception {
		plugin.ShutterSound(activity);
		SoundPool pool = ReflectionHelpers.getField(plugin, "mPool");
		// Both values are read by reflection from the plugin's private mPool and the shadow's
		// internals.
		List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		// Nothing may play before the sound has loaded.
		assertTrue(played.isEmpty());
		// Firing the load listener with sample 1 and status 0 (success) acts as load completion,
		// after which exactly one play is recorded.
		ReflectionHelpers.<SoundPool.OnLoadCompleteListener>getField(shadowOf(pool), "listener").onLoadComplete(pool, 1, 0);
		assertEquals(1, played.size());
		assertTrue(activity.getAssets().openFd("shutter_sound.mp3").getLength() > 0);
	}

	@Test
	public void contentResolverInsertsImageRow() {
		// Arguments are title, path, MIME type, width and height, and the title is expected as
		// both title and description.
		Uri row = plugin.ContentResolver(activity, "t", "/x/a.png", "image/png", 640, 480);
		assertTrue(row.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		ContentValues v = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("/x/a.png", v.get("_data"));
		assertEquals("image/png", v.get("mime_type"));
		assertEquals("t", v.get("title"));
		assertEquals("t", v.get("description"));
		// Width and height are expected to be stored as Float: assertEquals compares objects here,
		// so an Integer 640 would not be equal.
		assertEquals(640f, v.get("width"));
		assertEquals(480f, v.get("height"));
	}

	@Test
	public void securityAddWritesExifAndLogsMissingFile() throws Exception {
		File jpg = tmp.newFile("a.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// A real 4x4 JPEG is written so that ExifInterface can open it and save the tags.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		plugin.SecurityAdd(jpg.getPath(), "ID-0001", "2026:12:12 10:00:00");
		ExifInterface exif = new ExifInterface(jpg.getPath());
		assertEquals("2026:12:12 10:00:00", exif.getAttribute(ExifInterface.TAG_DATETIME));
		assertEquals("ID-0001", exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
		// This path does not exist, and the test only requires that no exception escapes the call.
		plugin.SecurityAdd(new File(tmp.getRoot(), "none.jpg").getPath(), "x", "y");
	}

	@Test
	public void shareStartsChooserWithSendIntent() {
		plugin.Share(activity, uri, "subject", "#tag");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("#tag", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void makeDirectoryThenCheckFile() {
		String root = tmp.getRoot().getPath();
		// The nested relative "a/b" does not exist yet, so makeDirectory must create both levels
		// for the later check to pass.
		assertFalse(plugin.checkFile(root + "/a/b"));
		plugin.makeDirectory(root, "a/b");
		assertTrue(plugin.checkFile(root + "/a/b"));
	}

	@Test
	public void filePathsAndMounts() {
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParent(), plugin.getFilapath(false));
		// With true, the path is expected to be empty in this environment.
		assertEquals("", plugin.getFilapath(true));
		// /proc is expected to count as mounted on the test host, while a made-up path must not.
		assertTrue(plugin.isMounted("/proc"));
		assertFalse(plugin.isMounted("/no/such/mount"));
	}

	@Test
	public void thetaShareTargetsAppOrToastsWhenAbsent() {
		ComponentName theta = new ComponentName("com.theta360", "com.theta360.activity.ExternalAppShareActivity");
		plugin.ThetaShare(activity, uri);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(theta, sent.getComponent());
		assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The String overload is expected to turn a plain path into a file: Uri.
		plugin.ThetaShare(activity, "/x/a.jpg");
		sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(theta, sent.getComponent());
		assertEquals(Uri.fromFile(new File("/x/a.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// From here on, started intents are checked against installed packages, so the explicit
		// component no longer resolves and a toast is expected instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		plugin.ThetaShare(activity, uri);
		assertEquals("対象のアプリがありません", ShadowToast.getTextOfLatestToast());
		// The reset makes the next assertion see only the toast from the String overload, not one
		// left over from the Uri call.
		ShadowToast.reset();
		plugin.ThetaShare(activity, "/x/a.jpg");
		assertEquals("対象のアプリがありません", ShadowToast.getTextOfLatestToast());
	}
}
