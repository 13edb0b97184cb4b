/*
 * Holds the outcome of a request: a result code, an error message and a JSON payload. Subclasses
 * parse the payload by overriding readJson, which readData calls only with non-null JSON. A code
 * of 1 means OK and 0 means the default state.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResult implements JsonResult {
	protected final String TAG = getClass().getSimpleName();
	private int rc;
	private String error;
	private JSONObject data;
	private String dataStr;
	private boolean isNoDate;

	public final int getRC() {
		return rc;
	}

	public final void setRC(int rc) {
		this.rc = rc;
	}

	public final String getError() {
		return error;
	}

	public final void setError(String error) {
		this.error = error;
	}

	/**
	 * Never returns null: when no data is set, an empty JSONObject is created and kept.
	 */
	public final JSONObject getData() {
		if (data == null) {
			data = new JSONObject();
		}
		return data;
	}

	public final void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * Built once from data and then cached, giving an empty string when data is null. Later
	 * changes to data show only after setDataStr(null).
	 */
	public final String getDataStr() {
		if (dataStr == null) {
			dataStr = data == null ? "" : data.toString();
		}
		return dataStr;
	}

	public final void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	@Override
	public final boolean isNoDate() {
		return isNoDate;
	}

	public final void setNoDate(boolean isNoDate) {
		this.isNoDate = isNoDate;
	}

	@Override
	public final void setData(int rc, String error, JSONObject data) {
		this.rc = rc;
		this.error = error;
		this.data = data;
	}

	public final boolean isOK() {
		return rc == 1;
	}

	public final boolean isDefault() {
		return rc == 0;
	}

	/**
	 * Shows the error as a toast and returns true only when error text is set.
	 */
	public final boolean promptError() {
		if (!TextUtils.isEmpty(error)) {
			ToastUtils2.show2(error);
			return true;
		}
		return false;
	}
	/**
	 * Null input is skipped, with a toast only in internal builds.
	 */
	public final void readData(JSONObject input) throws JSONException {
		if (input == null) {
			if (AppUpdater.isInternalBuild) {
				ToastUtils2.show2("data null");
			}
			return;
		}
		readJson(input);
	}

	public final void readData() throws JSONException {
		readData(data);
	}

	public final void printData(JSONObject input) {
		if (AppUpdater.isInternalBuild) {
			Logger.log(TAG, "printData : " + (input == null ? "null" : input.toString()));
		}
	}

	/**
	 * Empty hook; subclasses fill their own fields from the payload here.
	 */
	public void readJson(JSONObject input) throws JSONException {
	}
}
