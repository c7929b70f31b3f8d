/*
 * Streams recitation audio through one shared static MediaPlayer, with buttons for play, pause,
 * previous, next, repeat and shuffle, a per-reciter favourite checkbox, call-aware pausing, an
 * ongoing notification and a remote settings check. onCreate restores the last reciter and surah
 * from preferences into Info, builds the playable surah list, and then either plays, waits, or
 * sends the user to a picker. play() builds a link and calls prepareAsync, onPrepared starts
 * playback and the 100 ms refresh loop, and onCompletion picks the next surah by repeat, shuffle
 * or sequence. Before another surah is chosen, fixPlayer must reset the player and stop the loop.
 * The player, views and prefs are static so that the static helpers can reach them without an
 * instance.
 */
package in.baha2.quran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mos7af.mp3quran.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen registers itself as the seek bar listener and as every player listener, so seeking,
 * buffering, preparation, completion and errors all arrive in the methods below.
 */
public class PlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {
	static Activity ac;
	/**
	 * One static handler carries mUpdateTimeTask. Every stop path removes the task from it, so at
	 * most one refresh loop stays queued.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Repeat and shuffle are exclusive: switching either one on clears the other. onCompletion
	 * reads both flags to pick what plays next.
	 */
	private boolean isShuffle = false;
	private boolean isRepeat = false;
	static TextView reciter_name;
	static TextView text_backward;
	static TextView text_forward;
	static TextView text_pause;
	static TextView text_play;
	static TextView text_random;
	static TextView text_repate;
	static TextView total_time;
	static TextView surah_name, start_time;
	WebView webView1;
	LinearLayout ly_exit;
	LinearLayout ly_surash;
	LinearLayout ly_reciter;
	static SeekBar seekBar1;
	ProgressBar progressBar1;
	TelephonyManager telephonyManager;
	/**
	 * Set when a call rings and cleared when the line is idle again. WasPlayingWhenRang records
	 * whether audio was playing at the ring, so only playback the call interrupted is resumed.
	 */
	boolean phoneRang = false;
	boolean WasPlayingWhenRang = false;
	CheckBox favrite_checkbox;
	static SharedPreferences prefs;
	AdManger ad;
	final Context context = this;
	PhoneStateListener listener;
	/**
	 * Default ad link, used whenever no "adLink" has been stored yet.
	 */
	String add_link="http://ads.example//forum//p3";
	static NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_full_activity);
		// Kept in a static so that removeHandel, killPlayer and the dialogs can finish or
		// background this screen without holding an instance.
		ac = this;

		ly_exit = defineLY(R.id.ly_exit);
		ly_reciter = defineLY(R.id.ly_reciter);
		ly_surash = defineLY(R.id.ly_surash);
		favrite_checkbox = findViewById(R.id.favrite_checkbox);
		favrite_checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setFav(Info.SurahId, favrite_checkbox.isChecked());

			}

		});
		webView1 = findViewById(R.id.webView1);
		ad = new AdManger(webView1);
		// "MyPref" holds the reciter and surah history and the favourites. The put and get helpers
		// below use a separate store named after the package, so keys in one are not seen by the
		// other.
		prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		reciter_name = defineTxt(R.id.reciter_name);
		surah_name = defineTxt(R.id.surah_name);
		start_time = defineTxt(R.id.start_time);
		total_time = defineTxt(R.id.total_time);

		text_random = defineTxt(R.id.text_random);
		text_random.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShuffle) {
					isShuffle = false;
					text_random.setBackground(getResources().getDrawable(R.drawable.bg_selector));
					text_random.setTextColor(getResources().getColorStateList(R.drawable.text_selector));
					Toast.makeText(getApplicationContext(), "تم توقف التشغيل العشوائي", Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(getApplicationContext(), "تم تفعيل التشغيل العشوائي", Toast.LENGTH_LONG).show();
					// Turning shuffle on also restores the repeat button to its idle style,
					// matching the cleared isRepeat flag.
					text_random.setBackground(getResources().getDrawable(R.drawable.inbg_selector));
					text_random.setTextColor(getResources().getColorStateList(R.drawable.intext_selector));

					text_repate.setBackground(getResources().getDrawable(R.drawable.bg_selector));
					text_repate.setTextColor(getResources().getColorStateList(R.drawable.text_selector));

					isShuffle = true;
					isRepeat = false;
				}
			}
		});

		text_repate = defineTxt(R.id.text_repate);
		text_repate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRepeat) {
					isRepeat = false;
					text_repate.setBackground(getResources().getDrawable(R.drawable.bg_selector));
					text_repate.setTextColor(getResources().getColorStateList(R.drawable.text_selector));

					Toast.makeText(getApplicationContext(), "تم تعطيل التكرار", Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(getApplicationContext(), "تم تفعيل التكرار", Toast.LENGTH_LONG).show();
					text_random.setBackground(getResources().getDrawable(R.drawable.bg_selector));
					text_random.setTextColor(getResources().getColorStateList(R.drawable.text_selector));
					text_repate.setBackground(getResources().getDrawable(R.drawable.inbg_selector));
					text_repate.setTextColor(getResources().getColorStateList(R.drawable.intext_selector));

					isRepeat = true;
					isShuffle = false;
				}
			}
		});

		text_play = defineTxt(R.id.text_play);
		text_play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				play();
			}

		});
		text_pause = defineTxt(R.id.text_pause);
		text_pause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Pausing also clears the notification. Resuming here does not post it again; only
				// play() does.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					text_pause.setText(getResources().getString(R.string.fa_play));
					notificationManager.cancelAll();



				} else {
					mediaPlayer.start();
					text_pause.setText(getResources().getString(R.string.fa_pause));

				}
			}

		});

		text_backward = defineTxt(R.id.text_backward);
		text_backward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer == null)
					return;
				// The player is reset and the timer stopped before any bound check. At the first
				// surah, the press therefore stops playback and selects nothing new.
				fixPlayer();
				if (Info.SurahPostion > 0) {
					int newp = Info.SurahPostion - 1;
					// The new choice goes into the shared Info state and is also persisted, so the
					// next launch restores it through fixHistroy. For example, position 3 becomes
					// 2.
					Info.setSurah(newp, Info.mSurahsArray[newp], Info.mSurahsIDArray[newp]);
					putSurahHistory(newp, Info.mSurahsArray[newp], Info.mSurahsIDArray[newp]);
					play();
				}
			}

		});
		text_forward = defineTxt(R.id.text_forward);
		text_forward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer == null)
					return;
				fixPlayer();
				Toast.makeText(getApplicationContext(), "play", Toast.LENGTH_LONG).show();
				// With 114 entries the last index is 113, so a press at 113 only stops playback.
				if (Info.SurahPostion < Info.mSurahsArray.length - 1) {
					int newp = Info.SurahPostion + 1;
					Info.setSurah(newp, Info.mSurahsArray[newp], Info.mSurahsIDArray[newp]);
					putSurahHistory(newp, Info.mSurahsArray[newp], Info.mSurahsIDArray[newp]);
					play();
				}
			}

		});
		seekBar1 = findViewById(R.id.seekBar1);
		seekBar1.setProgress(0);
		seekBar1.setSecondaryProgress(0);
		seekBar1.setOnSeekBarChangeListener(this);
		progressBar1 = findViewById(R.id.progressBar1);

		// History must be restored before the checks below, because they read the reciter and
		// surah fields that this call fills in.
		fixHistroy();
		if (Info.IS_SELCTED_RECITER()) {
			// The surah list is built before any play(), because play() indexes Info.mSurahsArray
			// by the stored position.
			fixUncomplteList();
			reciter_name.setText(Info.RECITER_NAME);
			if (Info.isSelectedSurah()) {
				surah_name.setText(Info.SurahName);
				// The player and call listener exist only once a surah is selected. Otherwise the
				// user is routed to the picker instead. A screen recreated while a player runs takes
				// that player over.
				if (mediaPlayer == null)
					mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				fixcalles();
				fixFav();
				// Playback starts at once only when the launching intent carries isSelect set to
				// true. Otherwise the user presses play.
				Boolean isSelect = getIntent().getBooleanExtra("isSelect", false);
				if (isSelect) {
					play();
				}

			} else {
				// The picker is opened on top, and this screen stays in the back stack.
				Intent i = new Intent(ac, SurahsActivity.class);
				startActivity(i);
			}
		} else {
			Intent i = new Intent(ac, ReciterActivity.class);
			startActivity(i);
		}
		ly_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While audio is playing, exit asks whether to close or keep playing in the
				// background. Otherwise the player is released and the screen finishes.
				if (mediaPlayer != null){
					if (mediaPlayer.isPlaying()) { 
						CloseDilog();
					}else {
						// The refresh task is removed before release, because it reads mediaPlayer
						// on every run.
						mHandler.removeCallbacks(mUpdateTimeTask);
						mediaPlayer.release();
						mediaPlayer = null;
						finish();
					}
				}else{
					mHandler.removeCallbacks(mUpdateTimeTask);
					mediaPlayer = null;
					finish();
				}


			}
		});
		ly_reciter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ac, ReciterActivity.class);
				startActivity(i);
			}
		});
		ly_surash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Info.IS_SELCTED_RECITER()) {
					Intent i = new Intent(ac, SurahsActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(ac, ReciterActivity.class);
					startActivity(i);
				}
			}
		});

		if (Info.isNetworkAvailable(getApplicationContext())) {

			doUpdate();

		} else {
			webView1.setVisibility(View.INVISIBLE);
		}
		// The flag is cleared before the prompt is posted, so the prompt is shown at most once per
		// install.
		if (Info.IS_SELCTED_RECITER() && Info.isSelectedSurah() && getBool("is_first_open", true)) {
			put("is_first_open", false);

			// This posts itself and then removes it at once, so it runs only once, 3 seconds after
			// the first qualifying open, unless the screen is destroyed before then.
			final Runnable r = new Runnable() {
				public void run() {
					LikeDilog();
					handler.postDelayed(this, 3000);
					handler.removeCallbacks(this);
				}
			};

			// Stored in a field so that onDestroy can drop the pending prompt.
			handler = new Handler();
			handler.postDelayed(r, 3000);
		}
	}
	Handler handler;
	/**
	 * Shows a non-cancelable prompt. The first button opens the page URI with ACTION_VIEW, and the
	 * second only closes the dialog. A missing resource is swallowed and nothing is shown.
	 */
	public void LikeDilog() {
		try {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("فيسبوك");
			alertDialog.setMessage("تم عمل صفحة تطبيق على الفيس بوك ندعوك للانضمام اليها");
			alertDialog.setButton("انضمام", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("fb://page/000000000000000"));
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "شكرا لك  جاري فتح الصفحة ", Toast.LENGTH_LONG).show();
				}
			});
			alertDialog.setButton2("ليس الان", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Resources.NotFoundException e1) {
		}
	}
	/**
	 * The cached ad settings are applied first, so the ad reflects the last known state before any
	 * network reply. Appending the current milliseconds gives each settings request a distinct
	 * URL.
	 */
	void doUpdate() {
		ad.setAd(getBool("haveAd", true));
		ad.setAdLink(get("adLink", add_link));
		ad.requestAd();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Info.SETTINGS_LINK + "?tmp" + System.currentTimeMillis(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject data = new JSONObject(response);
					// The casts expect integer JSON values. A missing key raises JSONException,
					// which is logged, and then nothing is applied.
					int haveAd = (Integer) data.get("haveAd");
					String adLink = data.get("adLink").toString();
					int success = (Integer) data.get("success");
					int version = (Integer) data.get("version");
					int list = (Integer) data.get("list");

					// Only a reply with success equal to 1 changes ads, version or list state.
					if (success == 1) {
						// Ads are switched on with the stored link if they were off. If they were
						// already on, they switch only when the server link differs from the
						// stored one.
						if (haveAd == 1) {
							if (!getBool("haveAd", true)) {
								ad.setAd(true);
								ad.setAdLink(get("adLink", add_link));
								ad.requestAd();
							} else if (!get("adLink", add_link).equals(adLink)) {
								ad.setAd(true);
								ad.setAdLink(adLink);
								ad.requestAd();
							}
							put("haveAd", true);

						} else {
							if (get("adLink", add_link) != adLink && getBool("haveAd", true)) {
								ad.setAd(false);
								ad.setAdLink(get("adLink", add_link));
								ad.requestAd();
							}
							// The stored flag ends false in this branch whether or not the ad was
							// refreshed.
							put("haveAd", false);
						}
						// The new link is saved only after the comparisons above, so those
						// comparisons saw the previous value.
						put("adLink", adLink);
						// For example, a server version of 8 against APP_VERSION 7 stores the
						// server's update link and shows the update dialog.
						if (version > APP_VERSION) {
							update_link = data.getString("update");
							updateDilog();
						}
						// The stored list number defaults to 1. A server value of 2 is saved and
						// starts a download. Because it is saved first, a failed download is not
						// retried until the server number rises again.
						if (list > get("list", 1)) {
							put("list", list);
							updateList();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * The update button opens update_link, which is either the default or the value doUpdate just
	 * read.
	 */
	void updateDilog() {
		try {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("تحديث جديد ");
			alertDialog.setMessage("توفر تحديث جديد لتطبيق مع اضافة ميزات اخرى");
			alertDialog.setButton("تحديث", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(update_link));
					startActivity(i);
				}
			});
			alertDialog.setButton2("ليس الان", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Resources.NotFoundException e1) {
		}
	}

	/**
	 * The reciter list is written to disk, and a toast appears only if the write succeeds. A
	 * failed request does nothing.
	 */
	void updateList() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Info.RECITERS_LINK, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (SaveToFile(response))
					Toast.makeText(getApplicationContext(), "تم تحديث قائمة القراء", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}

		});
	}

	/**
	 * Info.BASE_FILE is joined directly with "list.js", so it must end in a path separator. mkdir
	 * creates only the last directory level. An existing file is overwritten, and true is returned
	 * only after the writer has been closed.
	 */
	private boolean SaveToFile(String dataText) {

		File base = new File(Info.BASE_FILE);
		if (!base.exists())
			base.mkdir();

		File myFile = new File(Info.BASE_FILE + "list.js");
		try {
			myFile.createNewFile();
			try (FileOutputStream fOut = new FileOutputStream(myFile);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
				myOutWriter.append(dataText);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A part-written list would leave the reciter picker empty, so the shipped list is used.
			myFile.delete();
			return false;
		}

	}

	/**
	 * Static, so it outlives this screen and is reused when the screen is recreated. Null means
	 * there is no player, and every release path sets it back to null.
	 */
	public static MediaPlayer mediaPlayer = null;
	/**
	 * Compared against the server's "version" in doUpdate.
	 */
	static int APP_VERSION = 7;
	static String update_link = "https://play.google.com/store/apps/details?id=com.mos7af.mp3quran";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private TextView defineTxt(int id) {
		return findViewById(id);
	}

	private LinearLayout defineLY(int id) {
		return findViewById(id);
	}

	/**
	 * Empty strings and position 0 are the defaults when nothing has been saved, so a first launch
	 * restores an empty selection.
	 */
	public void fixHistroy() {
		Info.SET_RECITER(prefs.getString("rc_name", ""), prefs.getString("rc_link", ""), prefs.getString("rc_not", ""),
				prefs.getString("notlist", ""));
		Info.setSurah(prefs.getInt("SurahPostion", 0), prefs.getString("SurahName", ""), prefs.getString("SurahId", ""));

	}

	/**
	 * A complete reciter uses the full name and id arrays. Otherwise the reciter's comma list
	 * holds 1-based surah numbers: "1,2,114" maps to indices 0, 1 and 113. An entry that fails to
	 * parse, such as " 2" with a space, falls back to index 0.
	 */
	public void fixUncomplteList() {
		String mSurahsArray[], mSurahsIDArray[];
		if (Info.IS_COMPLATE_RECITER()) {
			mSurahsArray = getResources().getStringArray(R.array.surahs_array);
			mSurahsIDArray = getResources().getStringArray(R.array.surahs_id_array);
		} else {
			String[] mNotCompleteArray = covertStringtoStringArray(Info.RECITER_NOTCOMPLATE_LIST, ",");
			String[] tempNameArray = getResources().getStringArray(R.array.surahs_array);
			String[] tempIDArray = getResources().getStringArray(R.array.surahs_id_array);
			mSurahsArray = new String[mNotCompleteArray.length];
			mSurahsIDArray = new String[mNotCompleteArray.length];

			int tempIndex;
			for (int i = 0; i < mNotCompleteArray.length; i++) {
				try {
					tempIndex = Integer.parseInt(mNotCompleteArray[i]);
					tempIndex--;
				} catch (NumberFormatException e) {
					e.printStackTrace();
					tempIndex = 0;
				}

				mSurahsArray[i] = tempNameArray[tempIndex];
				mSurahsIDArray[i] = tempIDArray[tempIndex];
			}

		}
		Info.mSurahsArray = mSurahsArray;
		Info.mSurahsIDArray = mSurahsIDArray;
	}

	public String[] covertStringtoStringArray(String srcString, String splitString) {
		// split treats its argument as a regular expression. A plain comma matches literally.
		return srcString.split(splitString);
	}

	/**
	 * Ringing pauses the player and remembers whether it was playing. Idle resumes it only in that
	 * case. Off-hook is not handled, so an answered call resumes playback once it ends.
	 */
	public void fixcalles() {
		telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (phoneRang) {
						phoneRang = false;
						if (WasPlayingWhenRang) {
							mediaPlayer.start();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					WasPlayingWhenRang = false;
					if (mediaPlayer != null) {
						WasPlayingWhenRang = mediaPlayer.isPlaying();
						mediaPlayer.pause();
					}
					phoneRang = true;
					break;
				}
			}

		};
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void setFav(String suraname, Boolean result) {
		// The key joins the reciter name and the surah id, so the same surah is marked separately
		// for each reciter. The click handler passes Info.SurahId here.
		prefs.edit().putBoolean("MP3QURANPROFAVRITE_" + Info.RECITER_NAME + "_" + suraname, result).commit();
	}

	private Boolean getFav(String suraname) {
		return prefs.getBoolean("MP3QURANPROFAVRITE_" + Info.RECITER_NAME + "_" + suraname, false);
	}

	private void fixFav() {
		if (getFav(Info.SurahId))
			favrite_checkbox.setChecked(true);
		else
			favrite_checkbox.setChecked(false);

	}

	/**
	 * Static, and it uses the static prefs, so onCreate must have run first.
	 */
	static void putSurahHistory(int SurahPostion, String SurahName, String SurahId) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("SurahPostion", SurahPostion);
		editor.putString("SurahName", SurahName);
		editor.putString("SurahId", SurahId);
		editor.commit();

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		/**
		 * Method which updates the SeekBar secondary progress by current song
		 * loading from URL position
		 * */
		seekBar1.setSecondaryProgress(percent);
		// The spinner shows while the buffered percent has not reached 100 and is at or behind
		// the play position. For example, buffered 40 with progress 45 shows it, while buffered
		// 100 always hides it.
		if (percent != 100 && percent <= seekBar1.getProgress()) {
			progressBar1.setVisibility(View.VISIBLE);
		} else {
			progressBar1.setVisibility(View.GONE);
		}

	}

	/**
	 * Start only if playback is not already running. The max of 100 matches the percent values
	 * used for buffering and progress. The refresh loop is scheduled in every case.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			progressBar1.setVisibility(View.GONE);
			text_play.setVisibility(View.GONE);
			text_pause.setVisibility(View.VISIBLE);
			seekBar1.setProgress(0);
			seekBar1.setMax(100);
		}

		/**
		 * Update Progress bar corresponding to the current playing song
		 * */
		updateProgressBar();

	}

	/**
	 * The player is reset before the next choice because setDataSource needs an idle player.
	 * Shuffle draws any index from 0 to length-1, which may be the same surah. Sequential play
	 * stops after the last one. No branch here calls putSurahHistory.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		fixPlayer();

		if (isRepeat) {
			play();
		} else if (isShuffle) {
			Random rand = new Random();
			int newpost = rand.nextInt(Info.mSurahsArray.length);
			Info.setSurah(newpost, Info.mSurahsArray[newpost], Info.mSurahsIDArray[newpost]);
			play();
		} else {
			if (Info.SurahPostion < Info.mSurahsArray.length - 1) {
				int newp = Info.SurahPostion + 1;
				Info.setSurah(newp, Info.mSurahsArray[newp], Info.mSurahsIDArray[newp]);
				play();
			}
		}

	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fixPlayer();
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	/**
	 * Stops the refresh loop so it does not move the thumb while the user drags it.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);

	}

	/**
	 * The drop position is converted from percent to milliseconds against the current duration,
	 * and then the loop restarts.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mediaPlayer == null)
			return;
		mHandler.removeCallbacks(mUpdateTimeTask);

		// get total duration
		int totalDuration = mediaPlayer.getDuration();

		// convert progress (in percent) to a position
		int currentPosition = Info.progressToTimer(seekBar.getProgress(), totalDuration);
		// forward or backward to certain seconds
		mediaPlayer.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();

	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		// Posts the task once. The task reposts itself, so calling this twice without removing the
		// task first would run two loops.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * - Repeating task that refreshes the timers and the seekbar
	 * */
	private static Runnable mUpdateTimeTask = new Runnable() {

		// The task dereferences the static player on every run, so it must be removed before the
		// player is released or set to null.
		public void run() {
			long totalDuration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();

			// Displaying Total Duration time
			total_time.setText(Info.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			start_time.setText(Info.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = (int) (Info.getProgressPercentage(currentDuration, totalDuration));
			seekBar1.setProgress(progress);

			// Running this task again after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * reset returns the player to the idle state so that a new data source can be set. The UI goes
	 * back to the stopped layout with the play button showing.
	 */
	private void fixPlayer() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mediaPlayer.reset();
		text_pause.setVisibility(View.GONE);
		text_pause.setText(getResources().getString(R.string.fa_pause));
		text_play.setVisibility(View.VISIBLE);
		seekBar1.setProgress(0);
		seekBar1.setSecondaryProgress(0);
		seekBar1.setMax(100);
		start_time.setText("0:00");
		progressBar1.setVisibility(View.GONE);
	}

	/**
	 * Static, and requires a live player and a finished onCreate, because it dereferences
	 * mediaPlayer and ac.
	 */
	public static void removeHandel() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
		ac.finish();

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Unregisters the call listener, drops the pending first-open prompt and clears notifications.
	 * The static player is not touched here.
	 */
	@Override
	public void onDestroy() {
		if (telephonyManager != null)
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		try {
			if(notificationManager != null)
				notificationManager.cancelAll();
		} catch (Exception e) {
		}
		super.onDestroy();
	}


	/**
	 * The stream link is Info.RECITER_LINK and the surah id concatenated with no separator.
	 * prepareAsync returns at once, and onPrepared starts the audio. When offline, the player is
	 * left reset and only a toast is shown.
	 */
	public void play() {
		// With no surah chosen, as when the user backs out of a picker, there is nothing to play.
		if (!Info.isSelectedSurah())
			return;
		fixFav();
		String path = Info.RECITER_LINK;
		String Surah = Info.SurahId;
		reciter_name.setText(Info.RECITER_NAME);
		surah_name.setText(Info.mSurahsArray[Info.SurahPostion]);
		String link = path + Surah;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		if (Info.isNetworkAvailable(getApplicationContext())) {
			progressBar1.setVisibility(View.VISIBLE);
			// The notification is posted before preparing, so it appears even if the stream later
			// fails.
			CreateNtf(Info.SurahName);
			try {

				mediaPlayer.setDataSource(link);
				mediaPlayer.prepareAsync();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "استخدام التطبيق يتطلب اتصال بالانترنت", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Notification id 1 is reused, so each call replaces the previous one. The ongoing flag keeps
	 * it from being swiped away, and tapping it relaunches this screen with its own intent. Any
	 * exception is swallowed.
	 */
	public void CreateNtf(String text) {
		try {
			 notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);


			PendingIntent pi = PendingIntent.getActivity(this, 0, getIntent(), Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification notificationView = new Notification();
			notificationView.icon = R.drawable.ic_launcher;
			notificationView.flags |= Notification.FLAG_ONGOING_EVENT;
			notificationView.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.app_name), text, pi);
			notificationManager.notify(1, notificationView);
		} catch (Exception e) {
		}
	}

	/**
	 * Finishes the screen without stopping or releasing the player.
	 */
	public static void killPlayer() {
		ac.finish();
	}

	/**
	 * Back during playback opens the close dialog and returns false, which skips the default back
	 * handling. Back when not playing releases the player and finishes, then falls through to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			if (mediaPlayer != null){
				if (mediaPlayer.isPlaying()) {
					CloseDilog();
					return false;
				}else {
					mHandler.removeCallbacks(mUpdateTimeTask);
					mediaPlayer.release();
					mediaPlayer = null;
					finish();
				}
			}else{
				mHandler.removeCallbacks(mUpdateTimeTask);
				mediaPlayer = null;
				finish();
			}

		} else if ((keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			ac.moveTaskToBack(true);

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * "Close" stops and releases a playing player through removeHandel, or finishes the screen
	 * when there is no player. "Background" moves the task to the back while audio continues.
	 */
	public void CloseDilog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("هل تريد اغلاق التطبيق ؟ ام تشغيل التطبيق بالخلفية");
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("اغلاق التطبيق",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if(mediaPlayer != null){
					if (mediaPlayer.isPlaying()){
						notificationManager.cancelAll();
						removeHandel();
					}
				}else {
					finish();
				}
			


			}
		});
		builder.setPositiveButton("تشغيل بالخلفية",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ac.moveTaskToBack(true);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * These helpers use the package-named store and commit synchronously, so a value is saved
	 * before the next line reads it.
	 */
	void put(String key, String value) {
		SharedPreferences SP = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SP.edit().putString(key, value).commit();
	}

	void put(String key, int value) {
		SharedPreferences SP = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SP.edit().putInt(key, value).commit();
	}

	void put(String key, boolean value) {
		SharedPreferences SP = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SP.edit().putBoolean(key, value).commit();
	}

	String get(String key, String def) {
		SharedPreferences SP = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		return SP.getString(key, def);
	}

	int get(String key, int def) {
		SharedPreferences SP = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		return SP.getInt(key, def);
	}

	boolean getBool(String key, boolean def) {
		SharedPreferences SP = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		return SP.getBoolean(key, def);
	}

}
