/*
 * Holds one process-wide mutable long, starting at 0.
 */
package unnamed;

public class SharedTimestamp {
	public static long value;
}
