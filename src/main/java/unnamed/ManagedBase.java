/*
 * Adds every subclass instance to a static list at construction, so cleanAll can call clean on
 * each of them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ManagedBase {
	protected final String TAG = getClass().getSimpleName();
	public static List<ManagedBase> instances = new ArrayList<ManagedBase>();

	protected ManagedBase() {
		if (instances == null) {
			instances = new ArrayList<ManagedBase>();
		}
		// Nothing here removes entries, so cleanAll visits every instance created so far, on every
		// call.
		instances.add(this);
	}

	protected abstract void clean();

	public static void cleanAll() {
		if (instances != null) {
			for (ManagedBase instance : instances) {
				if (instance != null) {
					instance.clean();
					Logger.log(instance.TAG, "logic to clean");
				}
			}
		}
	}
}
