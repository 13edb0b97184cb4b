/*
 * One gift quantity option, count plus description, parsed by GiftItem.
 */
package unnamed;

public class GiftCount {

    public int count;
    public String description;
}
