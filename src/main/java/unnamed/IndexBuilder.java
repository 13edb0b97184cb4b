/*
 * Groups items into alphabetical sections for an indexed list. buildIndex turns each item into an
 * entry through toEntry and buckets the entries by letter in a key-ordered map. It then emits, for
 * each key, a header from createHeader followed by that section's entries sorted by pinyin. The
 * result holds the flat entry list, the section titles in order, and each title's position in that
 * list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IndexBuilder {

    /**
     * Returned lists and map are the live fields, so callers that add to them change the result
     * itself.
     */
    public static class IndexResult<T> {
        private List<IndexEntry<T>> entries;
        private List<String> sectionTitles;
        private Map<String, Integer> sectionPositions;

        public IndexResult() {
            this.entries = new ArrayList<>();
            this.sectionTitles = new ArrayList<>();
            this.sectionPositions = new HashMap<>();
        }

        public List<IndexEntry<T>> getEntries() {
            return entries;
        }

        public List<String> getSectionTitles() {
            return sectionTitles;
        }

        public Map<String, Integer> getSectionPositions() {
            return sectionPositions;
        }
    }

    public static <T extends IndexableItem> IndexResult<T> buildIndex(List<T> items) {
        IndexResult<T> indexResult = new IndexResult<>();
        // A TreeMap using compareKeys keeps sections in order from A to Z, then '#', whatever
        // order the items arrive in.
        Map<String, List<IndexEntry<T>>> indexMap = new TreeMap<>(IndexComparators.stringComparator());
        IndexEntry<T> indexEntry;
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            indexEntry = toEntry(item);
            if (indexMap.containsKey(indexEntry.getLetter())) {
                indexMap.get(indexEntry.getLetter()).add(indexEntry);
            } else {
                List<IndexEntry<T>> tempList = new ArrayList<>();
                tempList.add(indexEntry);
                indexMap.put(indexEntry.getLetter(), tempList);
            }
        }
        for (String key : indexMap.keySet()) {
            indexEntry = createHeader(key, key);
            indexResult.getSectionTitles().add(key);
            indexResult.getEntries().add(indexEntry);
            // The header's index is read just after it is added. Example: two A items and one B
            // item give [A, a, a, B, b], so A maps to 0 and B maps to 3.
            indexResult.getSectionPositions().put(key, indexResult.getEntries().size() - 1);
            List<IndexEntry<T>> tempList = indexMap.get(key);
            // Sorting happens per section once all items are bucketed, so the input order never
            // matters.
            Collections.sort(tempList, IndexComparators.entryComparator());
            indexResult.getEntries().addAll(tempList);
        }
        return indexResult;
    }

    public static <T extends IndexableItem> IndexEntry<T> toEntry(T item) {
        IndexEntry<T> indexEntry = new IndexEntry<>();
        String pinyin = PinyinUtils.toPinyin(item.getIndexField());
        // The letter is the uppercased first pinyin character. Empty pinyin or a non-letter
        // becomes '#'. Example: pinyin "zhang" gives "Z", and a pinyin starting with a digit gives
        // "#".
        String indexField = pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();
        if (!PinyinUtils.isAlphabetic(indexField)) {
            indexField = "#";
        }
        indexEntry.setPinyin(pinyin);
        indexEntry.setItem(item);
        indexEntry.setLetter(indexField);
        indexEntry.setDisplayName(indexField);
        return indexEntry;
    }

    /**
     * A header stores its key as both letter and pinyin. Type 2000000 makes entryComparator fall
     * back to key order for it.
     */
    public static <T extends IndexableItem> IndexEntry<T> createHeader(String key, String letter) {
        IndexEntry<T> indexEntry = new IndexEntry<>();
        indexEntry.setLetter(key);
        indexEntry.setPinyin(key);
        indexEntry.setDisplayName(letter);
        indexEntry.setItemType(2000000);
        return indexEntry;
    }
}
