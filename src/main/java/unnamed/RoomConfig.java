/*
 * Result type extending BaseResult with an enabled flag, page index and total.
 */
package unnamed;

public class RoomConfig extends BaseResult{
    public boolean enabled;
    public int pageIndex;
    public int total;
}
