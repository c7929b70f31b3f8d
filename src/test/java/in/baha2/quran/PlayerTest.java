/*
 * Plays surahs on ShadowMediaPlayer, where every stream lasts 60 seconds, and checks the player's
 * controls, notification, seek bar, dialogs and phone handling. Helpers start a player on a saved
 * history and advance the main looper, whose clock drives the progress updates and the end of a
 * surah. PlayerActivity.mediaPlayer is static, so tests read the current player from it rather
 * than from the activity.
 */
package in.baha2.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mos7af.mp3quran.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends Launch {
	PlayerActivity player;

	PlayerActivity play(String list, int position, String id) {
		// The incomplete flag is "1" only when a list is given; open(true) makes the launch play
		// the saved surah at once.
		history(BASIT, list.isEmpty() ? "0" : "1", list, position, "surah", id);
		return player = open(true);
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	boolean shows(int id) {
		return player.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void assertPlays(String id) {
		// The shadow keeps the source as a DataSource, so the expected address is converted before
		// comparing.
		assertEquals(DataSource.toDataSource(BASIT + id), shadowOf(PlayerActivity.mediaPlayer).getDataSource());
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	void click(int id) {
		player.findViewById(id).performClick();
		// Idling runs the work the click posted to the main thread before the test checks results.
		idle();
	}

	void idleFor(int seconds) {
		// Advancing the looper clock also advances the shadow's playback position and runs any
		// delayed updates due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	void finishSurah() {
		// 100 ms before the 60000 ms end, so one second of looper time is enough to reach
		// completion.
		PlayerActivity.mediaPlayer.seekTo(59900);
		idleFor(1);
	}

	@Test
	public void playStreamsTheSurahAndFollowsIt() {
		// Opened with isSelect false, so nothing plays until the play button.
		history(BASIT, "0", "", 1, "البقرة", "002.mp3");
		player = open(false);
		click(R.id.text_play);
		assertPlays("002.mp3");
		Notification notification = notifications().get(0);
		assertEquals("البقرة", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(player.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(PlayerActivity.mediaPlayer.isPlaying());
		assertTrue(shows(R.id.text_pause));
		assertFalse(shows(R.id.text_play) || shows(R.id.progressBar1));

		idleFor(15);
		// 15 of 60 seconds shows "0:15", "1:00" and 25 on the seek bar.
		assertEquals("0:15", text(R.id.start_time));
		assertEquals("1:00", text(R.id.total_time));
		assertEquals(25, ((SeekBar) player.findViewById(R.id.seekBar1)).getProgress());

		MediaPlayer playing = PlayerActivity.mediaPlayer;
		// The same static MediaPlayer keeps playing across recreation of the activity.
		controller.recreate();
		idle();
		assertSame(playing, PlayerActivity.mediaPlayer);
		assertTrue(playing.isPlaying());
	}

	@Test
	public void withoutNetworkNothingPlays() {
		history(BASIT, "0", "", 1, "البقرة", "002.mp3");
		player = open(false);
		// A null active network makes isNetworkAvailable false, so play only shows a toast and no
		// source is set.
		shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.text_play);
		assertEquals("استخدام التطبيق يتطلب اتصال بالانترنت", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(PlayerActivity.mediaPlayer).getDataSource());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pauseAndResume() {
		play("", 1, "002.mp3");
		// Pause drops the notification, and the same button toggles between its two glyph strings.
		click(R.id.text_pause);
		assertFalse(PlayerActivity.mediaPlayer.isPlaying());
		assertEquals(player.getString(R.string.fa_play), text(R.id.text_pause));
		assertTrue(notifications().isEmpty());
		click(R.id.text_pause);
		assertTrue(PlayerActivity.mediaPlayer.isPlaying());
		assertEquals(player.getString(R.string.fa_pause), text(R.id.text_pause));
	}

	@Test
	public void nextAndPreviousStopAtTheEnds() {
		// Positions 0 to 2 hold 001 to 003; forward moves and saves the position, and at the last
		// surah it stays at 2.
		play("1,2,3", 1, "002.mp3");
		click(R.id.text_forward);
		assertPlays("003.mp3");
		assertEquals(2, player.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("SurahPostion", -1));
		click(R.id.text_forward);
		assertEquals(2, Info.SurahPostion);
		click(R.id.text_backward);
		// Two steps back reach position 0; a third leaves it there.
		click(R.id.text_backward);
		assertPlays("001.mp3");
		assertEquals(0, player.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("SurahPostion", -1));
		click(R.id.text_backward);
		assertEquals(0, Info.SurahPostion);
	}

	@Test
	public void shuffleAndRepeatDecideWhatFollows() {
		play("1,2,3", 1, "002.mp3");
		// The selector's default color is what an active toggle shows.
		int on = player.getColorStateList(R.drawable.intext_selector).getDefaultColor();
		click(R.id.text_random);
		// Enabling repeat turns random off, as the colors show, and the end of the surah plays the
		// same one again.
		click(R.id.text_repate);
		assertEquals("تم تفعيل التكرار", ShadowToast.getTextOfLatestToast());
		assertEquals(on, ((TextView) player.findViewById(R.id.text_repate)).getCurrentTextColor());
		assertFalse(on == ((TextView) player.findViewById(R.id.text_random)).getCurrentTextColor());
		finishSurah();
		assertPlays("002.mp3");
		assertTrue(PlayerActivity.mediaPlayer.isPlaying());

		// Turning random on turns repeat off; the next surah is whichever position random left in
		// Info.
		click(R.id.text_random);
		assertFalse(on == ((TextView) player.findViewById(R.id.text_repate)).getCurrentTextColor());
		finishSurah();
		assertPlays(Info.mSurahsIDArray[Info.SurahPostion]);
		assertTrue(PlayerActivity.mediaPlayer.isPlaying());

		click(R.id.text_random);
		// With both off and the position reset to 1, the end of 002 plays 003, and the end of the
		// last surah stops and shows the play button.
		Info.setSurah(1, "", "002.mp3");
		finishSurah();
		assertPlays("003.mp3");
		finishSurah();
		assertFalse(PlayerActivity.mediaPlayer.isPlaying());
		assertTrue(shows(R.id.text_play));
	}

	@Test
	public void seekBarMovesPlayback() {
		play("", 0, "001.mp3");
		SeekBar seekBar = player.findViewById(R.id.seekBar1);
		player.onStartTrackingTouch(seekBar);
		seekBar.setProgress(50);
		// 50 percent of 60000 ms gives 30000 through progressToTimer.
		player.onStopTrackingTouch(seekBar);
		idle();
		assertEquals(30000, PlayerActivity.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void favouriteIsKeptPerReciterAndSurah() {
		// The mark saved on surah 001 shows again on a new launch, but not for surah 002 of the
		// same reciter.
		history(BASIT, "0", "", 0, "الفاتحة", "001.mp3");
		player = open(false);
		click(R.id.favrite_checkbox);
		assertTrue(((CheckBox) open(false).findViewById(R.id.favrite_checkbox)).isChecked());
		history(BASIT, "0", "", 1, "البقرة", "002.mp3");
		assertFalse(((CheckBox) open(false).findViewById(R.id.favrite_checkbox)).isChecked());
	}

	@Test
	public void exitBackAndHome() {
		history(BASIT, "0", "", 0, "الفاتحة", "001.mp3");
		player = open(false);
		// Home moves the task back without finishing.
		player.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		assertTrue(shadowOf(player).isTaskMovedToBack());
		// With nothing playing, exit finishes without asking and leaves no player.
		click(R.id.ly_exit);
		assertTrue(player.isFinishing());
		assertNull(PlayerActivity.mediaPlayer);

		play("", 0, "001.mp3");
		click(R.id.ly_exit);
		// While playing, exit asks first; the negative button quits, releases the player and
		// removes the notification.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(player.isFinishing());
		assertNull(PlayerActivity.mediaPlayer);
		assertTrue(notifications().isEmpty());

		play("", 0, "001.mp3");
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back while playing asks too; the positive button keeps playing with the task in the
		// background.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shadowOf(player).isTaskMovedToBack());
		assertFalse(player.isFinishing());
		assertTrue(PlayerActivity.mediaPlayer.isPlaying());
	}

	@Test
	public void invitationShowsOnceAfterThreeSeconds() {
		history(BASIT, "0", "", 0, "الفاتحة", "001.mp3");
		player = open(false);
		// Nothing at two seconds, the dialog at three; its positive button starts a view intent
		// for the page.
		idleFor(2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idleFor(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("فيسبوك", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("fb://page/000000000000000", shadowOf(player).getNextStartedActivity().getDataString());

		ShadowAlertDialog.reset();
		// A second launch shows no dialog within five seconds, so it appears only once.
		open(false);
		idleFor(5);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ringingPausesAndTheCallsEndResumes() {
		play("", 0, "001.mp3");
		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		// Ringing pauses, and the return to idle resumes playback.
		assertFalse(PlayerActivity.mediaPlayer.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(PlayerActivity.mediaPlayer.isPlaying());

		// A pause by the user survives a call: the return to idle does not restart it.
		click(R.id.text_pause);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertFalse(PlayerActivity.mediaPlayer.isPlaying());

		// Closed during a call, the player no longer answers the phone.
		click(R.id.text_pause);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		click(R.id.ly_exit);
		controller.pause().stop().destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertNull(PlayerActivity.mediaPlayer);
	}

	@Test
	public void bufferingSpinnerAndErrorReset() {
		play("", 0, "001.mp3");
		// MediaPlayer has no getter for this listener, so it is read from its field by reflection.
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(PlayerActivity.mediaPlayer,
				"mOnBufferingUpdateListener");
		// After 27 of 60 seconds, playback is at 45 percent.
		idleFor(27);
		// The spinner shows while the buffered percent is at or below the played 45, so 40 and 45
		// show it and 60 hides it; each update also sets the secondary progress.
		buffering.onBufferingUpdate(PlayerActivity.mediaPlayer, 40);
		assertEquals(40, ((SeekBar) player.findViewById(R.id.seekBar1)).getSecondaryProgress());
		assertTrue(shows(R.id.progressBar1));
		buffering.onBufferingUpdate(PlayerActivity.mediaPlayer, 45);
		assertTrue(shows(R.id.progressBar1));
		buffering.onBufferingUpdate(PlayerActivity.mediaPlayer, 60);
		assertFalse(shows(R.id.progressBar1));
		buffering.onBufferingUpdate(PlayerActivity.mediaPlayer, 100);
		assertFalse(shows(R.id.progressBar1));

		// An error resets the controls, the time label and the seek bar to their start.
		shadowOf(PlayerActivity.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(shows(R.id.text_play));
		assertFalse(shows(R.id.text_pause));
		assertEquals("0:00", text(R.id.start_time));
		assertEquals(0, ((SeekBar) player.findViewById(R.id.seekBar1)).getProgress());
	}
}
