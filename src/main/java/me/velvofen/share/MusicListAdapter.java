/*
 * Feeds a list of music choices to a list view and plays a short preview of one of them from the
 * app's assets. Each row shows the music's name, a mark when its id matches the selected id, and a
 * listen control that hands that row's music to the preview player. Only one SoundPool is held at
 * a time, in a field. Each preview releases the previous pool, and releasePlayer(true) releases
 * the last one and clears the field.
 */
package me.velvofen.share;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsator.sdk.model.Music;

import java.io.IOException;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

public class MusicListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Music> musics;
    /**
     * Defaults to 0, so until setSelectedMusicId is called, the entry whose id is 0 is the one
     * shown as selected.
     */
    private int selectedMusicId;
    private SoundPool soundPool;
    private int soundId;

    public MusicListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSelectedMusicId(int musicId) {
        this.selectedMusicId = musicId;
    }

    /**
     * Keeps the caller's list by reference. Neither setter calls notifyDataSetChanged, so the
     * caller must refresh the view after changing either value.
     */
    public void setMusics(ArrayList<Music> musicArrayList) {
        this.musics = musicArrayList;
    }

    @Override
    public int getCount() {
        return (musics == null) ? 0 : musics.size();
    }

    @Override
    public Object getItem(int position) {
        return (musics == null) ? null : musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_share_music, parent, false);
        }

        TextView musicName = (TextView)ViewFinder.findView(convertView, R.id.music_name);
        ImageView musicSelected = (ImageView)ViewFinder.findView(convertView, R.id.music_selected);
        TextView musicPlay = (TextView)ViewFinder.findView(convertView, R.id.music_listen);

        final Music music = musics.get(position);
        musicName.setText(music.getMusicName());
        musicSelected.setVisibility(music.getMusicId() == selectedMusicId ? View.VISIBLE : View.INVISIBLE);
        // An id of 0 has no preview, so its listen control is removed from the layout rather than
        // only made invisible.
        musicPlay.setVisibility(music.getMusicId() == 0 ? View.GONE : View.VISIBLE);
        musicPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPreview(music);
            }
        });

        return convertView;
    }

    private void playPreview(Music music) {
        try {
            // Releases the pool of any earlier preview before a new one starts, so previews never
            // overlap. An id of 0 or below still stops the old preview and then plays nothing.
            releasePlayer(false);
            if(music.getMusicId() <= 0) return;

            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);

            // The music URL is opened as an asset path, so it must name a file packed in the app's
            // assets. A missing file throws IOException, which is only logged.
            AssetFileDescriptor afd = context.getAssets().openFd(music.getMusicUrl());
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Loading is asynchronous, so playback waits for this callback. It plays the
                    // id stored in soundId by the load call below, at full volume on both
                    // channels, once, at normal rate.
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                }
            });
            soundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pool is released whatever the flag, but the field is cleared only when released is true.
     */
    public void releasePlayer(boolean released) {
        if(soundPool != null) {
            soundPool.release();
            if(released) soundPool = null;
        }
    }
}
