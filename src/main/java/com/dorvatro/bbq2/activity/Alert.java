package com.dorvatro.bbq2.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;

import com.dorvatro.bbq2.R;

/**
 * The done and BBQ alarms: plays the ringtone chosen in SongListActivity in a loop and vibrates
 * when vibration is on, until the user dismisses it.
 */
public class Alert extends AlertNoSound {

    private MediaPlayer mediaPlayer;

    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedata = getSharedPreferences("setting", MODE_PRIVATE);
        int song = SongListActivity.getSong(sharedata);
        if (song >= 0) {
            mediaPlayer = MediaPlayer.create(this, SongListActivity.getUri(this, song));
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }
        if (sharedata.getBoolean("vibration", false)) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[] {
                    0, 500, 500
            }, 0);
        }
    }

    /**
     * "foodok" is the done alarm, "high" the BBQ high alarm and "low" the BBQ low alarm.
     */
    @Override
    protected String getMessage(String content) {
        if ("foodok".equals(content)) {
            return getString(R.string.foodok);
        }
        if ("high".equals(content)) {
            return getString(R.string.hitemp);
        }
        return getString(R.string.outofrange);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onDestroy();
    }
}
