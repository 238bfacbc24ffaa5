/*
 * Builds a subcategory screen from a JSON file picked by the "file" intent extra and the language
 * string. onCreate sets the title, background and text colour, lays the items out in rows of three
 * cells, starts background music and adds a banner ad at the bottom. The jo field, loaded once in
 * onCreate, is read again by playSound on every resume. addNewCatsCell depends on ll (the current
 * row) and color, so both must be set before any cell is added. Tapping a cell opens
 * FullViewActivity with the data file path and the tapped index, while the home action returns
 * RESULT_OK and finishes.
 */
package ru.dalnoto.littlegenius;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatActivity extends Activity {

	MyTools mt;
	LinearLayout ll;
	/**
	 * Counts the rows created so the last row can be padded to three cells.
	 */
	int rows_cnt = 0;
	/**
	 * Hex colour without the leading '#', which addNewCatsCell prepends; it stays white unless the
	 * JSON gives a non-empty "color".
	 */
	String color = "ffffff";
	String datafile = "";
	JSONObject jo;
	
	MediaPlayer mediaPlayer = new MediaPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subcat);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mt = new MyTools(this);
		
		Intent myIntent = getIntent();
		
		// Builds a language-prefixed asset path, e.g. lang "en" and extra "animals" give
		// "en/animals.json".
		datafile = getString(R.string.lang) + "/" + myIntent.getStringExtra("file")+".json";
		jo = mt.loadJsonFile( datafile );
		
		try {
			// A missing "music" key makes getJSONObject throw, so playSound is skipped here.
			if ( jo.getJSONObject("music") != null) { playSound();}
		} catch (JSONException e2) {e2.printStackTrace();}

		try {
			// Title, background and colour share one try, so a missing "title" also leaves the
			// default background and white text.
			String title = jo.getString("title").trim();
			((TextView) findViewById(R.id.subCatTitle)).setText( title );

			String bg = jo.getString("bg").trim();
			findViewById(R.id.subCatMain).setBackgroundResource( mt.getResourcesIdByName( bg ) );

			if( jo.getString("color").compareTo("")!=0) { color = jo.getString("color").trim(); } 							
			
		} catch (Exception e1) {e1.printStackTrace();}
		
		try {
			JSONArray ja;
			ja = jo.getJSONArray("items");
			int i;
			for (i = 0; i < ja.length(); i++) {				
				// Indices 0, 3, 6 and so on each start a new horizontal row, which becomes ll for
				// the next three cells.
				if( (i % 3) == 0) { 
					LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.scrollViewContent);
					ll = new LinearLayout(this);
					mainLayout.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1f));	
					rows_cnt++;
				}
				JSONObject item = ja.getJSONObject(i);

				addNewCatsCell(i, item);

			}
			
			// заполнить пустоту
			for (i = 0; i < ((rows_cnt*3) - ja.length()); i++) {
				// Padding cells carry tag -1 and no content, e.g. 7 items give 3 rows and 2 blank
				// cells, so the last row keeps three equally weighted cells.
				addNewCatsCell(-1, null);
			}			
			
		} catch (JSONException e) { e.printStackTrace(); }
		
		showAdMob();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onPause() {
		Log.d("GENIUS", "call onPause");
		super.onPause();
		// Pausing keeps the position, but onResume throws this player away and starts the track
		// again.
		mediaPlayer.pause();
	}

	protected void onResume() {
		Log.d("GENIUS", "call onResume");
		super.onResume();
		// onResume also runs right after onCreate, so the player started there is released and the
		// music starts over.
		mediaPlayer.release();
		playSound();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}

	public void onHomeClick(View v) {
		mediaPlayer.stop();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onSelectCat(View v) {
		mediaPlayer.stop();
		// For a cell from addNewCatsCell, the tag is the item index it was given.
		String id = v.getTag().toString();
		Log.d("TAG",id);

		Intent intent = new Intent(SubCatActivity.this, FullViewActivity.class);
		// Passes the already language-prefixed path, so the next screen reads the same JSON file.
		intent.putExtra("file", datafile);
		intent.putExtra("id", Integer.parseInt(id));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void addNewCatsCell(int i, JSONObject jo) {

        final LayoutInflater inflater = getLayoutInflater();
        final View vv = inflater.inflate( R.layout.subcatcell, null);
		// The tag is set before the null check, so padding cells also get their index (-1).
		vv.findViewById(R.id.catCell).setTag(i);		
		
		if(jo != null) {
			try {

				vv.findViewById(R.id.catCell).setVisibility(View.VISIBLE);

				String img = jo.getString("img");
				((ImageView) vv.findViewById(R.id.catIcon)).setImageResource(mt.getResourcesIdByName(img));
				((TextView) vv.findViewById(R.id.catTitle)).setText(jo.getString("title"));
				((TextView) vv.findViewById(R.id.catTitle)).setTextColor(Color.parseColor("#"+color));

			} catch (JSONException e) {e.printStackTrace();}
		}
		
		// Appends to the current row, so ll must already exist when this is called.
		ll.addView( vv, 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

	}
	
	public void playSound() {
		AssetFileDescriptor descriptor = null;
		try {

			// Replaces mediaPlayer. onResume releases the old player before calling here. It comes
			// first, so a file without "music" still leaves a fresh player for stop and pause.
			mediaPlayer = new MediaPlayer();

			// A missing "music", "file" or "volume" throws here, leaving the fresh player
			// unprepared and silent.
			JSONObject o = jo.getJSONObject("music");
			String filename = "mp3/" + o.getString("file");
			Log.d("PLAY", filename);
			descriptor = getAssets().openFd( filename );

			float vol = (float) o.getDouble("volume");
			mediaPlayer.setVolume(vol, vol);

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});

			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							return false;
						}
					});

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());

			// The descriptor is closed on success here, or in the catch if an earlier step fails.
			descriptor.close();
			mediaPlayer.prepare();
			
		} catch (Exception e) {
			Log.v("MPLAYER", e.getMessage());
			MyTools.closeQuietly(descriptor);
		}
	}
	
	public void showAdMob() {

		Log.d("skazki", "call showAdMob");

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		AdSize adSize = AdSize.BANNER;
		// Screens wider than 480 pixels get a smart banner, the others a standard banner.
		if (display.getWidth() > 480) {
			adSize = AdSize.SMART_BANNER;
		}

		String PUBLISHER_ID = getString(R.string.admob_publisher_id);
		AdView adsView = new AdView(this, adSize, PUBLISHER_ID);

		AdRequest adRequest = new AdRequest();

		adsView.loadAd(adRequest);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		// Anchors the ad to the bottom centre of subCatMain, on top of the content.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout mycat_main_layout;
		mycat_main_layout = (RelativeLayout) findViewById(R.id.subCatMain);
		mycat_main_layout.addView(adsView, params);
	}

}
