/*
 * Runs one-shot location requests through the Baidu location client and hands a usable fix to
 * LocationCache. getInstance creates the helper once and configures the client in init;
 * startLocating registers the shared listener and starts the client, and the listener either saves
 * the fix and unregisters itself or just stops the client. start and stop take the same lock so a
 * state check and the matching call are not interleaved with another thread's.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	private static final String TAG = "aby";

	private static LocationHelper instance;

	public static synchronized LocationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LocationHelper();
			instance.init(context);
		}

		return instance;
	}

	private LocationClient locationClient;
	private LocationClientOption locationOption;

	public LocationHelper() {

	}

	/**
	 * Does nothing once a client exists, so later calls keep the first options; the client is
	 * built on the application context rather than the passed one.
	 */
	public void init(Context context) {
		// Initialize
		if (locationClient == null) {
			locationClient = new LocationClient(context.getApplicationContext());

			if (locationOption == null) {
				locationOption = new LocationClientOption();
				locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
				locationOption.setCoorType("bd09ll");
				locationOption.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms 如果设置为0，则代表单次定位，即仅定位一次，默认为0
				locationOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
				locationOption.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
				locationOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
				
				// 可选，设置是否当gps有效时按照1S1次频率输出GPS结果，默认false
				locationOption.setLocationNotify(false);
				
				// 可选，定位SDK内部是一个service，并放到了独立进程。 
				// 设置是否在BDAbstractLocationListener onReceiveLocation时候在stop后将进程关闭，默认为false，存在后台进程 
				locationOption.setIgnoreKillProcess(true);
				
				locationOption.setIsNeedLocationDescribe(false);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
				
				locationOption.setIsNeedLocationPoiList(false);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
				
				locationOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
				
				locationOption.setOpenGps(false);//可选，默认false,设置是否使用gps
				
				locationOption.setIsNeedAltitude(false);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
			}

			locationClient.setLocOption(locationOption);
		}
	}

	/**
	 * 注册定位监听器
	 * 
	 * @return 返回是否确认注册，提示：只有注册监听器后才能发起定位请求
	 */
	private boolean registerListener(BDAbstractLocationListener listener) {
		// A null listener is skipped and reported as false.
		boolean isSuccess = false;
		if (listener != null) {
			locationClient.registerLocationListener(listener);
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * 注销定位监听器
	 */
	private void unregisterListener(BDAbstractLocationListener listener) {
		if (listener != null) {
			locationClient.unRegisterLocationListener(listener);
		}
	}

	/**
	 * Shared by start and stop so each isStarted check and the call it guards happen as one step.
	 */
	private Object lock = new Object();

	/**
	 * 启动服务
	 */
	public void start() {
		synchronized (lock) {
			// No-op when the client is missing or already running, so startLocating can be called
			// repeatedly.
			if (locationClient != null && !locationClient.isStarted()) {
				locationClient.start();
			}
		}
	}

	/**
	 * 停止服务
	 */
	public void stop() {
		synchronized (lock) {
			if (locationClient != null && locationClient.isStarted()) {
				locationClient.stop();
			}
		}
	}

	/**
	 * One listener instance serves both startLocating and stopLocating, so unregistering removes
	 * the same object that was registered.
	 */
	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is only logged; the client keeps running and the listener stays
			// registered.
			if (location == null) {
				Logger.d(TAG, "onReceiveLocation null");
				return;
			}

			double lon = location.getLongitude();
			double lat = location.getLatitude();
			String province = location.getProvince();
			String city = location.getCity();
			String address = location.getAddrStr();

			Logger.d(TAG, "lon " + lon + "\nlat " + lat + "\nprovince " + province + "\ncity " + city + "\naddress "
					+ address);

			// Only a fix with positive longitude and latitude plus a non-empty province and city
			// is cached. Anything else leaves the listener registered and stops the client, so a
			// later startLocating can start it again.
			if (lon > 0 && lat > 0 && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
				LocationCache.getInstance().saveLocation(lon, lat, province, city, address);
				stopLocating();
			} else {
				stop();
			}
		}
	};

	/**
	 * 开始定位
	 */
	public void startLocating() {
		// Failures while registering or starting are printed and swallowed, so callers get no
		// error.
		try {
			registerListener(locationListener);
			start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocating() {
		try {
			unregisterListener(locationListener);
			stop();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
