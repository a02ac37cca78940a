/*
 * Runs the app's launcher activity under Robolectric with native graphics against a local server
 * that serves as the app's HTTP proxy. start() sets the proxy system properties that
 * MyLoveApplication.getHttpClient reads, then builds the activity named by the launch intent and
 * drains the main looper. It prints the shown texts through printTexts and renders the decor view
 * into a 480×800 PNG. The finally block clears the properties and stops the server even if a step
 * fails.
 */
package com.melderio.mylove;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderio.mylove.server.MyLoveServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host's part. Starts the server replacement, points the app at it,
 * launches the manifest's launcher activity, prints the texts of the first screen and saves a
 * screenshot under target/. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		// Port 0 is passed, and the proxy port below is read back from server.port() rather than
		// assumed.
		MyLoveServer server = MyLoveServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			// The activity comes from the manifest's launch intent; with no launcher entry this
			// intent is null and the next statement throws NullPointerException.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			android.app.Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch)
					.setup().get();
			// Drains work posted to the main looper during setup, so the texts read below reflect
			// it.
			shadowOf(Looper.getMainLooper()).idle();
			View decor = activity.getWindow().getDecorView();
			System.out.println("Application: " + activity.getApplication().getClass().getName());
			System.out.println("First screen: " + activity.getClass().getName());
			printTexts(decor);
			// Exact measure specs give the decor view a fixed size equal to the bitmap's, so draw
			// fills the whole image.
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and the target directory must already
			// exist or FileOutputStream throws FileNotFoundException.
			File out = new File("target/start-screen.png");
			try (FileOutputStream stream = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("Screenshot: " + out.getAbsolutePath());
		} finally {
			// Once these are cleared, the next getHttpClient call builds a client without a proxy,
			// because its cached proxy key no longer matches.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}

	/**
	 * Walks the tree depth-first in child order and prints every shown TextView with non-empty
	 * text, indented by two spaces.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
