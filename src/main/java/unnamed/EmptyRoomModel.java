/*
 * Result type that adds no fields or methods to BaseResult.
 */
package unnamed;

public class EmptyRoomModel extends BaseResult{
}
