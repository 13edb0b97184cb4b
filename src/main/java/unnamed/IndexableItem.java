/*
 * Supplies the text whose pinyin sets an item's section and order.
 */
package unnamed;

public interface IndexableItem {
    String getIndexField();
}
