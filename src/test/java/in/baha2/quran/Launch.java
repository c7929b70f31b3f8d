/*
 * Base of the player tests: reset clears the static state that outlives one test, history writes
 * the saved choices the player reads at launch, and start or next bring an activity through its
 * lifecycle and then run what the main looper has queued. controller keeps the last started
 * activity so tests can recreate or destroy it.
 */
package in.baha2.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import settings.SettingsServer;

// The one way the tests open the app: as the launcher does, on a history in "MyPref".
@RunWith(RobolectricTestRunner.class)
public abstract class Launch {
	static final String BASIT = "http://audio.example/basit/";

	@Before
	public void reset() {
		// mediaPlayer is static, so a player from an earlier test would otherwise still be seen.
		PlayerActivity.mediaPlayer = null;
		Info.BASE_FILE = Environment.getExternalStorageDirectory() + "/quran/";
		// Port 1 on loopback, where nothing is expected to listen, keeps tests that don't call
		// serve off any real server.
		Info.SETTINGS_LINK = "http://127.0.0.1:1/settings.js";
		// Every source reports 60000 ms with no preparation delay; PlayerTest's percentages and
		// its seek to 59900 rely on this length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	static void history(String link, String not, String list, int position, String name, String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
				.putString("rc_name", "reciter").putString("rc_link", link).putString("rc_not", not)
				.putString("notlist", list).putInt("SurahPostion", position).putString("SurahName", name)
				.putString("SurahId", id).commit();
	}

	static PlayerActivity open(boolean isSelect) {
		// isSelect is the extra the surah picker sets; true makes the launch play the saved surah,
		// as PlayerTest's play relies on.
		return start(PlayerActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("isSelect", isSelect));
	}

	// The last activity started, to drive its lifecycle further.
	static ActivityController<? extends Activity> controller;

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
		controller = started;
		idle();
		return started.get();
	}

	// Starts the activity that the given one asked for, checking its type.
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity is taken
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	// Starts the settings server's stand-in on the given folder and points Info's links at it.
	static HttpServer serve(File root) throws IOException {
		HttpServer server = SettingsServer.start(root);
		// Binding to port 0 lets the system pick a free port, which is read back here.
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Info.SETTINGS_LINK = base + "settings.js";
		Info.RECITERS_LINK = base + "list.js";
		return server;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
