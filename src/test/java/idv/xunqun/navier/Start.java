/*
 * Launches the home screen while StandInServer answers its requests, lets queued main-thread work
 * run for about two seconds, then writes the drawn window to a PNG under target/ and prints the
 * screen name, the action-bar title and each visible non-empty text. The server is stopped in a
 * finally block, so a failure while rendering does not leave it running.
 */
package idv.xunqun.navier;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import idv.xunqun.navier.v2.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the launcher, v2.HomeActivity, under Robolectric with the stand-in servers,
 * saves a screenshot under target/ and prints the texts shown.
 * Not one of the tests: run it as `mvn -B -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.startForApp();
		try {
			Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// Twenty rounds of idling plus a 100 ms sleep give background replies about two
			// seconds to post back to the main thread.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, e.g. target/HomeActivity.png.
			File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + activity.getClass().getName() + " (screenshot " + png.getAbsolutePath() + ")");
			if (activity.getActionBar() != null) {
				System.out.println("title: " + activity.getActionBar().getTitle());
			}
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View v) {
		// An invisible or gone view is skipped together with its whole subtree, so hidden texts
		// are not printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
