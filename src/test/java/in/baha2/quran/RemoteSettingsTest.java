/*
 * Points Info's links at a local server and checks what the player does with its replies:
 * downloading the reciter list, offering an update, showing or hiding the ad, and doing nothing
 * when offline. The replies arrive off the main thread, so await keeps idling the looper until
 * their effects appear or the time runs out. stopServer frees the server after each test.
 */
package in.baha2.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.mos7af.mp3quran.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RemoteSettingsTest extends Launch {
	HttpServer server;

	PlayerActivity openAgainst(File root) throws Exception {
		server = serve(root);
		history(BASIT, "0", "", 0, "الفاتحة", "001.mp3");
		return open(false);
	}

	// Waits at most two seconds for the server's replies; false when the condition never held.
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 20 ms, idling each round so callbacks posted from the reply can
		// run.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void serverOffersUpdateNewListAndHidesAds() throws Exception {
		// With the replies in stubs/www, the list is saved as list.js with a toast, the ad WebView
		// is hidden, and an update dialog opens.
		PlayerActivity player = openAgainst(new File("stubs/www"));
		File list = new File(Info.BASE_FILE + "list.js");
		assertTrue(await(() -> list.exists() && "تم تحديث قائمة القراء".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, player.findViewById(R.id.webView1).getVisibility());

		// The positive button opens the update link with ACTION_VIEW.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent update = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://update.example/app", update.getDataString());

		player.findViewById(R.id.ly_reciter).performClick();
		ReciterActivity reciters = next(player, ReciterActivity.class);
		// The reciter picker now reads the downloaded list, not the shipped one.
		assertEquals("ماهر المعيقلي", reciters.getListAdapter().getItem(0));
	}

	@Test
	public void adLinkShowsAndIncompleteRepliesOrNoNetworkChangeNothing() throws Exception {
		File root = Files.createTempDirectory("www").toFile();
		File settings = new File(root, "settings.js");
		// haveAd 1 makes the WebView visible and load adLink.
		Files.writeString(settings.toPath(), "{\"success\": 1, \"haveAd\": 1, \"adLink\": \"http://ads.example/new\", \"version\": 7, \"list\": 1}");
		WebView ad = openAgainst(root).findViewById(R.id.webView1);
		assertTrue(await(() -> "http://ads.example/new".equals(shadowOf(ad).getLastLoadedUrl())));
		assertEquals(View.VISIBLE, ad.getVisibility());

		// This reply has no "list" key; the new WebView stays visible for the whole wait and no
		// dialog appears.
		Files.writeString(settings.toPath(), "{\"success\": 1, \"haveAd\": 0, \"adLink\": \"http://ads.example/off\", \"version\": 9}");
		WebView again = open(false).findViewById(R.id.webView1);
		assertFalse(await(() -> again.getVisibility() != View.VISIBLE));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Without a network the WebView stays INVISIBLE and no dialog appears, whatever the file
		// now holds.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Files.writeString(settings.toPath(), "{\"success\": 1, \"haveAd\": 1, \"adLink\": \"http://ads.example/3\", \"version\": 9, \"list\": 1}");
		WebView offline = open(false).findViewById(R.id.webView1);
		assertEquals(View.INVISIBLE, offline.getVisibility());
		assertFalse(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
	}
}
