/*
 * Holds the app-wide music playback state in static fields that the adapters and MusicDialog read
 * and write directly, with no synchronization. It also provides helpers to query the device media
 * store for MP3 files, delete a media entry by file path, and turn milliseconds or positions into
 * display text and percentages.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.qk.butterfly.music.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicState {

    public static List<MusicInfo> playlist;
    public static MusicInfo currentMusic;
    /**
     * Starts at 0. MusicDialog sets it to -10 to mean there is no current track.
     */
    public static int currentIndex;
    public static boolean isPlaying, isRepeat;
    /**
     * The initial mixing volume, restored into the dialog's slider until the user moves it.
     */
    public static int volume = 20;

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static List<MusicInfo> loadLocalMusic(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Rows are sorted by title key, and the cursor starts before the first row.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int isMusicIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);

        List<MusicInfo> musicList = new ArrayList<>();
        MusicInfo musicInfo;
        int counts = cursor.getCount();
        // Moves forward once per counted row, so each pass reads the next row.
        for (int i = 0; i < counts; i++) {
            cursor.moveToNext();
            musicInfo = new MusicInfo();
            // 歌曲id号
            long musicId = cursor.getLong(idIndex);
            // 标题
            String title = cursor.getString(titleIndex);
            // 艺术家
            String artist = cursor.getString(artistIndex);
            // 专辑名称
            String album = cursor.getString(albumIndex);
            // 专辑id号
            long albumId = cursor.getInt(albumIdIndex);
            // 歌曲时长
            long duration = cursor.getLong(durationIndex);
            // 文件大小
            long size = cursor.getLong(sizeIndex);
            // 路径
            String url = cursor.getString(dataIndex);

            int isMusic = cursor.getInt(isMusicIndex);
            // Keeps only paths that end in ".mp3", matched case-sensitively, and tracks longer
            // than 60 seconds. For example, a 45000 ms track is skipped and a 61000 ms track is
            // kept.
            if (url.matches(".*\\.mp3$") && duration > 60 * 1000) {//音乐文件刷选出来显示
                Log.d("song", "id:" + musicId + " title: " + title + " artist:" + artist
                    + " album:" + album + " size:" + size + " duration: " + duration);
                musicInfo.setMusicId(musicId);
                musicInfo.setTitle(title);
                musicInfo.setArtist(artist);
                musicInfo.setAlbum(album);
                musicInfo.setAlbumId(albumId);
                musicInfo.setDuration(duration);
                musicInfo.setSize(size);
                musicInfo.setUrl(url);
                musicList.add(musicInfo);
            }
        }
        cursor.close();
        return musicList;
    }

    public static void deleteMusicByPath(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        // Removes media-store rows whose DATA column equals the given path.
        String STR_DELETE_MUSIC = MediaStore.Audio.Media.DATA + "=?";
        contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, STR_DELETE_MUSIC, new String[]{String.valueOf(path)});
    }

    /**
     * Converts milliseconds to mm:ss, and minutes do not roll over into hours. For example,
     * 3723000 gives "62:03" and 5000 gives "00:05".
     */
    public static String formatDuration(int duration) {
        int totalSeconds = duration / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String strMinute = minutes < 10 ? "0" + minutes : minutes + "";
        String strSecond = seconds < 10 ? "0" + seconds : seconds + "";
        return strMinute + ":" + strSecond;
    }

    /**
     * Gives a whole percentage of the current track: the mixing position divided by the track
     * duration, whose units must match. For example, 30000 of 120000 gives 25. With no current
     * track it returns 0.
     */
    public static int getCurrentProgress() {
        if (currentMusic != null) {
            double mixingPosition = LiveAudioManager.getMixingPosition();
            return (int) (mixingPosition / (double) currentMusic.getDuration() * 100);
        } else {
            return 0;
        }
    }

    /**
     * Uses the same truncating formula; for example, 1 of 3 gives 33.
     */
    public static int calculatePercent(double cur, double total) {
        return (int) (cur / total * 100);
    }
}
