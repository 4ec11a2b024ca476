/*
 * Lets the user choose background music from a fixed set of bundled tracks, or pick "no music".
 * The current choice arrives as intent extras, and each tap rebuilds the list adapter to mark the
 * new selection. Picking a track also plays a preview through a fresh SoundPool loaded from app
 * assets. The confirm button sends the id and Music object back under the same extra keys and
 * finishes the activity.
 */
package me.velvofen.share;

import android.app.Activity;
import com.solsator.sdk.util.CoordinateValidator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsator.sdk.model.Music;

import java.io.IOException;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;

public class SelectMusicActivity extends BaseActivity {

    private RelativeLayout musicPanel;
    ImageView checkMark;
    private ListView musicListView;
    private TextView confirmButton;
    ArrayList<Music> musicList;
    /**
     * 0 is the value the "no music" panel sets and the default when no id is passed in. The
     * bundled tracks use 1 to 6.
     */
    int selectedMusicId;
    Music selectedMusic;
    private SoundPool soundPool;
    /**
     * Assigned by load and read by the load-complete listener to start playback.
     */
    int soundId;

    private MusicListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectmusic);
        // The numeric second argument is passed to the title bar exactly as written.
        getTitleBar().setTitle(getString(R.string.inter_selectMusic), 17);

        Intent pulledIntent = getIntent();
        selectedMusicId = pulledIntent.getIntExtra("intent_key_musicid", 0);
        selectedMusic = (Music) pulledIntent.getParcelableExtra("intent_key_music");
        musicList = buildMusicList();

        initViews();
        setupAdapter();
        bindListeners();
    }

    private void initViews() {
        musicPanel = (RelativeLayout) findViewById(R.id.nomusic_panel);
        checkMark = (ImageView) findViewById(R.id.nomusic_checkmark);
        musicListView = (ListView) findViewById(R.id.musiclist_view);
        confirmButton = (TextView) findViewById(R.id.header_right_btn);
    }

    /**
     * A new adapter is built on every selection change so each row is redrawn against the current
     * selectedMusicId. The list height is fitted only after the adapter is set.
     */
    final void setupAdapter() {
        adapter = new MusicListAdapter(this);
        adapter.setMusics(musicList);
        adapter.setSelectedMusicId(selectedMusicId);
        musicListView.setAdapter(adapter);
        CoordinateValidator.fitListViewHeight(musicListView);
    }

    private void bindListeners() {
        musicPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMusicId = 0;
                checkMark.setVisibility(View.VISIBLE);
                setupAdapter();
                // Stops any running preview by releasing its pool, while keeping the reference for
                // playPreview to replace.
                releaseSoundPool(false);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same two extra keys that onCreate reads, so the result can be passed
                // back in unchanged on the next launch.
                Intent data = new Intent().setClass(SelectMusicActivity.this, ShareFrontActivity.class);
                data.putExtra("intent_key_musicid", selectedMusicId);
                data.putExtra("intent_key_music", selectedMusic);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Music music = musicList.get(position);
                selectedMusicId = music.getMusicId();
                selectedMusic = music;
                // Hidden because a track now replaces the "no music" choice.
                checkMark.setVisibility(View.INVISIBLE);
                setupAdapter();
                playPreview();
            }
        });
    }

    /**
     * Only one preview exists at a time. The old pool is released first, and the new pool allows
     * one stream. If the asset cannot be opened, the IOException is printed and nothing plays.
     */
    final void playPreview() {
        try {
            releaseSoundPool(false);
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(selectedMusic.getMusicUrl());
            // Registered before load so the completion callback is in place when loading finishes.
            // Playback starts only then, not right after load returns.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int id, int status) {
                    // Full volume on both channels, priority 0, no looping (0) and normal speed
                    // (1.0).
                    soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            });
            soundId = soundPool.load(assetFileDescriptor, 1);
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        releaseSoundPool(true);
        super.onDestroy();
    }

    /**
     * With finished true the field is cleared as well. The activity calls it that way only from
     * onDestroy. Otherwise a released pool stays referenced until the next preview replaces it.
     */
    final void releaseSoundPool(boolean finished) {
        if (soundPool != null) {
            soundPool.release();
            if (finished) {
                soundPool = null;
            }
        }
    }

    /**
     * Six hard-coded tracks with ids 1 to 6. Each music URL is an asset file name that playPreview
     * opens, and list order matches the positions used in the item click handler.
     */
    private ArrayList<Music> buildMusicList() {
        ArrayList<Music> list = new ArrayList<Music>();
        Music music1 = new Music();
        music1.setMusicId(1);
        music1.setMusicName("Flirt Again");
        music1.setMusicUrl("FlirtAgain.mp3");
        list.add(music1);

        Music music2 = new Music();
        music2.setMusicId(2);
        music2.setMusicName("He Said You Are Beautiful");
        music2.setMusicUrl("HeSaidYouAreBeautiful.mp3");
        list.add(music2);

        Music music3 = new Music();
        music3.setMusicId(3);
        music3.setMusicName("Lifejacket");
        music3.setMusicUrl("Lifejacket.mp3");
        list.add(music3);

        Music music4 = new Music();
        music4.setMusicId(4);
        music4.setMusicName("Miss You");
        music4.setMusicUrl("MissYou.mp3");
        list.add(music4);

        Music music5 = new Music();
        music5.setMusicId(5);
        music5.setMusicName("Return To Your Ladyfriend");
        music5.setMusicUrl("ReturnToYourLadyfriend.mp3");
        list.add(music5);

        Music music6 = new Music();
        music6.setMusicId(6);
        music6.setMusicName("Susanna Investigates");
        music6.setMusicUrl("SusannaInvestigates.mp3");
        list.add(music6);

        return list;
    }
}
