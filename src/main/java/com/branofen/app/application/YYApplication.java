/*
 * Application subclass that, when the process starts, sets up the shared Volley, toast,
 * shared-preference and crash-handler helpers and configures the global ImageLoader. It also keeps
 * a list of live activities, which BaseActivity fills in onCreate and empties in onDestroy, so
 * exit() can finish all of them in one call. Four boolean refresh flags let one screen mark data
 * as stale for another to read later. Nothing in this class clears them, so a reader resets a flag
 * itself through the matching setter.
 */
package com.branofen.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.branofen.app.crash.CrashHandler;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.MyVolley;

import java.util.ArrayList;

public class YYApplication extends Application {
    /**
     * Created lazily by addActivity and null until the first activity registers, which is why exit
     * and remove check for null first.
     */
    private ArrayList<Activity> mActList;

    /**
     * 刷新页面标识
     */
    private boolean isRefreshUser;

    private boolean isRefreshJiecan;

    private boolean isRefreshOrder;

    private boolean isRefreshZhuancanOrder;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    public void init() {
        MyVolley.init(this);
        ToastUtils.init(this);
        SPUtils.init(this);
        CrashHandler.getInstance().init(this);
        initImageLoader(this);
    }

    /**
     * Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3. The disk cache holds 50 * 1024 *
     * 1024 = 52,428,800 bytes in MD5-named files, and LIFO order loads the most recently queued
     * image first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                // 50 Mb disk cache
                .threadPoolSize(5).tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public void addActivity(Activity act) {
        if (mActList == null) {
            mActList = new ArrayList<Activity>();
        }
        mActList.add(act);
    }

    public void exit() {
        if (mActList != null) {
            // finish() only asks an activity to finish; the list shrinks later, as each activity's
            // onDestroy calls remove.
            for (int i = 0; i < mActList.size(); i++) {
                mActList.get(i).finish();
            }
        }
    }

    public void remove(Activity act) {
        if (mActList != null) {
            mActList.remove(act);
        }
    }

    public void setRefreshUser(boolean isRefreshUser) {
        this.isRefreshUser = isRefreshUser;
    }

    public boolean isRefreshUser() {
        return isRefreshUser;
    }

    public void setRefreshJiecan(boolean isRefreshJiecan) {
        this.isRefreshJiecan = isRefreshJiecan;
    }

    public boolean isRefreshJiecan() {
        return isRefreshJiecan;
    }

    public void setRefreshOrder(boolean isRefreshOrder) {
        this.isRefreshOrder = isRefreshOrder;
    }

    public boolean isRefreshOrder() {
        return isRefreshOrder;
    }

    public void setRefreshZhuancanOrder(boolean isRefreshZhuancanOrder) {
        this.isRefreshZhuancanOrder = isRefreshZhuancanOrder;
    }

    public boolean isRefreshZhuancanOrder() {
        return isRefreshZhuancanOrder;
    }

}
