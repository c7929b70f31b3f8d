/*
 * Shows the reciter names from a JSON array and, on a tap, stores the chosen reciter in "MyPref"
 * and restarts the player. The array is parsed once in onCreate and kept in reciters, so a clicked
 * position maps back to its full entry.
 */
package in.baha2.quran;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mos7af.mp3quran.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciterActivity extends ListActivity {
	JSONArray reciters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list downloaded by updateList replaces the one that ships with the app.
		File list = new File(Info.BASE_FILE + "list.js");
		try (InputStream in = list.exists() ? new FileInputStream(list) : getResources().openRawResource(R.raw.reciters)) {
			// The "\\A" delimiter makes the Scanner return the whole stream as one token, so the
			// full text is parsed at once.
			reciters = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			String[] names = new String[reciters.length()];
			for (int i = 0; i < names.length; i++)
				names[i] = reciters.getJSONObject(i).getString("rc_name");
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		JSONObject reciter = reciters.optJSONObject(position);
		SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
		// The four fields are copied under the same keys the JSON uses; optString stores an empty
		// string for a missing field.
		for (String key : new String[] { "rc_name", "rc_link", "rc_not", "notlist" })
			editor.putString(key, reciter.optString(key));
		// The surah position indexes the old reciter's list, so the chosen surah is cleared.
		editor.remove("SurahPostion").remove("SurahName").remove("SurahId").commit();
		SurahsActivity.restartPlayer(this, new Intent(this, PlayerActivity.class));
	}
}
