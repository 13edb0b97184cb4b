/*
 * Plain data holder for a uid, name, icon URL and timestamp. It provides a toString for logging
 * and a static check of whether a uid falls in a fixed numeric range.
 */
package unnamed;

public class SysInfo {

    public long uid;
    public String name;
    public String iconUrl;
    public long timestamp;


    @Override
    public String toString() {
        return "SysInfo{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", tms=" + timestamp +
                '}';
    }

    /**
     * True for 10000 up to 12999: the lower bound is inclusive and 13000 is excluded.
     */
    public static boolean isSysUid(long uid) {
        return uid >= 10000 && uid < 13000;
    }
}
