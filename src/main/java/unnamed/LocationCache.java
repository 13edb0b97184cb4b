/*
 * Keeps one process-wide last known location and stores it as a JSON string through LiveSettings.
 * loadFromCache copies that string into the public fields, while saveLocation only writes the
 * string and leaves the fields as they are.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCache {
	private static final String TAG = "abz";

	private static LocationCache instance;

	public static synchronized LocationCache getInstance() {
		if (instance == null) {
			instance = new LocationCache();
		}

		return instance;
	}

	public double longitude;
	public double latitude;
	public String province;
	public String city;
	public String address;

	/**
	 * Returns true only when lon, lat, province and city all parse; a missing address becomes an
	 * empty string, and a parse failure leaves every field unchanged because locals are assigned
	 * first.
	 */
	public boolean loadFromCache() {
		String cache = LiveSettings.getLocationInfo();
		if (!TextUtils.isEmpty(cache)) {
			try {
				JSONObject json = new JSONObject(cache);
				double lon = json.getDouble("lon");
				double lat = json.getDouble("lat");
				String province = json.getString("province");
				String city = json.getString("city");
				String address = json.optString("address");

				this.longitude = lon;
				this.latitude = lat;
				this.province = province;
				this.city = city;
				this.address = address;

				return true;
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void saveLocation(double lon, double lat, String province, String city, String address) {
		JSONObject json = new JSONObject();

		try {
			json.put("lon", lon);
			json.put("lat", lat);
			json.put("province", province);
			json.put("city", city);
			json.put("address", address);

			String info = json.toString();
			// Skips logging and writing when the new JSON text equals what is already stored.
			if (!info.equals(LiveSettings.getLocationInfo())) {
				Logger.d(TAG, "lon:"+lon+" lat:"+lat);
				Logger.d(TAG, "" + province + "/"+city+"/"+address);
				LiveSettings.setLocationInfo(info);
			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
