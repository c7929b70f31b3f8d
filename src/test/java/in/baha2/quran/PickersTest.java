/*
 * Drives the two pickers from the player: which picker a launch opens for a given history, how the
 * shipped or downloaded reciter list fills ReciterActivity, and how picking a reciter and then a
 * surah reaches playback through restartPlayer. Each picker is entered with next, which checks the
 * requested activity type before starting it.
 */
package in.baha2.quran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.mos7af.mp3quran.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

public class PickersTest extends Launch {
	@Test
	public void historyIsRestoredOrThePickerOpens() {
		// Flag "1" with list "1,18,114" gives three surahs, and position 1 with id "018.mp3" is
		// restored into the labels.
		history("http://audio.example/ghamdi/", "1", "1,18,114", 1, "الكهف", "018.mp3");
		PlayerActivity player = open(false);
		assertEquals("reciter", ((TextView) player.findViewById(R.id.reciter_name)).getText().toString());
		assertEquals("الكهف", ((TextView) player.findViewById(R.id.surah_name)).getText().toString());
		assertArrayEquals(new String[] { "الفاتحة", "الكهف", "الناس" }, Info.mSurahsArray);
		assertArrayEquals(new String[] { "001.mp3", "018.mp3", "114.mp3" }, Info.mSurahsIDArray);

		// A reciter without a surah id sends the launch to the surah picker; an empty link sends
		// it to the reciter picker.
		history("http://audio.example/ghamdi/", "1", "1,18,114", 0, "", "");
		next(open(false), SurahsActivity.class);
		history("", "", "", 0, "", "");
		next(open(false), ReciterActivity.class);
	}

	@Test
	public void pickedReciterAndSurahPlay() {
		ReciterActivity reciters = next(open(false), ReciterActivity.class);
		// With no list.js in BASE_FILE, the three shipped reciters are shown.
		assertEquals(3, reciters.getListAdapter().getCount());
		shadowOf(reciters.getListView()).performItemClick(2);
		assertTrue(reciters.isFinishing());

		// The player restarted by the reciter picker has no surah, since the click removed it, so
		// it opens the surah picker; entry 2 has eight surahs.
		SurahsActivity surahs = next(next(reciters, PlayerActivity.class), SurahsActivity.class);
		assertEquals(8, surahs.getListAdapter().getCount());
		shadowOf(surahs.getListView()).performItemClick(1);
		assertEquals("018.mp3", surahs.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("SurahId", ""));

		PlayerActivity player = next(surahs, PlayerActivity.class);
		assertEquals("الكهف", ((TextView) player.findViewById(R.id.surah_name)).getText().toString());
		// The stream address is the reciter link followed by the surah id.
		assertEquals(DataSource.toDataSource("http://audio.example/ghamdi/018.mp3"),
				shadowOf(PlayerActivity.mediaPlayer).getDataSource());

		// Picking reciter 0 from a running player ends that player, stores BASIT and clears the
		// saved surah.
		player.findViewById(R.id.ly_reciter).performClick();
		shadowOf(next(player, ReciterActivity.class).getListView()).performItemClick(0);
		assertNull(PlayerActivity.mediaPlayer);
		assertTrue(player.isFinishing());
		assertEquals(BASIT, player.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("rc_link", ""));
		assertFalse(player.getSharedPreferences("MyPref", Context.MODE_PRIVATE).contains("SurahId"));
	}

	@Test
	public void buttonsOpenThePickers() {
		PlayerActivity player = open(false);
		// A launch with nothing chosen starts the reciter picker at once; taking that intent here
		// lets the button's own intent be checked.
		shadowOf(player).getNextStartedActivity();
		player.findViewById(R.id.ly_surash).performClick();
		next(player, ReciterActivity.class);
		// Back from the picker, the controls of a player with nothing chosen play nothing.
		for (int id : new int[] { R.id.text_play, R.id.text_forward, R.id.text_backward })
			player.findViewById(id).performClick();
		player.onStopTrackingTouch(player.findViewById(R.id.seekBar1));
		assertNull(PlayerActivity.mediaPlayer);

		history(BASIT, "0", "", 0, "", "");
		player = open(false);
		shadowOf(player).getNextStartedActivity();
		player.findViewById(R.id.ly_surash).performClick();
		// Flag "0" means a complete reciter, so all 114 surahs are listed.
		assertEquals(114, next(player, SurahsActivity.class).getListAdapter().getCount());
		player.findViewById(R.id.ly_reciter).performClick();
		next(player, ReciterActivity.class);
	}

	@Test
	public void downloadedListReplacesTheShippedOne() throws Exception {
		new File(Info.BASE_FILE).mkdirs();
		Files.writeString(new File(Info.BASE_FILE + "list.js").toPath(),
				"[{\"rc_name\": \"new\", \"rc_link\": \"http://a.example/\", \"rc_not\": \"0\", \"notlist\": \"\"}]");
		ReciterActivity reciters = next(open(false), ReciterActivity.class);
		assertEquals(1, reciters.getListAdapter().getCount());
		assertEquals("new", reciters.getListAdapter().getItem(0));
	}
}
