/*
 * Records and reports uncaught exceptions. init must run first: it stores the context and installs
 * the singleton as the default handler, keeping the previous one. On a crash, the package version
 * and every readable static field of Build are collected into a map and joined with the stack
 * traces into one text. That text is logged, written to a timestamped file, then saved and
 * reported. Afterwards an internal build, as flagged by AppUpdater, passes the crash to the
 * previous handler, while any other build kills its own process.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	/**
	 * Reused across crashes; each collection overwrites entries by key rather than clearing the
	 * map.
	 */
	private Map<String, String> deviceInfo = new HashMap<>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context2) {
		context = context2;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable th) {
		String handleException = handleException(th);
		// handleException returns null only for a null throwable, in which case nothing is stored
		// or reported.
		if (!TextUtils.isEmpty(handleException)) {
			AppSettings.setCrashError(handleException);
			ActiveManager.reportDeviceException(handleException);
		}
		
		// isInternalBuild stays false until AppUpdater.loadChannel runs, so an earlier crash takes
		// the kill path.
		if (AppUpdater.isInternalBuild) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, th);
			}
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private String handleException(Throwable th) {
		if (th == null) {
			return null;
		}
		collectDeviceInfo(context);
		return saveCrashLog(th);
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 1);
			if (packageInfo != null) {
				String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
				String versionCode = packageInfo.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				// Instance fields and null values throw here, and the catch skips just that field.
				deviceInfo.put(field.getName(), field.get(null).toString());
				Logger.info(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	private String saveCrashLog(Throwable th) {
		StringBuffer stringBuffer = new StringBuffer();
		for (Map.Entry entry : deviceInfo.entrySet()) {
			stringBuffer.append(((String) entry.getKey()) + "=" + ((String) entry.getValue()) + "\n");
		}
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		th.printStackTrace(printWriter);
		for (Throwable cause = th.getCause(); cause != null; cause = cause.getCause()) {
			cause.printStackTrace(printWriter);
		}
		printWriter.close();
		stringBuffer.append(stringWriter.toString());
		String crashLog = stringBuffer.toString();
		Logger.error(TAG, "crash:" + crashLog);
		try {
			long currentTimeMillis = System.currentTimeMillis();
			// The name is crash-, then the formatted local time, a dash, the epoch milliseconds
			// and .txt.
			String fileName = "crash-" + dateFormat.format(new Date()) + "-" + currentTimeMillis + ".txt";
			File file = new File(AppRouter.getExternalDir().getPath() + "/crash/");
			if (file.exists() || file.mkdirs()) {
				try (FileOutputStream fileOutputStream = new FileOutputStream(file.getPath() + "/" + fileName)) {
					fileOutputStream.write(stringBuffer.toString().getBytes());
				}
			}
			// The log is returned whether or not the directory or file could be written, so
			// reporting still happens.
			return crashLog;
		} catch (Exception e) {
			e.printStackTrace();
			return crashLog;
		}
	}
}
