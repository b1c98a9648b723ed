/*
 * Runs one CameraPlugin call under Robolectric and prints its return value, any started activity
 * with extras, and the latest toast. If the "pick" property is set and the call started a pick, it
 * sends back an OK result whose cursor holds that path, so MikuActivity sends it to Unity. The
 * streamed log shows that message.
 */
package com.quabevel.armiku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start: calls CameraPlugin as the app's Unity scripts do, from -Dcall=Method|arg|arg. */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception {
		// Sends log output to stdout, so the "Unity" message lines from UnitySendMessage are
		// visible.
		ShadowLog.stream = System.out;
		MikuActivity activity = Robolectric.buildActivity(MikuActivity.class).setup().get();
		String[] fields = System.getProperty("call").split("\\|");
		Method method = null;
		List<Object> args = null;
		// Among methods that match, the one with the most Uri parameters wins. A strict > keeps
		// the first one found when there is a tie.
		int best = -1;
		methods:
		for (Method m : CameraPlugin.class.getMethods()) {
			if (!m.getName().equals(fields[0])) continue;
			List<Object> given = new ArrayList<Object>();
			int k = 1, uris = 0;
			for (Class<?> type : m.getParameterTypes()) {
				// A Context parameter gets the activity and uses up no field.
				if (type == Context.class) { given.add(activity); continue; }
				// A field that is missing becomes "", but it still advances k.
				String field = k < fields.length ? fields[k] : "";
				k++;
				if (type == Uri.class) {
					// A Uri takes only a field that starts with a scheme, such as file: or content:.
					if (!field.matches("[a-z]+:.*")) continue methods;
					uris++;
					given.add(Uri.parse(field));
				} else {
					given.add(type == boolean.class ? Boolean.parseBoolean(field)
							: type == float.class ? Float.parseFloat(field) : field);
				}
			}
			// Every field must be used exactly once. "ThetaShare|/x/a.jpg" rejects the Uri
			// overload because the path has no scheme, so the String one is chosen. With a
			// content: field, both overloads match and the Uri one wins, 1 against 0.
			if (k == fields.length && uris > best) { best = uris; method = m; args = given; }
		}
		if (method == null) throw new IllegalArgumentException("no CameraPlugin method for " + Arrays.toString(fields));
		// A void method prints "returned: null".
		System.out.println("returned: " + method.invoke(new CameraPlugin(), args.toArray()));
		// This takes the intent off the queue, so only the first started activity is reported.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) System.out.println("started: " + started + " extras: " + started.getExtras());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		String pick = System.getProperty("pick");
		if (pick != null && started != null && Intent.ACTION_PICK.equals(started.getAction())) {
			// The cursor is registered under this Uri before the result is delivered, so the query
			// in onActivityResult finds it.
			Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
			RoboCursor cursor = new RoboCursor();
			cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
			cursor.setResults(new Object[][] {{pick}});
			shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
			shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
		}
	}
}
