/*
 * A list of parsed items that also carries a result code, error and JSON payload, like BaseResult.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListResult<E> extends ArrayList<E> implements JsonResult {
	private static final int AUTO = 0;
	private static final int YES = 1;
	private static final int NO = 2;

	private int rc;
	private String error;
	private JSONObject data;
	private String dataStr;
	private int noDataMode;

	public final JSONObject getData() {
		if (data == null) {
			data = new JSONObject();
		}
		return data;
	}

	public final void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	/**
	 * Until setNoDate is called the mode stays AUTO, so an empty list counts as no data. After
	 * that call, the explicit value wins whatever the size.
	 */
	@Override
	public final boolean isNoDate() {
		switch (noDataMode) {
			case AUTO:
				return size() == 0;
			case YES:
				return true;
			case NO:
				return false;
			default:
				return false;
		}
	}

	public final void setNoDate(boolean isNoDate) {
		noDataMode = isNoDate ? YES : NO;
	}

	@Override
	public final void setData(int rc, String error, JSONObject data) {
		this.rc = rc;
		this.error = error;
		this.data = data;
	}
}
