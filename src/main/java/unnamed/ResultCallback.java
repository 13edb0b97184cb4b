/*
 * Callback that delivers a request code and a string result to a listener.
 */
package unnamed;

public interface ResultCallback {
	void onResult(int requestCode, String data);
}
