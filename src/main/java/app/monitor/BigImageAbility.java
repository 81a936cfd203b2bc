/*
 * Tracks which Activities have a LayoutListener and turns detected big images into BIG_IMAGE
 * report events. init must run first: it stores the config and sets started.
 * ActivityLifecycleMonitor checks started before attaching listeners, and unregisterLayoutListener
 * checks it before removing them. uploadBigImages passes a list to the thread executor. There,
 * reportBigImages builds one event per bean from the common info plus the image fields, and sends
 * it through reportEvent.
 */
package app.monitor;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.common.apm.bean.BigImageReportBean;
import com.common.apm.bean.ReportEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import event.Type;

import util.ThreadExecutor;

import helper.CommonInfoProvider;
import helper.LayoutListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 大图监听能力，为页面注册布局监听并上报检测到的大图信息。
 */
public final class BigImageAbility extends ReportAbility {

    /** 是否已启动 **/
    public boolean started;
    /**
     * Holds the class names of Activities that currently have a listener, so that no second
     * listener is attached for the same class.
     */
    public final HashSet registeredActivities;
    /** 后台 HandlerThread 的 Looper **/
    public Looper looper;
    /**
     * Maps each decor view hashCode to the LayoutListener attached to that view.
     */
    public final SparseArray layoutListeners;

    public static volatile BigImageAbility instance = null;

    public BigImageAbility() {
        this.started = false;
        this.registeredActivities = new HashSet();
        this.layoutListeners = new SparseArray();
    }

    // 静态方法区

    public static BigImageAbility getInstance() {
        if (instance == null) {
            synchronized (BigImageAbility.class) {
                if (instance == null) {
                    instance = new BigImageAbility();
                }
            }
        }
        return instance;
    }

    // 非静态方法区

    public final void reportBigImages(List bigImageReportBeans, Context mContext, EventDataReportInterface dataReportInterface) {
        // Each bean produces its own event, so a list of three images gives three reports, and
        // each report captures logcat separately.
        Iterator iterator = bigImageReportBeans.iterator();
        while (iterator.hasNext()) {
            BigImageReportBean bigImage = (BigImageReportBean) iterator.next();
            ReportEvent event = new ReportEvent(Type.BIG_IMAGE);
            event.putAll(CommonInfoProvider.forConfig(this.optionConfig).getCommonInfo());
            event.put("error_thread_stack_trace", bigImage.getViewTrace());
            event.put("act_name", bigImage.getActName());
            event.put("image_size", bigImage.getImageSize());
            event.put("view_size", bigImage.getViewSize());
            event.put("image_tag", bigImage.getImageTag());
            event.put("image_length", bigImage.getImageLength());
            event.put("exc_ratio", bigImage.getExcRatio());
            // flushLog is passed as false here, while the crash path passes true.
            reportEvent(mContext, event, optionConfig, dataReportInterface, false);
        }
    }

    public final void init(OptionConfig config) {
        this.optionConfig = config;
        // A second call only refreshes optionConfig; started stays true and no new thread is
        // created.
        if (this.started) {
            return;
        }
        this.started = true;
        synchronized (this) {
            if (looper == null) {
                // The thread is started before getLooper, which waits until the thread's looper
                // exists.
                final HandlerThread thread = new HandlerThread("");
                thread.start();
                looper = thread.getLooper();
            }
        }
    }

    public final void unregisterLayoutListener(Activity activity) {
        if (!this.started) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        LayoutListener layoutListener = (LayoutListener) this.layoutListeners.get(decorView.hashCode());
        // This branch is reached when another instance of the same class holds the listener, and
        // it leaves that instance's entries untouched.
        if (layoutListener == null) {
            return;
        }
        this.registeredActivities.remove(activity.getClass().getName());
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        this.layoutListeners.remove(decorView.hashCode());
    }

    public final void uploadBigImages(ArrayList targetBigImages) {
        EventDataReportInterface dataReportInterface = this.optionConfig.getDataReportInterface();
        // Without a report interface, nothing is uploaded and the list is dropped.
        if (dataReportInterface != null) {
            // 在线程池中执行
            final Context context = this.optionConfig.getContext();
            ThreadExecutor.execute(() -> reportBigImages(targetBigImages, context, dataReportInterface), "apm_bigImage_upload", false);
        }
    }
}
