/*
 * Holds one conversation entry: the peer uid, last message time, unread count num, pinned flag,
 * display name, icon URL, last content and extra info, plus editTime, a formatted form of time.
 */
package unnamed;

public class RecordInfo {
    public long uid;
    public long time;
    public int num;
    public boolean isTop;
    public String name;
    public String iconUrl;
    public String content;
    public String info;
    public String editTime;

    public RecordInfo() {
    }

    public RecordInfo(long uid, long time, String name, String iconUrl, String content, String info) {
        this.uid = uid;
        this.time = time;
        this.name = name;
        this.iconUrl = iconUrl;
        this.content = content;
        this.info = info;
        // editTime is computed only here. Changing time later leaves it stale, and the no-argument
        // constructor leaves it null.
        this.editTime = TimeUtils.formatSmartTime(time);
    }

    @Override
    public String toString() {
        // The time field appears under the label "tms" in this text.
        return "RecordInfo{" +
                "uid=" + uid +
                ", tms=" + time +
                ", num=" + num +
                ", isTop=" + isTop +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", info='" + info + '\'' +
                ", editTime='" + editTime + '\'' +
                '}';
    }
}
