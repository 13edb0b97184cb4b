/*
 * Plain holder pairing an emoticon's label with its drawable resource id.
 */
package unnamed;

public class EmoticonItem
{

    public String label;
    public int    iconRes;

}
