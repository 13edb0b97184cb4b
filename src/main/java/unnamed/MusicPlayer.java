/*
 * Plays short sound effects from raw resources and tears down media players. playMusic creates a
 * new MediaPlayer per call, keeps it in the shared playerList, and releases and removes it when
 * playback completes. destroyMusic stops and releases backgroundPlayer and, when asked, every
 * player in the list. destroyYearMusic does the same for yearPlayer.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:音乐播放器
 */

public class MusicPlayer {

    private static final String TAG = "aap";

    /** 背景音乐播放器 */
    public static MediaPlayer backgroundPlayer;
    /** 音乐 list */
    public static List<MediaPlayer> playerList;

    /** 当前背景音乐ID */
    public static int musicId;
    /** Year 音乐播放器 */
    public static MediaPlayer yearPlayer;
    /** Year 音乐播放器的音乐ID */
    public static int yearMusicId;

    /** true if background music is in playing */
    public static boolean musicActive;

    protected static Object lock = new Object();
    public static boolean enabled = false;

    public static void playMusic(Context context, int id, boolean looping) {
        Logger.d(TAG, "playNewMusic id = " + id + " isLooping = " + looping);
        try {
            // The application context keeps the player from holding a reference to an activity.
            context = context.getApplicationContext();
            // For ids other than 1 and 2 getSoundName returns an empty name, no resource matches,
            // and the attempt ends in the catch below with a log line.
            int identifier = context.getResources().getIdentifier(getSoundName(id), "raw", context.getPackageName());
            MediaPlayer player = MediaPlayer.create(context, identifier);
            player.setLooping(looping);
            player.start();
            // A looping player never reaches completion, so it stays in playerList until
            // destroyMusic(true) releases it.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try{
                        mp.stop();
                        mp.release();
                        if(playerList != null){
                            playerList.remove(mp);
                        }
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
            });

            if(playerList == null){
                playerList = new ArrayList<>();
            }
            playerList.add(player);
        } catch (Exception e) {
            Logger.e(TAG, "playNewMusic:" + e.getMessage());
        }
    }

    private static String getSoundName(int id) {
        String name = "";
        switch (id) {
            case 1:
                name = "live_gift_187";
                break;
            case 2:
                name = "firecracker_sound";
                break;
            default:
        }
        return name;
    }

    /**
     * 销毁背景音乐播放器
     *
     * @param isBothDestroy true 表示 backgroundPlayer + playerList 都销毁；false 表示只销毁backgroundPlayer.
     */
    public static void destroyMusic(boolean isBothDestroy) {
        if (backgroundPlayer != null) {
            try {
                if (backgroundPlayer.isPlaying()) {
                    backgroundPlayer.stop();
                }
                Logger.d(TAG, "destoryMusic");
            } catch (Exception e) {
                Logger.e(TAG, "destoryMusic:" + e.getMessage());
            }
            // release sits outside the try, so the player is freed even if isPlaying or stop
            // throws; the fields are then reset so later checks see no background music.
            backgroundPlayer.release();
            backgroundPlayer = null;
            musicActive = false;//背景音乐停止，值为false
            musicId = 0;
        }

        if (isBothDestroy && playerList != null) {
            //列表中的播放器也要停止
            try {
                // Stops each player that is still playing, releases it, then empties the list; an
                // exception ends the loop and is only logged.
                for (MediaPlayer mediaPlayer : playerList) {
                    if(mediaPlayer != null){
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        Logger.d(TAG, "destoryMusic list");
                    }
                }
                playerList.clear();
            } catch (Exception e) {
                Logger.e(TAG, "destoryMusic list:" + e.getMessage());
            }
        }

    }

    /**
     * 销毁 Year 音乐播放器
     */
    public static void destroyYearMusic() {
        if (yearPlayer != null) {
            try{
                if (yearPlayer.isPlaying()) {
                    yearPlayer.stop();
                }
                Logger.d(TAG, "destoryMusicYear");
            }catch (Exception e) {
                Logger.e(TAG, "destoryMusicYear:" + e.getMessage());
            }
            // As in destroyMusic, release runs even when stopping failed, and the id resets to 0.
            yearPlayer.release();
            yearPlayer = null;
            yearMusicId = 0;
        }
    }
}
