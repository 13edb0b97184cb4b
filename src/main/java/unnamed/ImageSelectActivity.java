/*
 * Lists the device's pictures and returns the one the user taps. onCreate first shows an empty
 * adapter, then runs the MediaStore query on TaskRunner and posts the result back with
 * runOnUiThread, which fills the adapter. queryImages returns null when the query throws, which
 * the UI step tells apart from an empty list so it can show a different toast.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import com.qk.butterfly.view.activity.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图: the device's pictures, newest first, three to a row (ImageSelectAdapter). A tap
 * returns the picture's file path in the "url" extra with RESULT_OK.
 */
public class ImageSelectActivity extends MyActivity {

    private ImageSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setDivider(null);
        setContentView(listView);
        adapter = new ImageSelectAdapter(this);
        listView.setAdapter(adapter);

        // The query runs off the main thread; the adapter is only touched inside the runOnUiThread
        // block.
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<ImageItem> items = queryImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // null means the query failed, and the adapter keeps its empty list.
                        if (items == null) {
                            ToastUtils2.show2("读取相册失败");
                            return;
                        }
                        // An empty result still reaches the adapter after the toast, so the list
                        // is set either way.
                        if (items.isEmpty()) {
                            ToastUtils2.show2("相册中没有图片");
                        }
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private List<ImageItem> queryImages() {
        List<ImageItem> items = new ArrayList<>();
        // Column 0 is the file path and column 1 the time added, matching the getString(0) and
        // getLong(1) reads below.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor ends the loop at once, leaving an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null or no longer names a file on disk are skipped.
                if (path != null && new File(path).isFile()) {
                    ImageItem item = new ImageItem();
                    item.url = path;
                    // DATE_ADDED is in seconds, so multiplying by 1000 gives milliseconds: for
                    // example, 5 becomes 5000.
                    item.createTime = cursor.getLong(1) * 1000;
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception discards the rows gathered so far; the finally block still closes the
            // cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
