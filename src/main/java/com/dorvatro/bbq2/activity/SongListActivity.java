package com.dorvatro.bbq2.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvatro.bbq2.R;

/**
 * The alarm's sound: one of the flags sound1..sound5 and music in the "setting" preferences is
 * on, or none for no sound.
 */
public class SongListActivity extends BaseActivity {

    /**
     * In the order of R.array.songs.
     */
    private static final String[] SONGS = {
            "sound1", "sound2", "sound3", "sound4", "sound5", "music"
    };

    private static final int[] SOUNDS = {
            R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5
    };

    private SharedPreferences sharedata;

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        sharedata = getSharedPreferences("setting", MODE_PRIVATE);
        list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.songs)));
        showSong();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen one becomes the only one on; choosing it again turns all off.
                boolean wasOn = getSong(sharedata) == position;
                SharedPreferences.Editor editor = sharedata.edit();
                for (int i = 0; i < SONGS.length; i++) {
                    editor.putBoolean(SONGS[i], !wasOn && i == position);
                }
                editor.commit();
                showSong();
            }
        });
    }

    private void showSong() {
        int song = getSong(sharedata);
        for (int i = 0; i < SONGS.length; i++) {
            list.setItemChecked(i, i == song);
        }
    }

    /**
     * The chosen sound, or -1 for none. With nothing stored, sound1 is on, as Setting assumes.
     */
    static int getSong(SharedPreferences sharedata) {
        for (int i = 0; i < SONGS.length; i++) {
            if (sharedata.getBoolean(SONGS[i], i == 0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * soundN plays res/raw/soundN; music plays the phone's default alarm sound.
     */
    static Uri getUri(Context context, int song) {
        if (song == SOUNDS.length) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + SOUNDS[song]);
    }
}
