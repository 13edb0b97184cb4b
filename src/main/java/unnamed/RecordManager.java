/*
 * Keeps a single in-memory list of conversation records, loaded lazily from LocalDbHelper with
 * pinned records ahead of the rest. Every change to the list happens under a shared static lock
 * and is then written back through LocalDbHelper, or deleted there, so memory and the local store
 * agree. getRecords hands out the live list itself. updateTop and updateRecord remove a record and
 * reinsert it by time within its pinned or unpinned group. deleteRecord also clears the peer's
 * chat messages and cached audio.
 */
package unnamed;

import android.app.Activity;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.module.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class RecordManager extends ManagedBase {
    private List<RecordInfo> records;
    /**
     * Static, so every access path locks the same monitor.
     */
    private final static Object lock = new Object();

    private static RecordManager instance;

    /**
     * synchronized so that two first calls cannot each build an instance.
     */
    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * force true rereads from the database; false loads only on first use. The returned list is
     * the one the manager keeps changing, not a copy.
     */
    public List<RecordInfo> getRecords(boolean force) {
        reload(force);
        return records;
    }

    // top records first, then the rest, each group in stored order
    private void reload(boolean force) {
        synchronized (lock) {
            // A reload builds a new ArrayList, so a list a caller obtained earlier stops receiving
            // updates.
            if (records == null || force) {
                records = new ArrayList<>();
                List<RecordInfo> infos = LocalDbHelper.getRecordList();
                for (RecordInfo record : infos) {
                    if (record.isTop) {
                        records.add(record);
                    }
                }
                for (RecordInfo record : infos) {
                    if (!record.isTop) {
                        records.add(record);
                    }
                }
            }
        }
    }

    public void updateTop(RecordInfo record, boolean state) {
        synchronized (lock) {
            record.isTop = state;
            // The list is reordered only when it holds more than two records. With two or fewer,
            // the flag is still set and saved, but the order is left as it is.
            if (records.size() > 2) {
                records.remove(record);
                int count = records.size();
                long tms = record.time;
                if (state) {
                    // Pinning scans from index 1 and inserts before the first unpinned record, or
                    // before the first pinned record whose time is not newer. Example: pinned
                    // times [x, 90, 50] followed by unpinned records, with tms 70, puts the record
                    // before 50.
                    for (int i = 1; i < count; i++) {
                        RecordInfo r = records.get(i);
                        if (!r.isTop) {
                            records.add(i, record);
                            break;
                        } else if (tms >= r.time) {
                            records.add(i, record);
                            break;
                        }
                    }
                } else {
                    // Unpinning looks only at unpinned records and inserts before the first one
                    // whose time is not newer, keeping that group newest-first.
                    for (int i = 1; i < count; i++) {
                        RecordInfo r = records.get(i);
                        if (!r.isTop) {
                            if (tms >= r.time) {
                                records.add(i, record);
                                break;
                            }
                        }
                    }
                }
                // An unchanged size means no slot was found, so the record goes to the end.
                if (records.size() == count) {
                    records.add(record);
                }
            }
            // The record is saved even when the list order was left alone.
            LocalDbHelper.saveRecord(record);
        }
    }

    public void deleteRecord(long uid) {
        // Loads the list if needed before scanning, since records may still be null.
        reload(false);
        synchronized (lock) {
            for (RecordInfo r : records) {
                if (r != null) {
                    if (r.uid == uid) {
                        records.remove(r);
                        if (r.uid == 10000L) {
                            ChatMsgDao.cleanCenterMsg();
                        }
                        // Deletes the peer's chat messages, the stored record, and any cached
                        // audio files whose key starts with the prefix built from the uid.
                        ChatMsgDao.cleanChatMsgByUid(r.uid);
                        LocalDbHelper.deleteRecordByUid(uid);
                        AudioPlayer.deleteCachedFiles(ChatFragment.buildChatKeyPrefix(r.uid));
                        // Breaking right after remove keeps the for-each from advancing over a
                        // modified list, which would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    }

    public void clearUnread(long uid) {
        // -1 asks the database to clear every unread count; any other uid clears only that peer's
        // count. The loop below then zeroes num on in-memory records with an equal uid.
        if (uid == -1) {
            LocalDbHelper.clearAllRecordNums();
        } else {
            LocalDbHelper.clearRecordNum(uid);
        }
        reload(false);
        synchronized (lock) {
            for (RecordInfo r : records) {
                if (r.uid == uid) {
                    r.num = 0;
                }
            }
        }
    }

    /**
     * Replaces the stored record that has the same uid with this one, then reinserts it by time
     * using the same rules as updateTop. Unlike updateTop, it has no size check.
     */
    public void updateRecord(RecordInfo record) {
        reload(false);
        synchronized (lock) {
            for (RecordInfo r : records) {
                if (r.uid == record.uid) {
                    // Copies the pinned flag from the old entry, so fresh data does not unpin a
                    // conversation.
                    record.isTop = r.isTop;
                    records.remove(r);
                    break;
                }
            }
            int count = records.size();
            long tms = record.time;
            if (record.isTop) {
                for (int i = 1; i < count; i++) {
                    RecordInfo r = records.get(i);
                    if (!r.isTop) {
                        records.add(i, record);
                        break;
                    } else if (tms >= r.time) {
                        records.add(i, record);
                        break;
                    }
                }
            } else {
                for (int i = 1; i < count; i++) {
                    RecordInfo r = records.get(i);
                    if (!r.isTop) {
                        if (tms >= r.time) {
                            records.add(i, record);
                            break;
                        }
                    }
                }
            }
            // No slot found, or the list was empty or had one entry, so the record is appended.
            if (records.size() == count) {
                records.add(record);
            }
            LocalDbHelper.saveRecord(record);
        }
    }

    /**
     * Finishes every ChatActivity in the application's activity list; the records themselves are
     * not touched.
     */
    public void closeChatActivities() {
        if (MyApplication.activities != null) {
            for (Activity activity : MyApplication.activities) {
                if (activity != null) {
                    if (activity instanceof ChatActivity) {
                        activity.finish();
                    }
                }
            }
        }
    }

    @Override
    public void clean() {

    }

    public interface RecordListener {
        void onRecordsChanged();
    }

    /**
     * Public and settable; no method in this class calls it.
     */
    public RecordListener listener = null;
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
