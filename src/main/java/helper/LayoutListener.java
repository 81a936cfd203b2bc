/*
 * Finds bitmaps in an activity's view tree whose report bean gives a getExcRatio of at least 2,
 * and hands them to BigImageAbility for upload. onGlobalLayout does no walking itself; it only
 * reschedules checkBigImages on a handler bound to BigImageAbility's looper, so a burst of layouts
 * leads to one walk. collect goes depth first from decorView and builds a path string for each
 * view, and check turns each ImageView drawable and each background into a bean. The reported set
 * is touched only from that handler's thread and lives as long as the listener.
 */
package helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.common.apm.bean.BigImageReportBean;

import app.monitor.BigImageAbility;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 页面布局变化后，在大图能力的后台线程里查找比显示它的 View 大的图片（ImageView 的图与 View 的背景），
 * 每张只上报一次。
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /** 图片像素数达到 View 像素数的这个倍数才算大图 **/
    private static final float MIN_EXC_RATIO = 2f;
    /** 布局稳定一会儿后再检查 **/
    private static final long CHECK_DELAY_MS = 500;

    private final String actSimpleName;
    private final String actName;
    private final View decorView;
    private final Handler handler;
    private final HashSet<String> reported = new HashSet<>();
    /**
     * A single Runnable instance, so that removeCallbacks in onGlobalLayout finds and cancels the
     * check that is still pending.
     */
    private final Runnable checkTask = this::checkBigImages;

    public LayoutListener(String actSimpleName, String actName, View decorView) {
        this.actSimpleName = actSimpleName;
        this.actName = actName;
        this.decorView = decorView;
        // Checks run on BigImageAbility's looper thread, not on the thread that built the listener
        // or the one that delivers layout callbacks.
        this.handler = new Handler(BigImageAbility.getInstance().looper);
    }

    @Override
    public void onGlobalLayout() {
        // Removing before posting makes this a debounce: layouts at 0, 200 and 400 ms lead to a
        // single check at about 900 ms.
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, CHECK_DELAY_MS);
    }

    private void checkBigImages() {
        ArrayList<BigImageReportBean> bigImages = new ArrayList<>();
        collect(decorView, actSimpleName, 0, bigImages);
        if (!bigImages.isEmpty()) {
            BigImageAbility.getInstance().uploadBigImages(bigImages);
        }
    }

    private void collect(View view, String parentTrace, int index, ArrayList<BigImageReportBean> bigImages) {
        // Example path: with actSimpleName "MainAct", a second child LinearLayout of the decor
        // view gives "MainAct>DecorView[0]>LinearLayout[1]"; index is the position in the parent,
        // so the path only stays the same while the child order does.
        String viewTrace = parentTrace + ">" + view.getClass().getSimpleName() + "[" + index + "]";
        if (view instanceof ImageView) {
            check(view, ((ImageView) view).getDrawable(), viewTrace, bigImages);
        }
        // Every view's background is checked too, under the path plus "#background", so one
        // ImageView can give two beans.
        check(view, view.getBackground(), viewTrace + "#background", bigImages);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), viewTrace, i, bigImages);
            }
        }
    }

    private void check(View view, Drawable drawable, String viewTrace, ArrayList<BigImageReportBean> bigImages) {
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Views that are not laid out yet have a width or height of 0 and are skipped; a later
        // check can still pick them up.
        if (bitmap == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        BigImageReportBean bean = new BigImageReportBean(actName, viewTrace, imageTag(view), bitmap.getWidth(), bitmap.getHeight(),
                view.getWidth(), view.getHeight(), bitmap.getByteCount());
        // The ratio test runs first, so small images never enter the set; add returns false for a
        // key already present, so the same path with the same getImageSize is reported once, while
        // a new image size at that path is reported again.
        if (bean.getExcRatio() >= MIN_EXC_RATIO && reported.add(viewTrace + " " + bean.getImageSize())) {
            bigImages.add(bean);
        }
    }

    /** View 的 tag，没有时用它的 id 名 */
    private static String imageTag(View view) {
        // A tag, when there is one, wins over the id name.
        if (view.getTag() != null) {
            return view.getTag().toString();
        }
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
                // 代码里生成的 id 没有名字
            }
        }
        // The empty string stands for a view with neither a tag nor an id whose name can be
        // resolved.
        return "";
    }
}
