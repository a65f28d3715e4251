/*
 * A singleton whose init must run before a crash can be recorded, since saveCrashLog reads
 * mContext and only init sets it. Once installed, every uncaught exception is written to disk
 * first and then passed on to whatever handler was installed before it.
 */
package com.branofen.app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.branofen.app.constans.IConstants;
import com.branofen.app.utils.AppUtils;
import com.branofen.app.utils.LogUtils;
import com.branofen.app.utils.SDCardUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: 把版本信息和异常堆栈写入存储目录下的crash文件夹, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The application context is held so the handler does not keep any one activity alive.
		mContext = context.getApplicationContext();
		// 只接管一次, 避免重复初始化时处理器套住自己
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(ex);
		// If no handler existed before init, nothing else runs after the log is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Throwable ex) {
		if (IConstants.DEVELOP_MODE) {
			LogUtils.e("crash", android.util.Log.getStackTraceString(ex));
		}
		// Any failure while writing is logged and swallowed, so the crash still reaches the
		// previous handler.
		try {
			File dir = new File(SDCardUtils.getDir(mContext), "crash");
			dir.mkdirs();
			// Names are precise to the second, so two crashes in the same second share a file
			// name, and FileWriter without append overwrites the first.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			PackageInfo pi = AppUtils.getPackageInfo(mContext);
			if (pi != null) {
				pw.println("versionName=" + pi.versionName + " versionCode=" + pi.versionCode);
			}
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			LogUtils.e("crash", e);
		}
	}
}
