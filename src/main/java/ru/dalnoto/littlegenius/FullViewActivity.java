/*
 * Shows the items of a JSON file one at a time, full screen, each with a title, a background
 * picture and narration, while looping background music plays and a banner ad sits at the bottom.
 * onCreate loads the file named by the intent, starts at the intent's item index and runs the
 * slideshow, whose Timer posts a step forward to the UI thread every interval. Every move to an
 * item goes through setViewData, which wraps the index, redraws and calls playSound. When the
 * narration ends, its completion listener starts the item's second sound if it has one.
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
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen slideshow of JSON items. mediaPlayer plays the narration, sound1Player the item's
 * second sound and musicPlayer the looping background music.
 */
public class FullViewActivity extends Activity implements MediaPlayer.OnPreparedListener {
    JSONObject jsonData;
    MyTools tools;
    /**
     * Position in the "items" array; setViewData brings it back into range after each step.
     */
    int index = 0;
    /**
     * Milliseconds between slides; the first change also waits this long after the slideshow
     * starts.
     */
    int interval = 5000;
    boolean is_slideshow = false;
    /**
     * Replaced each time the slideshow starts, because a cancelled Timer cannot schedule again.
     */
    Timer timer = new Timer();
    /**
     * Created during construction on the UI thread, so runnables posted to it run there.
     */
    final Handler handler = new Handler();
    MediaPlayer mediaPlayer = new MediaPlayer();
    MediaPlayer sound1Player = new MediaPlayer();
    MediaPlayer musicPlayer = new MediaPlayer();
    /**
     * Read by TimerMethod, so timer ticks while the activity is in the background do not change
     * the slide.
     */
    boolean paused = false;
    // What played when the activity paused, so that onResume starts only that again.
    boolean sound1_playing = false;
    boolean music_playing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.tools = new MyTools(this);
        ((ImageView) findViewById(R.id.ibtnHome)).setAlpha(127);
        ((ImageView) findViewById(R.id.ibtnSound)).setAlpha(127);
        ((ImageView) findViewById(R.id.ibtnNext)).setAlpha(127);
        ((ImageView) findViewById(R.id.ibtnPrev)).setAlpha(127);
        ((ImageView) findViewById(R.id.ibtnBgSound)).setAlpha(150);
        ((ImageView) findViewById(R.id.ibtnSlide)).setAlpha(150);
        // jsonData has to be loaded before setViewData and playBgMusic, which both read it.
        Intent intent = getIntent();
        this.index = intent.getIntExtra("id", 0);
        this.jsonData = this.tools.loadJsonFile(intent.getStringExtra("file"));
        // A delta of 0 shows the item from the intent, after bringing an out-of-range index back
        // into the array.
        setViewData(0);
        playBgMusic();
        // is_slideshow starts false, so this call turns the slideshow on and schedules the timer.
        onSlideClick(null);
        showAdMob();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mediaPlayer.pause();
        // The playing state is read before pausing, since isPlaying reports false afterwards.
        this.sound1_playing = this.sound1Player.isPlaying();
        this.music_playing = this.musicPlayer.isPlaying();
        this.sound1Player.pause();
        this.musicPlayer.pause();
        this.paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finished second sound or music the user turned off stays quiet.
        if (this.sound1_playing) {
            this.sound1Player.start();
        }
        if (this.music_playing) {
            this.musicPlayer.start();
        }
        this.paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further slide ticks before the players are released.
        this.timer.cancel();
        this.mediaPlayer.release();
        this.sound1Player.release();
        this.musicPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Start callback for the narration player, registered in playSound.
        mp.start();
    }

    /**
     * Toggles the music; the icon shows the new state, sound_off once paused.
     */
    public void onMusicClick(View v) {
        if (this.musicPlayer.isPlaying()) {
            ((ImageView) findViewById(R.id.ibtnBgSound)).setImageResource(R.drawable.sound_off);
            this.musicPlayer.pause();
            return;
        }
        ((ImageView) findViewById(R.id.ibtnBgSound)).setImageResource(R.drawable.sound_on);
        this.musicPlayer.start();
    }

    public void onHomeClick(View v) {
        // Cancels ticks so no slide change runs while the activity finishes; the caller gets
        // RESULT_OK with an empty intent.
        this.timer.cancel();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSlideClick(View v) {
        // Flips between running and stopped; the button shows the action the next click will take,
        // start while stopped and stop while running.
        if (this.is_slideshow) {
            ((ImageView) findViewById(R.id.ibtnSlide)).setImageResource(R.drawable.start);
            this.timer.cancel();
        } else {
            ((ImageView) findViewById(R.id.ibtnSlide)).setImageResource(R.drawable.stop);
            setTimer();
        }
        this.is_slideshow = !this.is_slideshow;
    }

    /**
     * Runs on the UI thread for each tick and advances one item, wrapping at the end, unless the
     * activity is paused.
     */
    private void TimerMethod() {
        if (!this.paused) {
            setViewData(1);
        }
    }

    private void setTimer() {
        this.timer = new Timer();
        // Timer ticks run off the UI thread, so the slide change is posted back to it
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                FullViewActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FullViewActivity.this.TimerMethod();
                    }
                });
            }
        };
        // With interval 5000, the first slide change comes 5 s after the start and then every 5 s.
        this.timer.schedule(timerTask, this.interval, this.interval);
    }

    public void onPrevClick(View v) {
        setViewData(-1);
    }

    public void onNextClick(View v) {
        setViewData(1);
    }

    public void onTitleClick(View v) {
        playSound();
    }

    /**
     * Moves by delta (-1, 0 or 1) and shows the new item. Both players are stopped first so the
     * old item's sounds do not overlap the new narration. With 5 items, index 4 plus 1 gives 5,
     * past the last position 4, so it becomes 0; index 0 minus 1 gives -1 and becomes 4. A JSON
     * error is printed and ends the update at the failing step.
     */
    public void setViewData(int delta) {
        this.index += delta;
        try {
            this.mediaPlayer.stop();
            this.sound1Player.stop();
            if (this.index > this.jsonData.getJSONArray("items").length() - 1) {
                this.index = 0;
            }
            if (this.index < 0) {
                this.index = this.jsonData.getJSONArray("items").length() - 1;
            }
            JSONObject item = this.jsonData.getJSONArray("items").getJSONObject(this.index);
            ((TextView) findViewById(R.id.fullTitle)).setText(item.getString("title"));
            // Hex digits without the leading hash; an item without a colour gets a blue title
            // ("0000FF").
            String color = item.optString("color", "0000FF");
            ((TextView) findViewById(R.id.fullTitle)).setTextColor(Color.parseColor("#" + color));
            // The sound button is hidden but keeps its space when the item has no sound1.
            findViewById(R.id.ibtnSound).setVisibility(item.optString("sound1", "").compareTo("") == 0 ? View.INVISIBLE : View.VISIBLE);
            // The "full" value names a drawable resource that becomes the background; playSound
            // then starts the narration for the new index.
            findViewById(R.id.fullView).setBackgroundResource(this.tools.getResourcesIdByName(item.getString("full")));
            playSound();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the file named in the "music" object from the assets mp3 folder on a fresh player; the
     * prepared listener turns on looping and applies the object's "volume" to both channels before
     * starting. A failure, including a missing music object, is logged and the descriptor closed.
     */
    public void playBgMusic() {
        AssetFileDescriptor descriptor = null;
        try {
            JSONObject bgmusic = this.jsonData.getJSONObject("music");
            String filename = "mp3/" + bgmusic.getString("file");
            // If openFd fails, descriptor stays null and the old player is not yet released.
            descriptor = getAssets().openFd(filename);
            this.musicPlayer.release();
            this.musicPlayer = new MediaPlayer();
            this.musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            this.musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        double vol = FullViewActivity.this.jsonData.getJSONObject("music").getDouble("volume");
                        mp.setLooping(true);
                        mp.setVolume((float) vol, (float) vol);
                        mp.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The hardware volume keys control this sound.
            this.musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.musicPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player already has its data source, so the descriptor is closed before the
            // synchronous prepare, after which the prepared listener starts playback.
            descriptor.close();
            this.musicPlayer.prepare();
        } catch (Exception e) {
            Log.v("MPLAYER2", e.getMessage());
            MyTools.closeQuietly(descriptor);
        }
    }

    /**
     * Plays the current item's "sound1" from the assets mp3 folder at half volume on a new player.
     * It is reached from the narration's completion listener with a null View, and the argument is
     * not read.
     */
    public void playSound1(View v) {
        AssetFileDescriptor descriptor = null;
        try {
            this.sound1Player.stop();
            this.sound1Player.release();
            // The released player is replaced at once, so a missing sound leaves one that can stop.
            this.sound1Player = new MediaPlayer();
            // Reads the item at the index current when called, so after a slide change it plays
            // the new item's sound.
            JSONObject item = this.jsonData.getJSONArray("items").getJSONObject(this.index);
            String filename = "mp3/" + item.getString("sound1");
            Log.d("PLAY1", filename);
            descriptor = getAssets().openFd(filename);
            this.sound1Player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            this.sound1Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0.5f, 0.5f);
                    mp.start();
                }
            });
            this.sound1Player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.sound1Player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            this.sound1Player.prepare();
        } catch (Exception e) {
            Log.v("MPLAYER1", e.getMessage());
            MyTools.closeQuietly(descriptor);
        }
    }

    /**
     * Plays the current item's "sound" file from a folder named by the lang string: for "cat.mp3"
     * the path is the lang value followed by "/mp3/cat.mp3". The activity itself is the prepared
     * listener that starts playback. It runs on each slide change and on a title click.
     */
    public void playSound() {
        AssetFileDescriptor descriptor = null;
        try {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            // The released player is replaced at once, so a missing narration leaves one that can
            // stop.
            this.mediaPlayer = new MediaPlayer();
            JSONObject item = this.jsonData.getJSONArray("items").getJSONObject(this.index);
            String filename = getString(R.string.lang) + "/mp3/" + item.getString("sound");
            Log.d("PLAY", filename);
            descriptor = getAssets().openFd(filename);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            // On narration end the item is looked up again by the current index, and sound1 plays
            // only when it is non-empty, so an item without one leaves only the music.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        JSONObject currentItem = FullViewActivity.this.jsonData.getJSONArray("items").getJSONObject(FullViewActivity.this.index);
                        String sound1 = currentItem.optString("sound1", "");
                        if (sound1.compareTo("") != 0) {
                            FullViewActivity.this.playSound1(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // prepare blocks until the player is ready; onPrepared then starts playback.
            this.mediaPlayer.prepare();
        } catch (Exception e) {
            Log.v("MPLAYER", e.getMessage());
            MyTools.closeQuietly(descriptor);
        }
    }

    /**
     * Adds a banner to the full-view layout at run time, sized by screen width: a width of 320
     * gives BANNER with no bottom margin, 800 gives IAB_BANNER with a 2 pixel bottom margin.
     */
    public void showAdMob() {
        Log.d("skazki", "call showAdMob");
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AdSize size = AdSize.BANNER;
        if (display.getWidth() > 480) {
            size = AdSize.IAB_BANNER;
        }
        // The ad unit id comes from the admob_publisher_id string resource.
        AdView adView = new AdView(this, size, getString(R.string.admob_publisher_id));
        adView.loadAd(new AdRequest());
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.setMargins(0, 0, 0, display.getWidth() <= 480 ? 0 : 2);
        // Pins the ad to the bottom centre.
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.fullView);
        layout.addView(adView, adParams);
    }
}
