/*
 * Holds the app's shared state in static fields: server links, the storage folder, the chosen
 * reciter and surah, and the surah lists, which activities read and write directly without any
 * instance. The IS_ and is checks treat an empty string as nothing chosen. The remaining helpers
 * turn playback positions into text and seek-bar percentages.
 */
package in.baha2.quran;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class Info {
	// The app's own server. These are placeholders: the start command and the tests point them
	// at the settings server's stand-in on this machine.
	static String SETTINGS_LINK = "http://settings.example/settings.js";
	static String RECITERS_LINK = "http://settings.example/list.js";
	// The app's folder on external storage. It ends in a separator, since "list.js" is appended.
	static String BASE_FILE = Environment.getExternalStorageDirectory() + File.separator + "quran" + File.separator;

	static String RECITER_NAME = "";
	static String RECITER_LINK = "";
	// "1" marks a reciter who has only the surahs in RECITER_NOTCOMPLATE_LIST.
	static String RECITER_NOTCOMPLATE = "";
	static String RECITER_NOTCOMPLATE_LIST = "";

	static int SurahPostion = 0;
	static String SurahName = "";
	static String SurahId = "";
	/**
	 * Parallel arrays: the name and the file id of one surah share an index, and SurahPostion
	 * points into both.
	 */
	static String[] mSurahsArray, mSurahsIDArray;

	static void SET_RECITER(String name, String link, String notFlag, String notList) {
		RECITER_NAME = name;
		RECITER_LINK = link;
		RECITER_NOTCOMPLATE = notFlag;
		RECITER_NOTCOMPLATE_LIST = notList;
	}

	static boolean IS_SELCTED_RECITER() {
		return !RECITER_LINK.equals("");
	}

	static boolean IS_COMPLATE_RECITER() {
		return !RECITER_NOTCOMPLATE.equals("1");
	}

	static void setSurah(int position, String name, String id) {
		SurahPostion = position;
		SurahName = name;
		SurahId = id;
	}

	static boolean isSelectedSurah() {
		return !SurahId.equals("");
	}

	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	// "m:ss", or "h:mm:ss" from an hour on.
	static String milliSecondsToTimer(long ms) {
		// Milliseconds are truncated to whole seconds, so 5999 gives "0:05"; 3725000 gives 3725 s,
		// that is 1 hour, 62 % 60 = 2 minutes and 5 seconds, "1:02:05".
		long seconds = ms / 1000;
		long hours = seconds / 3600, minutes = seconds / 60 % 60;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
		return String.format("%d:%02d", minutes, seconds % 60);
	}

	static double getProgressPercentage(long currentDuration, long totalDuration) {
		// A zero totalDuration gives Infinity or NaN through double division, not an exception.
		return 100.0 * currentDuration / totalDuration;
	}

	static int progressToTimer(int progress, int totalDuration) {
		// The long product avoids int overflow, which would start when totalDuration passes about
		// 21474836 ms; 25 of 60000 gives 15000.
		return (int) ((long) totalDuration * progress / 100);
	}
}
