/*
 * Supplies the orderings used to build the index. Section keys sort by plain string order with "#"
 * always last. Entries compare by letter and pinyin when both are normal items, and by key order
 * when either one is a header.
 */
package unnamed;

import java.util.Comparator;

public class IndexComparators {
    public static Comparator<String> stringComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareKeys(o1, o2);
            }
        };
    }

    public static <T extends IndexableItem> Comparator<IndexEntry<T>> entryComparator() {
        return new Comparator<IndexEntry<T>>() {
            @Override
            public int compare(IndexEntry<T> lhs, IndexEntry<T> rhs) {
                if (lhs.getItemType() == 1000000 && rhs.getItemType() == 1000000) {
                    return compareEntries(lhs, rhs);
                } else {
                    return compareKeys(lhs.getLetter(), rhs.getLetter());
                }
            }
        };
    }

    private static int compareKeys(String o1, String o2) {
        // "#" sorts after every other key, and two "#" keys tie. Example: compareKeys("#", "A") is
        // 1, and compareKeys("A", "#") is -1.
        if ("#".equals(o1)) {
            return "#".equals(o2) ? 0 : 1;
        } else if ("#".equals(o2)) {
            return -1;
        } else {
            return o1.compareTo(o2);
        }
    }

    /**
     * "#" entries come first here. Inside one buildIndex section every letter matches, so the
     * result comes from the pinyin comparison.
     */
    private static int compareEntries(IndexEntry lhs, IndexEntry rhs) {
        String key1 = lhs.getLetter();
        String key2 = rhs.getLetter();
        if ("#".equals(key1) != "#".equals(key2)) {
            return "#".equals(key1) ? -1 : 1;
        } else {
            return lhs.getPinyin().compareTo((rhs).getPinyin());
        }
    }
}
