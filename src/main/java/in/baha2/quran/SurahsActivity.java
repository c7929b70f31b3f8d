/*
 * Lists the surah names in Info.mSurahsArray; a tap records that surah through putSurahHistory and
 * restarts the player with isSelect set. restartPlayer is shared with ReciterActivity.
 */
package in.baha2.quran;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SurahsActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Info.mSurahsArray));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		PlayerActivity.putSurahHistory(position, Info.mSurahsArray[position], Info.mSurahsIDArray[position]);
		restartPlayer(this, new Intent(this, PlayerActivity.class).putExtra("isSelect", true));
	}

	// Ends the running player and starts it anew with the picked reciter or surah.
	static void restartPlayer(Activity picker, Intent player) {
		// Which teardown runs depends only on whether a MediaPlayer exists.
		if (PlayerActivity.mediaPlayer != null)
			PlayerActivity.removeHandel();
		else
			PlayerActivity.killPlayer();
		picker.startActivity(player);
		// Finishing the picker keeps it off the back stack behind the new player.
		picker.finish();
	}
}
