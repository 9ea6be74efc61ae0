package com.alibaba.openim.demo.imkit.chat.model;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

/**
 * Plays one voice message at a time for the audio rows: a tap on the playing row stops it, a tap
 * on another row switches to it. A recording without sound data (or that can't be read) is not
 * played.
 */
final class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private MediaPlayer player;
    private long playingId;

    /** "12\"" for a 12-second recording (at least 1 second). */
    static String durationText(Message message) {
        long seconds = Math.max(1, ((MessageContent.AudioContent) message.messageContent()).duration() / 1000);
        return seconds + "\"";
    }

    synchronized void toggle(Message message) {
        long id = message.messageId();
        boolean wasPlaying = player != null && playingId == id;
        stop();
        if (wasPlaying) {
            return;
        }
        String url = ((MessageContent.AudioContent) message.messageContent()).url();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    synchronized (AudioPlayer.this) {
                        if (mp == player) {
                            mp.start();
                        }
                    }
                }
            });
            player.prepareAsync();
            playingId = id;
        } catch (Exception e) {
            Log.w(TAG, "can't play " + url, e);
            stop();
        }
    }

    synchronized void stop() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Log.w(TAG, "release", e);
            }
            player = null;
        }
        playingId = 0;
    }
}
