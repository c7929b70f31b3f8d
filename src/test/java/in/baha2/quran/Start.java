/*
 * Runs the app once as the launcher would, against the local server, then prints each visible
 * screen and follows every activity the front one started. It ends when an activity starts nothing
 * or starts an intent with no component.
 */
package in.baha2.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

// Starts the app on Robolectric, its host here: `mvn -q test -Dtest=Start`. The settings server is
// the stand-in in stubs/, and any stream plays on ShadowMediaPlayer for ten minutes.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		HttpServer server = Launch.serve(new File("stubs/www"));
		// Streams last 600000 ms, ten minutes, rather than Launch's 60000; reset never runs here,
		// since Start does not extend Launch.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Activity front = Launch.start(PlayerActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// About a second of idling with real sleeps lets the server's replies come back and their
		// callbacks run.
		for (int i = 0; i < 20; i++) {
			Launch.idle();
			Thread.sleep(50);
		}
		while (true) {
			System.out.println(front.getClass().getSimpleName() + ":");
			print(front.getWindow().getDecorView());
			Intent next = shadowOf(front).getNextStartedActivity();
			// A null intent, or one without a component such as a view intent for a link, ends the
			// walk.
			if (next == null || next.getComponent() == null)
				break;
			front = Launch.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		System.out.println("In front: " + front.getClass().getSimpleName());
		server.stop(0);
	}

	private static void print(View view) {
		// Hidden views are skipped with their children; list views print their adapter items, text
		// views their non-empty text, and other groups are walked child by child.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
			for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++)
				System.out.println("  " + ((AdapterView<?>) view).getAdapter().getItem(i));
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
