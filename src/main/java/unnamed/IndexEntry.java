/*
 * A row of the index list: either a normal item or a section header, told apart by itemType. It
 * carries the sort keys and the text shown.
 */
package unnamed;

public class IndexEntry<T> {
    private int itemType;
    private T item;
    /**
     * Section key: an uppercase letter or "#" for items, the section key for headers.
     */
    private String letter;
    /**
     * Lowercase pinyin used to sort items within a section. Headers store their key here.
     */
    private String pinyin;
    /**
     * Text shown for the row; toEntry sets it to the letter.
     */
    private String displayName;

    public IndexEntry() {
        // 1000000 marks a normal item, 2000000 a section title
        this.itemType = 1000000;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
