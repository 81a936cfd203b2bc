/*
 * Shows an ad endcard inside a transparent FrameLayout placed in the host's root view, tracked by
 * an integer state: 0 idle, 1 rendering, 2 success, 3 failed. bindAd builds the endcard URL and
 * the container, startPrerender inserts the hidden container and starts a render, and onHostShown
 * attaches the container and lets dispatchState decide what to show for the current state.
 * Renderers report back through setRenderedViewAndShow, setRenderedView and failPrerenderIfActive;
 * a failed or unusable render swaps in a backup view from EndcardViewCreator. RewardBridge and
 * EndcardCallbacks wrap a RewardEndcardLayout and turn its clicks, skips and closes into
 * dispatched events.
 */
package com.bytedance.sdk.openadsdk.endcard.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.component.utils.CallbackHandler;
import com.bytedance.sdk.openadsdk.component.reward.layout.RewardEndcardLayout;
import com.bytedance.sdk.openadsdk.component.reward.layout.RewardLayoutBinder;
import com.bytedance.sdk.openadsdk.core.click.model.ClickPoint;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.reward.callback.RewardLayoutListener;
import com.bytedance.sdk.openadsdk.core.widget.endcard.backup.BackupEndcardView;
import com.bytedance.sdk.openadsdk.endcard.backup.BackupClickHandler;
import com.bytedance.sdk.openadsdk.endcard.util.ActiveAd;
import com.bytedance.sdk.openadsdk.endcard.util.EndcardTrace;
import com.bytedance.sdk.openadsdk.endcard.util.MapUtils;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.stats.AdEventLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * endcard 页面的运行时实现。
 *
 * <p>它负责创建容器视图、管理 JS bridge / reward bridge，并调度 prerender/show/backup/close。
 */
public class EndcardPage extends EndcardPageBase {

    /**
     * Default backup-view factory returned by getViewCallback; ensureBackupEndcard creates its
     * backup view through that getter, so overriding the getter replaces this instance.
     */
    private final EndcardViewCreator viewCreatorHolder = new DefaultViewCreator();

    /**
     * Passed to whichever renderer createRenderer builds, with this page as its owner.
     */
    private final EndcardJsBridge jsBridge = new EndcardJsBridge(this);
    /**
     * Receives clicks from the native backup view built in DefaultViewCreator.
     */
    private final BackupClickHandler interactionHandler = new BackupClickHandler();
    /**
     * Created lazily by ensureContainer and set back to null by releaseResources, so every view
     * operation checks it first.
     */
    private FrameLayout container;
    /**
     * Invisible, disabled 40dp placeholder pinned top-right by addCloseButton.
     */
    private View closeButton;
    /**
     * Built at most once per bind cycle, because backupRequested is set before the creator is
     * called.
     */
    private View backupView;
    /**
     * The view currently shown in the container; showBackupOnFailure points it at backupView.
     */
    private View endcardView;
    /**
     * Params used when backupView is added; createOverlayParams when present.
     */
    private ViewGroup.LayoutParams backupLayoutParams;
    /**
     * Params used when endcardView is added; match-parent is substituted when null.
     */
    private ViewGroup.LayoutParams contentLayoutParams;
    /**
     * Built once by createRenderer and reused across render attempts until releaseResources.
     */
    private EndcardRenderer renderer;
    /**
     * Result of buildEndcardUrl in bindAd; null when no URL resolves, which makes checkEndcardUrl
     * and startPrerender fail with 1001.
     */
    private String endcardUrl;

    /**
     * Created lazily by getRewardBridge and dropped in releaseResources.
     */
    private RewardBridge rewardBridge;

    // 0 空闲，1 渲染中，2 渲染成功，3 渲染失败
    private int state = 0;
    /**
     * Kept by failPrerender so a later dispatchState can pass the same failure to the backup view
     * once the host becomes visible.
     */
    private int failCode;
    private String failMessage;

    /**
     * "web" or "ugen" from the renderer or resolveRendererType, "backup" after fallback, or
     * whatever type a renderer passes to setRenderedView.
     */
    private String endcardType;
    /**
     * True when the current render began in startPrerender, false when dispatchState started it;
     * failPrerender overwrites it.
     */
    private boolean prerender;
    /**
     * True between onHostShown and onStateChanged; decides whether a finished or failed render is
     * shown at once.
     */
    private boolean hostShown;
    /**
     * Makes onHostShown attach the container only until it has a parent.
     */
    private boolean contentAdded;
    /**
     * Keeps "render_finish" to one dispatch per render attempt; beginPrerender clears it.
     */
    private boolean renderFinished;
    /**
     * Lets attachEndcardView skip re-adding a view that is already in the container.
     */
    private boolean viewAttached;
    /**
     * Once set, rendered views other than the backup are hidden and dropped, and
     * showBackupOnFailure returns early.
     */
    private boolean usingBackup;
    /**
     * Blocks a second backup creation even when the first attempt returned null.
     */
    private boolean backupRequested;
    private boolean muted;
    /**
     * Set by tryCloseEndcard; while true canShowDirectly is false and mapCloseReason reports 2.
     */
    private boolean closing;
    /**
     * Makes closeContainer run its work once per bind cycle.
     */
    private boolean closeHandled;
    /**
     * Set in onDestroy so late renderer callbacks are ignored; bindAd clears it.
     */
    private boolean destroyed;
    /**
     * Makes startPrerender run once per bind cycle; left false when the URL check fails.
     */
    private boolean prerenderStarted;
    /**
     * Id of the active ad, used only in trace log text.
     */
    private String activeId;
    /**
     * elapsedRealtime at prerender start; 0 until startPrerender runs, which makes
     * getPrerenderCostMs report 0.
     */
    private long prerenderStartTime;

    public EndcardPage(EndcardContext context, EndcardSource source) {
        super(context, source);
    }

    /**
     * Override point for backup creation; returning null means no backup view is ever built.
     */
    protected EndcardViewCreator getViewCallback() {
        return viewCreatorHolder;
    }

    /**
     * 暴露实际承载 endcard 的容器。
     */
    protected FrameLayout getContainer() {
        return container;
    }

    public boolean canShowEndcardNow() {
        return canShowDirectly();
    }

    /**
     * Returns true only when a direct show is allowed and the renderer accepts the close. closing
     * stays true on success, so repeated calls return false and a close reason maps to 2; on
     * refusal it is cleared so the caller may try again.
     */
    public boolean tryCloseEndcard(String reason) {
        if (!canShowDirectly() || closing) {
            return false;
        }
        closing = true;
        boolean ready = isReadyToShow();
        if (!ready) {
            closing = false;
        }
        return ready;
    }

    @Override
    protected boolean allowsBackPress() {
        // This page never lets the back key close it.
        return false;
    }

    public boolean isShowing() {
        // State 2 is also reached when the backup view is shown, and before the host is visible
        // when a prerender succeeds.
        return state == 2;
    }

    public boolean isPrerendering() {
        return state == 1;
    }

    public boolean isFailed() {
        return state == 3;
    }

    /**
     * True when any source asks for a second endcard: the URL contains "use_second_endcard=1", the
     * ad has an overlay endcard, or the params set use_second_endcard, supportEndcardOverlay or
     * endcardOverlay. For example, a URL ending "?use_second_endcard=1" is enough even with no
     * params.
     */
    public boolean hasSecondEndcard() {
        EndcardSource source = getEndcardSource();
        JSONObject endCardJson = source == null ? null : source.getEndcardParams();
        AdModel ad = getAd();
        return (endcardUrl != null && endcardUrl.contains("use_second_endcard=1"))
                || (ad != null && ad.getOverlayEndcard() != null)
                || (endCardJson != null
                && (endCardJson.optBoolean("use_second_endcard")
                || endCardJson.optBoolean("supportEndcardOverlay")
                || endCardJson.optBoolean("endcardOverlay")));
    }

    boolean isHostVisible() {
        return hostShown;
    }

    boolean isViewAttached() {
        return viewAttached;
    }

    public boolean isUsingBackup() {
        return usingBackup;
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }

    /**
     * destroyed is cleared first so renderer callbacks are accepted again; the URL is built after
     * super.bindAd so getAd reads the new source. The container stays null when the host has no
     * Context.
     */
    @Override
    public void bindAd(EndcardContext context, EndcardSource source) {
        destroyed = false;
        super.bindAd(context, source);
        endcardUrl = buildEndcardUrl(getAd());
        muted = isMuteConfigured();
        ensureContainer();
    }

    @Override
    public void checkEndcardUrl(ActiveAd active) {
        super.checkEndcardUrl(active);
        if (isBlank(endcardUrl)) {
            failPrerender(1001, "endcard url is empty", false);
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        super.onMuteChanged(mute);
        muted = mute;
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.setMuted(mute);
        }
        if (hostShown) {
            notifyRendererShow(true);
        }
    }

    @Override
    public void onHostShown(ShowTrigger trigger) {
        super.onHostShown(trigger);
        hostShown = true;
        if (trigger == ShowTrigger.HOST) {
            resumeRenderer();
        }
        EndcardRenderer renderer = this.renderer;
        if (renderer != null) {
            renderer.onHostVisible();
        }
        if (!contentAdded) {
            attachContainer();
            contentAdded = container != null && container.getParent() != null;
        }
        dispatchState();
        attachViewToRenderer();
    }

    @Override
    public void onStateChanged(ShowTrigger trigger) {
        super.onStateChanged(trigger);
        if (trigger == ShowTrigger.HOST) {
            pauseRenderer();
        }
        hostShown = false;
        setRendererActive(false);
        notifyRendererShow(false);
        setRendererRunning(false);
        notifyRendererHidden();
    }

    @Override
    public void onDestroy() {
        // Cancel is logged only when a prerender was still in progress at destroy time.
        if (state == 1 && prerender) {
            EndcardTrace.logCancel(getLogTag(), "active=" + activeId
                    + ", target=" + getTarget()
                    + ", mode=prerender"
                    + ", type=" + endcardType
                    + ", reason=page_destroyed"
                    + ", cost=" + getPrerenderCostMs() + "ms");
        }
        // Set before the release so callbacks arriving during or after teardown are dropped; super
        // runs last.
        destroyed = true;
        releaseResources();
        super.onDestroy();
    }

    /**
     * Returns the page to a fresh state. failCode, failMessage, muted, endcardUrl, activeId and
     * prerenderStartTime are not reset here; bindAd or a later render overwrites them.
     */
    private void releaseResources() {
        // Sent while the renderer still exists, before it is released.
        notifyRendererEvent("detach", false);
        View container = this.container;
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.container.getParent()).removeView(this.container);
        }
        this.container = null;
        closeButton = null;
        endcardView = null;
        contentLayoutParams = null;
        backupView = null;
        backupLayoutParams = null;
        // Released after the container is detached from the host.
        EndcardRenderer renderer = this.renderer;
        if (renderer != null) {
            renderer.release();
            this.renderer = null;
        }
        state = 0;
        endcardType = null;
        prerender = false;
        hostShown = false;
        contentAdded = false;
        renderFinished = false;
        viewAttached = false;
        usingBackup = false;
        backupRequested = false;
        prerenderStarted = false;
        closing = false;
        closeHandled = false;
        RewardBridge rewardBridge = this.rewardBridge;
        if (rewardBridge != null) {
            rewardBridge.releaseRewardBridge();
            this.rewardBridge = null;
        }
    }

    /**
     * Aggregate endcards in any state other than success go through handlePendingState; otherwise
     * state 2 shows, 3 falls back, 0 starts a non-prerender render, and 1 may wait or fall back.
     */
    private void dispatchState() {
        if (isAggregateEndcard() && state != 2) {
            handlePendingState();
            return;
        }
        if (state == 2) {
            showEndcard();
            return;
        }
        if (state == 3) {
            showBackupOnFailure(failCode, failMessage);
            return;
        }
        if (state == 0) {
            beginPrerender(false);
            return;
        }
        if (state == 1) {
            handleRenderPending();
        }
    }

    /**
     * When the params ask to wait, whatever view already exists is shown, or nothing happens until
     * finishPrerender; otherwise the backup replaces the pending render with code 1006.
     */
    private void handleRenderPending() {
        if (shouldWaitPrerender()) {
            showPrerenderedEndcard();
            return;
        }
        showBackupOnFailure(1006, "endcard render pending when visible");
    }

    /**
     * Re-entry during a render is ignored. Non-aggregate endcards get their backup built up front
     * but kept hidden, so a later failure can show it at once; an existing renderer is reused and
     * asked to render again.
     */
    private void beginPrerender(boolean enablePrerender) {
        if (state == 1) {
            return;
        }
        prerender = enablePrerender;
        endcardType = renderer == null ? resolveRendererType() : renderer.getType();
        state = 1;
        renderFinished = false;
        failCode = 0;
        failMessage = null;
        reportLoadStart();
        if (!isAggregateEndcard()) {
            ensureBackupEndcard(0, null);
        }
        createRenderer();
        if (renderer != null) {
            renderer.render(prerender);
        }
    }

    /**
     * Without a container or a view the page falls back to the backup with code 1005. Otherwise
     * the view is attached and shown, the web renderer is prepared, marked ready, shown, activated
     * and started, and "render_finish" is dispatched the first time.
     */
    private void showEndcard() {
        if (container == null || endcardView == null) {
            showBackupOnFailure(1005, "endcard rendered view is unavailable");
            return;
        }
        attachEndcardView(true);
        setEndcardVisible(true);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.requestLayout();
            container.invalidate();
        }
        prepareRendererShow();
        notifyRendererReady();
        if (renderer != null) {
            renderer.onShow();
        }
        notifyRendererShow(true);
        setRendererActive(true);
        setRendererRunning(true);
        applyPrerenderFlag();
        scheduleVisibilityCheck();
        if (!renderFinished) {
            renderFinished = true;
            dispatchEvent("render_finish", null);
        }
    }

    /**
     * Lighter show used while a render is still pending: it skips prepareShow, onReady,
     * renderer.onShow and the render_finish event, and silently does nothing when no view exists
     * yet.
     */
    private void showPrerenderedEndcard() {
        if (container == null || endcardView == null) {
            return;
        }
        attachEndcardView(true);
        setEndcardVisible(true);
        setContainerVisible(true);
        setRendererRunning(true);
        notifyRendererShow(true);
        setRendererActive(true);
        applyPrerenderFlag();
        scheduleVisibilityCheck();
    }

    /**
     * True only for type "web" with a web renderer owning the current view, so after a switch to
     * the backup view, or with a ugen renderer, the web-only helpers below do nothing.
     */
    private boolean isWebRendererAttached() {
        WebEndcardRenderer webRenderer = getRenderer();
        return "web".equals(endcardType) && webRenderer != null && webRenderer.ownsView(endcardView);
    }

    /**
     * Always forces the send; visible becomes endcard_show in the payload.
     */
    private void notifyRendererShow(boolean visible) {
        sendEndcardData(visible, true);
    }

    /**
     * Each web helper fetches the renderer through getRenderer, which yields null for a ugen
     * renderer, so those calls are skipped there.
     */
    private void notifyRendererHidden() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.onHidden();
        }
    }

    private void prepareRendererShow() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.prepareShow();
        }
    }

    /**
     * Skipped unless the web renderer owns the shown view.
     */
    private void notifyRendererReady() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (!isWebRendererAttached() || webRenderer == null) {
            return;
        }
        webRenderer.onReady();
    }

    private void setRendererActive(boolean active) {
        WebEndcardRenderer webRenderer = getRenderer();
        if (!isWebRendererAttached() || webRenderer == null) {
            return;
        }
        webRenderer.setActive(active);
    }

    /**
     * Unlike setRendererActive, this does not require the renderer to own the shown view.
     */
    private void setRendererRunning(boolean running) {
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.setRunning(running);
        }
    }

    private void applyPrerenderFlag() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (!isWebRendererAttached() || webRenderer == null) {
            return;
        }
        webRenderer.setPrerender(prerender);
    }

    private void pauseRenderer() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.pause();
        }
    }

    private void resumeRenderer() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.resume();
        }
    }

    /**
     * Forwards close reasons and "detach" to the web renderer; fromJs is true only for close
     * reasons.
     */
    private void notifyRendererEvent(String event, boolean fromJs) {
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.sendEvent(event, fromJs);
        }
    }

    /**
     * Failures while building or sending the payload are reported, not thrown, so show and hide
     * transitions continue.
     */
    void sendEndcardData(boolean show, boolean force) {
        WebEndcardRenderer webRenderer = getRenderer();
        if (!isWebRendererAttached() || webRenderer == null) {
            return;
        }
        try {
            webRenderer.sendEndcardData(buildEndcardJson(show), show, force);
        } catch (Exception e) {
            ErrorReporter.report(e, "", "", "", 1038, "");
        }
    }

    /**
     * Example payload:
     * {"endcard_mute":false,"endcard_show":true,"multi_ads_show":2,"endcard_type":"end"}.
     */
    private JSONObject buildEndcardJson(boolean show) throws Exception {
        JSONObject data = new JSONObject();
        data.put("endcard_mute", muted);
        data.put("endcard_show", show);
        data.put("multi_ads_show", getShownAdCount());
        data.put("endcard_type", getEndcardType());
        return data;
    }

    /**
     * A positive count from the active ad wins; otherwise params "shownAdCount", then
     * "multi_ads_show", then 0, with negatives clamped. Example: active count 0 and params
     * {"multi_ads_show":3} gives 3; {"shownAdCount":-2} gives 0.
     */
    private int getShownAdCount() {
        EndcardContext c = getEndcardContext();
        ActiveAd active = c == null ? null : c.getActiveAd();
        if (active != null && active.getShownAdCount() > 0) {
            return active.getShownAdCount();
        }
        return Math.max(getJsonInt("shownAdCount", getJsonInt("multi_ads_show", 0)), 0);
    }

    /**
     * 支持二次 endcard 且渲染成功时才可直接展示；web 还需要渲染器已就绪。
     */
    private boolean canShowDirectly() {
        // Type "backup" or any other type falls to false, as does a page already closing.
        if (!hasSecondEndcard() || closing) {
            return false;
        }
        if ("web".equals(endcardType)) {
            WebEndcardRenderer webRenderer = getRenderer();
            return isWebRendererAttached() && state == 2 && webRenderer != null
                    && webRenderer.isReady();
        }
        if ("ugen".equals(endcardType)) {
            return state == 2;
        }
        return false;
    }

    /**
     * Any one of the three params keys turns on waiting for a pending render.
     */
    private boolean shouldWaitPrerender() {
        EndcardSource source = getEndcardSource();
        JSONObject endCardJson = source == null ? null : source.getEndcardParams();
        if (endCardJson == null) {
            return false;
        }
        return endCardJson.optBoolean("waitPrerenderOnShow")
                || endCardJson.optBoolean("wait_pending_render")
                || endCardJson.optBoolean("endcard_prerender_wait_enabled");
    }

    /**
     * The web renderer is asked first; if it declines or the page is not web, the answer comes
     * from ugen readiness.
     */
    private boolean isReadyToShow() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (isWebRendererAttached() && webRenderer != null && webRenderer.requestClose()) {
            return true;
        }
        return isUgenReady();
    }

    /**
     * Runs after the current message-queue turn, when layout has had a chance to happen; hostShown
     * and the views are checked again because the page may have been hidden or released meanwhile.
     */
    private void scheduleVisibilityCheck() {
        if (container == null) {
            return;
        }
        container.post(new Runnable() {
            @Override
            public void run() {
                if (!hostShown || container == null || endcardView == null) {
                    return;
                }
                container.setVisibility(View.VISIBLE);
                setEndcardVisible(true);
                attachViewToRenderer();
            }
        });
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE; the web renderer is told only when it
     * owns this view.
     */
    private void setEndcardVisible(boolean visible) {
        if (endcardView == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        endcardView.setVisibility(visibility);
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null && webRenderer.ownsView(endcardView)) {
            webRenderer.setWebVisibility(visibility);
        }
    }

    private View getRendererView() {
        WebEndcardRenderer webRenderer = getRenderer();
        return webRenderer == null ? null : webRenderer.getWebView();
    }

    /**
     * Returns -1 when there is no web renderer.
     */
    private int getRendererStatus() {
        WebEndcardRenderer webRenderer = getRenderer();
        return webRenderer == null ? -1 : webRenderer.getStatus();
    }

    /**
     * Gives "WxH" text such as "1080x1920", or "null".
     */
    private String describeSize(View view) {
        if (view == null) {
            return "null";
        }
        return view.getWidth() + "x" + view.getHeight();
    }

    /**
     * Gives the group's simple class name, or "null".
     */
    private String describeGroup(ViewGroup group) {
        if (group == null) {
            return "null";
        }
        return group.getClass().getSimpleName();
    }

    /**
     * Binds whatever endcardView currently is, possibly null or the backup view.
     */
    private void attachViewToRenderer() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.bindView(endcardView);
        }
    }

    /**
     * Only "ugen" builds a ugen renderer; any other type, including null or "backup", gets a web
     * renderer.
     */
    private void createRenderer() {
        if (renderer != null) {
            return;
        }
        if ("ugen".equals(endcardType)) {
            renderer = new UgenEndcardRenderer(this, jsBridge);
        } else {
            renderer = new WebEndcardRenderer(this, jsBridge);
        }
    }

    /**
     * Null for a ugen renderer or no renderer, which turns every web-only call into a no-op.
     */
    private WebEndcardRenderer getRenderer() {
        EndcardRenderer endcardRenderer = renderer;
        return endcardRenderer instanceof WebEndcardRenderer ? (WebEndcardRenderer) endcardRenderer : null;
    }

    /**
     * Ugen only when canRewardFlow holds; web otherwise.
     */
    private String resolveRendererType() {
        if (canRewardFlow()) {
            return "ugen";
        }
        return "web";
    }

    /**
     * Skipped once started or while rendering or shown; a failed state may start again. The clock
     * and activeId are set before the URL check so a failure log still has them, and
     * prerenderStarted stays false then, allowing another try. The container is inserted hidden
     * before rendering.
     */
    public void startPrerender(ActiveAd active) {
        if (prerenderStarted) {
            return;
        }
        if (state == 1 || state == 2) {
            return;
        }
        prerenderStartTime = SystemClock.elapsedRealtime();
        activeId = active == null ? null : active.getId();
        EndcardTrace.logStart(getLogTag(), "active=" + activeId
                + ", target=" + getTarget()
                + ", mode=prerender");
        if (isBlank(endcardUrl)) {
            failPrerender(1001, "endcard url is empty", true);
            return;
        }
        prerenderStarted = true;
        ensureContainer();
        attachContainerToHost();
        setContainerVisible(false);
        beginPrerender(true);
    }

    /**
     * Drops failures reported after onDestroy.
     */
    void failPrerenderIfActive(int code, String message, boolean prerender) {
        if (destroyed) {
            return;
        }
        failPrerender(code, message, prerender);
    }

    /**
     * While the backup is in use, any other view is hidden and dropped. Otherwise the view is
     * recorded and finishPrerender moves to success; the current state is not checked, so a
     * success after a failure still moves to state 2.
     */
    void setRenderedViewAndShow(String type, View view, ViewGroup.LayoutParams params) {
        if (destroyed) {
            return;
        }
        if (usingBackup && view != backupView) {
            hideView(view, type);
            return;
        }
        endcardType = type;
        endcardView = view;
        contentLayoutParams = params;
        viewAttached = view != null && view.getParent() == container;
        finishPrerender();
    }

    /**
     * Same bookkeeping as setRenderedViewAndShow without changing state or showing anything.
     */
    void setRenderedView(String type, View view, ViewGroup.LayoutParams params) {
        if (destroyed) {
            return;
        }
        if (usingBackup && view != backupView) {
            hideView(view, type);
            return;
        }
        endcardType = type;
        endcardView = view;
        contentLayoutParams = params;
        viewAttached = view != null && view.getParent() == container;
    }

    /**
     * Moves the view into the container if it has another parent, then makes both visible and
     * raises the container above its siblings, even during a hidden prerender.
     */
    void attachViewToContainer(View view, ViewGroup.LayoutParams params) {
        if (container == null || view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup && view.getParent() != container) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getParent() == null) {
            container.addView(view, params == null ? createMatchParentParams() : params);
        }
        view.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
    }

    void showEndcardView(boolean visible) {
        attachEndcardView(visible);
    }

    /**
     * Uses INVISIBLE rather than GONE when hiding.
     */
    void setContainerVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * closeContainer acts once, but "close" is dispatched on every call.
     */
    void closeEndcard(String reason) {
        closeContainer(reason);
        dispatchEvent("close", null);
    }

    /**
     * Same as closeEndcard without the "close" event.
     */
    public void closeWithReason(String reason) {
        closeContainer(reason);
    }

    View getCloseButton() {
        return closeButton;
    }

    /**
     * Aggregate endcards never wait on a pending render: state 3 and state 1 both go to the backup
     * view, and anything else starts a non-prerender render.
     */
    private void handlePendingState() {
        if (state == 3) {
            showBackupOnFailure(failCode, failMessage);
        } else if (state == 1) {
            showBackupOnFailure(1006, "aggregate endcard render pending when visible");
        } else {
            beginPrerender(false);
        }
    }

    private String getLogTag() {
        return isAggregateEndcard() ? "agg_endcard page" : "endcard page";
    }

    /**
     * Needs a host Context; the container starts invisible and transparent. addCloseButton runs on
     * every call but adds only one button.
     */
    private void ensureContainer() {
        EndcardContext c = getEndcardContext();
        if (c == null || c.getHostInfo() == null || c.getHostInfo().getContext() == null) {
            return;
        }
        if (container == null) {
            container = new FrameLayout(c.getHostInfo().getContext());
            container.setVisibility(View.INVISIBLE);
            container.setBackgroundColor(Color.TRANSPARENT);
        }
        addCloseButton();
    }

    /**
     * On density 3.0 the button is 120px square with 42px top and right margins; with no display
     * metrics dpToPx gives 0, so the button is 0x0.
     */
    void addCloseButton() {
        if (container == null || closeButton != null) {
            return;
        }
        closeButton = new View(container.getContext());
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setEnabled(false);
        closeButton.setClickable(false);
        int size = dpToPx(40);
        int topMargin = dpToPx(14);
        int rightMargin = dpToPx(14);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        container.addView(closeButton, params);
    }

    /**
     * Moves the container to the host root if it sits elsewhere, appends it as the last child so
     * it draws on top, and shows it.
     */
    private void attachContainer() {
        EndcardContext c = getEndcardContext();
        if (c == null || c.getHostInfo() == null || c.getHostInfo().getRootView() == null) {
            return;
        }
        ensureContainer();
        if (container == null) {
            return;
        }
        ViewGroup host = c.getHostInfo().getRootView();
        if (container.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != host) {
                parent.removeView(container);
            }
        }
        if (container.getParent() != host) {
            host.addView(container, createMatchParentParams());
        }
        container.setVisibility(View.VISIBLE);
        container.requestLayout();
    }

    /**
     * Acts only when the container has no parent, so an already attached container is left where
     * it is. It is added hidden at the index from getInsertIndex.
     */
    private void attachContainerToHost() {
        EndcardContext c = getEndcardContext();
        if (c == null || c.getHostInfo() == null || c.getHostInfo().getRootView() == null) {
            return;
        }
        ensureContainer();
        if (container == null) {
            return;
        }
        if (container.getParent() != null) {
            return;
        }
        ViewGroup host = c.getHostInfo().getRootView();
        container.setVisibility(View.INVISIBLE);
        host.addView(container, getInsertIndex(host), createMatchParentParams());
    }

    /**
     * The monitor and renderer hear of success before state becomes 2. A visible host gets
     * showEndcard; otherwise the view is attached hidden so it is ready when the host appears.
     */
    private void finishPrerender() {
        reportPrerenderEnd();
        notifyRenderResult(true, 0, null);
        state = 2;
        if (prerender) {
            EndcardTrace.logSuccess(getLogTag(), "active=" + activeId
                    + ", target=" + getTarget()
                    + ", mode=prerender"
                    + ", type=" + endcardType
                    + ", cost=" + getPrerenderCostMs() + "ms");
        }
        if (hostShown) {
            showEndcard();
        } else {
            attachEndcardView(false);
        }
    }

    /**
     * When viewAttached is already true nothing changes, not even visibility, so callers such as
     * showEndcard set visibility afterwards.
     */
    private void attachEndcardView(boolean visible) {
        if (container == null || endcardView == null) {
            return;
        }
        if (viewAttached) {
            return;
        }
        if (endcardView.getParent() instanceof ViewGroup && endcardView.getParent() != container) {
            ((ViewGroup) endcardView.getParent()).removeView(endcardView);
        }
        if (endcardView.getParent() == null) {
            container.addView(endcardView, contentLayoutParams == null
                    ? createMatchParentParams() : contentLayoutParams);
        }
        setEndcardVisible(visible);
        viewAttached = true;
    }

    /**
     * Hidden web views also stop running; the view is removed from its parent unless it is the
     * backup view, which stays in the container.
     */
    private void hideView(View view, String rendererType) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        if ("web".equals(rendererType)) {
            WebEndcardRenderer webRenderer = getRenderer();
            if (webRenderer != null && webRenderer.ownsView(view)) {
                webRenderer.setWebVisibility(View.INVISIBLE);
                webRenderer.setRunning(false);
            }
        }
        if (view.getParent() instanceof ViewGroup && view != backupView) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * backupRequested is set before creation, so only the first call's code and message reach the
     * creator and a null result is not retried. A created backup is added hidden with overlay
     * params.
     */
    private void ensureBackupEndcard(int code, String message) {
        if (backupRequested || backupView != null) {
            return;
        }
        EndcardViewCreator callback = getViewCallback();
        if (callback == null) {
            return;
        }
        backupRequested = true;
        backupView = callback.createView(getActivity(), getAd(),
                isAggregateEndcard(), code, message);
        if (backupView == null) {
            return;
        }
        backupLayoutParams = createOverlayParams();
        showBackupView(false);
    }

    /**
     * Monitor events carry wall-clock time from System.currentTimeMillis; each report is skipped
     * when there is no monitor.
     */
    private void reportLoadStart() {
        EndcardContext c = getEndcardContext();
        if (c == null || c.getMonitor() == null) {
            return;
        }
        c.getMonitor().onRenderStart(getTarget(), System.currentTimeMillis());
    }

    private void reportPrerenderEnd() {
        EndcardContext c = getEndcardContext();
        if (c == null || c.getMonitor() == null) {
            return;
        }
        c.getMonitor().onRenderSuccess(getTarget(), System.currentTimeMillis());
    }

    private void reportPrerenderFailure(int code, String message) {
        EndcardContext c = getEndcardContext();
        if (c == null || c.getMonitor() == null) {
            return;
        }
        c.getMonitor().onRenderFail(getTarget(), System.currentTimeMillis(), code, message);
    }

    private void notifyRenderResult(boolean success, int code, String message) {
        EndcardRenderer renderer = this.renderer;
        if (renderer != null) {
            renderer.onRenderResult(success, code, message);
        }
    }

    /**
     * Reparents the backup view into the container if needed and sets its visibility, keeping it
     * in place for a later show.
     */
    private void showBackupView(boolean visible) {
        if (container != null && backupView != null) {
            if (backupView.getParent() instanceof ViewGroup && backupView.getParent() != container) {
                ((ViewGroup) backupView.getParent()).removeView(backupView);
            }
            if (backupView.getParent() == null) {
                container.addView(backupView, backupLayoutParams == null
                        ? createMatchParentParams() : backupLayoutParams);
            }
            backupView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * When no backup can be built, the failure is reported, "endcard_backup_unavailable" is
     * dispatched with the code, and state is left as is. Otherwise the backup becomes the shown
     * view with type "backup", state 2 and a success report, then showEndcard runs.
     */
    private void showBackupOnFailure(int code, String message) {
        if (usingBackup) {
            return;
        }
        // Records a load start first when nothing began rendering, so the monitor sees a start
        // before the outcome.
        if (state == 0) {
            reportLoadStart();
        }
        ensureBackupEndcard(code, message);
        if (backupView == null) {
            reportPrerenderFailure(code, message);
            notifyRenderResult(false, code, message);
            dispatchEvent("endcard_backup_unavailable", code);
            return;
        }
        resetRendererState();
        if (endcardView != null && endcardView != backupView) {
            setEndcardVisible(false);
        }
        endcardView = backupView;
        contentLayoutParams = backupLayoutParams == null
                ? createOverlayParams() : backupLayoutParams;
        // Normally true because ensureBackupEndcard already added the backup, so attachEndcardView
        // does not add it again.
        viewAttached = backupView.getParent() == container;
        endcardType = "backup";
        state = 2;
        usingBackup = true;
        reportPrerenderEnd();
        showEndcard();
    }

    private void resetRendererState() {
        WebEndcardRenderer webRenderer = getRenderer();
        if (webRenderer != null) {
            webRenderer.reset();
        }
    }

    /**
     * Records the failure in state 3 and overwrites the prerender flag; the trace is logged only
     * for prerenders. With the host visible, dispatchState routes the failure to the backup view
     * at once.
     */
    private void failPrerender(int code, String message, boolean prerender) {
        reportPrerenderFailure(code, message);
        notifyRenderResult(false, code, message);
        state = 3;
        failCode = code;
        failMessage = message;
        this.prerender = prerender;
        if (prerender) {
            EndcardTrace.logFail(getLogTag(), "active=" + activeId
                    + ", target=" + getTarget()
                    + ", mode=prerender"
                    + ", type=" + endcardType
                    + ", code=" + code
                    + ", message=" + message
                    + ", cost=" + getPrerenderCostMs() + "ms");
        }
        if (hostShown) {
            dispatchState();
        }
    }

    /**
     * Runs once per bind cycle: the renderer is told, a click_close event is logged, and the
     * reason is sent to the web renderer as an event from JS.
     */
    private void closeContainer(String reason) {
        if (closeHandled) {
            return;
        }
        closeHandled = true;
        EndcardRenderer renderer = this.renderer;
        if (renderer != null) {
            renderer.onClose();
        }
        reportClose(reason);
        notifyRendererEvent(reason, true);
    }

    protected AdModel getAd() {
        EndcardSource endcardSource = getEndcardSource();
        if (endcardSource == null) {
            return null;
        }
        return endcardSource.getAd();
    }

    /**
     * A missing source counts as "end".
     */
    String getEndcardType() {
        EndcardSource source = getEndcardSource();
        return source == null || source.isEndPosition() ? "end" : "mid";
    }

    /**
     * False while either size is unknown (0).
     */
    private boolean isLandscapeContainer() {
        int width = getContainerWidth();
        int height = getContainerHeight();
        return width > 0 && height > 0 && width > height;
    }

    /**
     * The host's measured width is preferred; before layout it is 0, so screen metrics are used,
     * and 0 when neither is available.
     */
    private int getContainerWidth() {
        EndcardContext c = getEndcardContext();
        if (c != null && c.getHostInfo() != null && c.getHostInfo().getRootView() != null) {
            ViewGroup host = c.getHostInfo().getRootView();
            if (host != null && host.getWidth() > 0) {
                return host.getWidth();
            }
        }
        DisplayMetrics metrics = getHostDisplayMetrics();
        if (metrics == null) {
            return 0;
        }
        return metrics.widthPixels;
    }

    /**
     * Same fallback as getContainerWidth, using heights.
     */
    private int getContainerHeight() {
        EndcardContext c = getEndcardContext();
        if (c != null && c.getHostInfo() != null && c.getHostInfo().getRootView() != null) {
            ViewGroup host = c.getHostInfo().getRootView();
            if (host != null && host.getHeight() > 0) {
                return host.getHeight();
            }
        }
        DisplayMetrics metrics = getHostDisplayMetrics();
        if (metrics == null) {
            return 0;
        }
        return metrics.heightPixels;
    }

    /**
     * Returns def when there is no params object or the key does not hold a number.
     */
    private int getJsonInt(String key, int def) {
        EndcardSource source = getEndcardSource();
        JSONObject json = source == null ? null : source.getEndcardParams();
        if (json == null) {
            return def;
        }
        return json.optInt(key, def);
    }

    /**
     * Params "width", then "endCardWidth", else the container width in dp. Example: 1080px at
     * density 2.75 gives 392.7 plus 0.5, truncated to 393.
     */
    private int getEndcardWidthDp() {
        int width = getJsonInt("width", getJsonInt("endCardWidth", 0));
        if (width > 0) {
            return width;
        }
        return pxToDp(getContainerWidth());
    }

    /**
     * Params "height", then "endCardHeight", else the container height in dp.
     */
    private int getEndcardHeightDp() {
        int height = getJsonInt("height", getJsonInt("endCardHeight", 0));
        if (height > 0) {
            return height;
        }
        return pxToDp(getContainerHeight());
    }

    /**
     * Either params key set to true asks for "is_pre_render=1" on the URL.
     */
    private boolean isPreRenderFlag() {
        EndcardSource source = getEndcardSource();
        JSONObject json = source == null ? null : source.getEndcardParams();
        return json != null && (json.optBoolean("is_pre_render") || json.optBoolean("preRender"));
    }

    /**
     * 为 endcard 地址补充展示所需的 URL 参数。
     */
    protected String buildEndcardUrl(AdModel ad) {
        // The raw URL is stored on the ad before the display parameters are appended.
        String endCardUrl = resolveEndcardKey(ad);
        if (isBlank(endCardUrl)) {
            return null;
        }
        if (ad != null) {
            ad.setEndcardUrl(endCardUrl);
        }
        return appendUrlParams(endCardUrl, ad);
    }

    /**
     * Aggregate mode reads the ad's aggregate URL; other modes ask EndcardUrlResolver.
     */
    protected String resolveEndcardKey(AdModel ad) {
        if (ad == null) {
            return null;
        }
        if ("agg_endcard".equals(getMode())) {
            return ad.getAggregateEndcardUrl();
        }
        return EndcardUrlResolver.resolve(ad);
    }

    /**
     * A null ad counts as orientation 1. Example: "e.html?a=1" with orientation 1, 852x393 dp and
     * ratio 0.5625 becomes
     * "e.html?a=1&orientation=portrait&height=852&width=393&aspect_ratio=0.5625"; non-positive
     * sizes are left out.
     */
    private String appendUrlParams(String endCardUrl, AdModel ad) {
        int orientation = ad == null ? 1 : ad.getOrientation();
        if (orientation == 1) {
            endCardUrl = appendQueryParam(endCardUrl, "orientation", "portrait");
        }
        int height = getEndcardHeightDp();
        int width = getEndcardWidthDp();
        if (height > 0) {
            endCardUrl = appendQueryParam(endCardUrl, "height", String.valueOf(height));
        }
        if (width > 0) {
            endCardUrl = appendQueryParam(endCardUrl, "width", String.valueOf(width));
        }
        if (ad != null) {
            endCardUrl = appendQueryParam(endCardUrl, "aspect_ratio",
                    String.format(Locale.US, "%s", Float.valueOf(ad.getAspectRatio())));
        }
        if (isPreRenderFlag()) {
            endCardUrl = appendQueryParam(endCardUrl, "is_pre_render", "1");
        }
        return endCardUrl;
    }

    /**
     * An existing key is never overwritten, and the pair goes before any fragment. Example:
     * ("page#top", "k", "v") gives "page?k=v#top"; ("page?x=1", "k", "v") gives "page?x=1&k=v".
     * The value is appended as is, without encoding.
     */
    String appendQueryParam(String rawUrl, String key, String value) {
        if (isBlank(rawUrl) || isBlank(key) || value == null) {
            return rawUrl;
        }
        if (hasQueryParam(rawUrl, key)) {
            return rawUrl;
        }
        final int fragmentIndex = rawUrl.indexOf('#');
        String fragment = fragmentIndex >= 0 ? rawUrl.substring(fragmentIndex) : "";
        String base = fragmentIndex >= 0 ? rawUrl.substring(0, fragmentIndex) : rawUrl;
        String separator = base.indexOf('?') >= 0 ? "&" : "?";
        return base + separator + key + "=" + value + fragment;
    }

    /**
     * A plain substring test, so a match inside the fragment also counts as present.
     */
    private boolean hasQueryParam(String url, String key) {
        return url.contains("?" + key + "=") || url.contains("&" + key + "=");
    }

    /**
     * Only null or empty counts; whitespace is not blank.
     */
    private boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Keeps the first 128 characters and adds "..." when longer.
     */
    String truncateUrl(String url) {
        return url != null && url.length() > 128 ? url.substring(0, 128) + "..." : url;
    }

    protected boolean isAggregateEndcard() {
        return "agg_endcard".equals(getMode());
    }

    private DisplayMetrics getHostDisplayMetrics() {
        EndcardContext c = getEndcardContext();
        if (c == null || c.getHostInfo() == null || c.getHostInfo().getContext() == null) {
            return null;
        }
        return c.getHostInfo().getContext().getResources().getDisplayMetrics();
    }

    /**
     * Null when the host Context is not an Activity, which also disables the backup view and the
     * ugen flow.
     */
    Activity getActivity() {
        EndcardContext c = getEndcardContext();
        if (c == null || c.getHostInfo() == null) {
            return null;
        }
        Context context = c.getHostInfo().getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    private ViewGroup.LayoutParams createMatchParentParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * FrameLayout params, so gravity and margins can apply inside the container.
     */
    ViewGroup.LayoutParams createOverlayParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Aggregate endcards go behind every child; others go just below the last child. Example: a
     * host with 3 children gives index 2.
     */
    private int getInsertIndex(ViewGroup host) {
        if (host == null || host.getChildCount() <= 0) {
            return 0;
        }
        if (isAggregateEndcard()) {
            return 0;
        }
        return Math.max(0, host.getChildCount() - 1);
    }

    /**
     * Rounds to nearest: 14dp at density 2.75 is 38.5 plus 0.5, giving 39; non-positive input or
     * no metrics gives 0.
     */
    private int dpToPx(int dp) {
        DisplayMetrics metrics = getHostDisplayMetrics();
        if (metrics == null || metrics.density <= 0 || dp <= 0) {
            return 0;
        }
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Same rounding in the other direction; non-positive input or no metrics gives 0.
     */
    private int pxToDp(int px) {
        DisplayMetrics metrics = getHostDisplayMetrics();
        if (metrics == null || metrics.density <= 0 || px <= 0) {
            return 0;
        }
        return (int) (px / metrics.density + 0.5f);
    }

    /**
     * Either "muted" or "mute" in params starts the page muted.
     */
    private boolean isMuteConfigured() {
        EndcardSource source = getEndcardSource();
        JSONObject json = source == null ? null : source.getEndcardParams();
        return json != null && (json.optBoolean("muted") || json.optBoolean("mute"));
    }

    /**
     * Ugen rendering needs a non-aggregate endcard, ugen data on the ad and an Activity host.
     */
    private boolean canRewardFlow() {
        AdModel ad = getAd();
        return !isAggregateEndcard() && AdModel.hasUgenEndcard(ad) && ad.getUgenEndcardInfo() != null
                && getActivity() != null;
    }

    String getAdType(AdModel ad) {
        return ad != null && ad.isRewardVideo() ? "rewarded_video" : "fullscreen_interstitial_ad";
    }

    /**
     * A visible host logs endcard_content with the mapped reason; otherwise endCardNotShow=1. JSON
     * errors are reported and the event is still logged.
     */
    private void reportClose(String reason) {
        AdModel ad = getAd();
        if (ad == null) {
            return;
        }
        JSONObject endCardContent = new JSONObject();
        try {
            if (hostShown) {
                endCardContent.put("endcard_content", mapCloseReason(reason));
            } else {
                endCardContent.put("endCardNotShow", 1);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 1251, "");
        }
        AdEventLogger.logEvent(ad, ad.getEventTag(), "click_close", endCardContent);
    }

    /**
     * "js_close" maps to 1, "ugen_overlay_close" to 3, any other reason to 2 while closing and 0
     * otherwise; for example "back" with closing false gives 0.
     */
    private int mapCloseReason(String reason) {
        if ("js_close".equals(reason)) {
            return 1;
        }
        if ("ugen_overlay_close".equals(reason)) {
            return 3;
        }
        return closing ? 2 : 0;
    }

    /**
     * Clamped at 0 so a clock anomaly never yields a negative cost.
     */
    private long getPrerenderCostMs() {
        if (prerenderStartTime <= 0L) {
            return 0L;
        }
        return Math.max(SystemClock.elapsedRealtime() - prerenderStartTime, 0L);
    }

    /**
     * Readable names for the state values, with "unknown(n)" for anything else.
     */
    private String describeState(int state) {
        if (state == 0) {
            return "idle";
        }
        if (state == 1) {
            return "rendering";
        }
        if (state == 2) {
            return "success";
        }
        if (state == 3) {
            return "failed";
        }
        return "unknown(" + state + ")";
    }

    /**
     * False for web renderers and when no renderer exists.
     */
    protected boolean isUgenReady() {
        EndcardRenderer endcardRenderer = renderer;
        return endcardRenderer instanceof UgenEndcardRenderer && ((UgenEndcardRenderer) endcardRenderer).isReady();
    }

    /**
     * Receives the error code and message of the failure that first asked for a backup, or 0 and
     * null when beginPrerender builds it ahead of time.
     */
    protected interface EndcardViewCreator {
        View createView(Activity activity, AdModel ad, boolean aggregate, int errorCode, String errorMessage);
    }

    /**
     * Prefers a backup wrapped around the reward layout; otherwise builds a native backup when one
     * is available. Any throwable is reported and gives null, which callers treat as no backup.
     */
    private final class DefaultViewCreator implements EndcardViewCreator {
        @Override
        public View createView(final Activity activity, final AdModel ad, final boolean aggregate, int errorCode, String errorMessage) {
            if (activity == null || ad == null) {
                return null;
            }
            try {
                // getRewardBridge builds the reward layout on first use; it stays null without an
                // Activity, which leads to the native path.
                RewardEndcardLayout rewardView = getRewardBridge(ad).getRewardView();
                if (rewardView != null) {
                    return new BackupEndcardView(rewardView, aggregate, getShownAdCount());
                }
                if (!BackupClickHandler.isBackupAvailable()) {
                    return null;
                }
                return new BackupEndcardView(activity,
                        ad,
                        getEndcardWidthDp(),
                        getEndcardHeightDp(),
                        isLandscapeContainer(),
                        aggregate,
                        getShownAdCount(),
                        ad.getEventTag(),
                        new BackupEndcardView.OnBackupClickListener() {
                            // The click goes to interactionHandler, whose callback reports it as
                            // an endcard click through the reward bridge.
                            @Override
                            public void onBackupClick(View v, AdModel clickAd, int adIndex, float downX, float downY, float upX, float upY, SparseArray<ClickPoint> clickTrackInfo, boolean screenClickHotArea) {
                                interactionHandler.handleClick(activity, backupView, v, clickAd, ad.getEventTag(),
                                        getAdSlot(), downX, downY, upX, upY, clickTrackInfo,
                                        new BackupClickHandler.Callback() {
                                            @Override
                                            public void onClick() {
                                                reportBackupClick(clickAd, adIndex);
                                            }
                                        });
                            }
                        });
            } catch (Throwable e) {
                ErrorReporter.report(e, "", "", "", 924, "");
                return null;
            }
        }
    }

    /**
     * The map passes through sendRewardData to dispatchClick, which marks the ad as clicked and
     * dispatches "legacy_click_callback" with this source.
     */
    private void reportBackupClick(AdModel ad, int adIndex) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("source", "endcard_ugen_backup");
        extra.put("click_scence", 2);
        extra.put("adIndex", adIndex);
        if (ad != null) {
            extra.put("adId", ad.getAdId());
            extra.put("logExtra", ad.getLogExtra());
        }
        RewardBridge rewardBridge = getRewardBridge(ad);
        if (rewardBridge != null) {
            rewardBridge.sendRewardData(extra);
        }
    }

    /**
     * Holds the reward layout, its handler and callback together; initRewardBridge fills them once
     * and releaseRewardBridge drops them.
     */
    final class RewardBridge {

        private RewardEndcardLayout rewardView;

        private CallbackHandler handler;
        private EndcardCallbacks callback;

        /**
         * No-op while a layout exists or without an ad or Activity. The handler posts to the main
         * looper and delivers to the callback; the layout is bound to the Activity intent, marked
         * as showing, and given aggregate and size values.
         */
        void initRewardBridge(AdModel ad) {
            if (rewardView != null || ad == null || getActivity() == null) {
                return;
            }
            callback = new EndcardCallbacks(ad);
            handler = new CallbackHandler(Looper.getMainLooper(), callback);
            Activity activity = getActivity();
            rewardView = new RewardEndcardLayout(activity, handler, ad, callback, 2);
            rewardView.setAdSlot(getAdSlot());
            RewardLayoutBinder.bind(rewardView, activity.getIntent(), null);
            rewardView.endcardShowing.set(true);
            rewardView.aggregate = isAggregateEndcard();
            rewardView.endcardWidth = getEndcardWidthDp();
            rewardView.endcardHeight = getEndcardHeightDp();
            callback.setRewardView(rewardView);
        }

        RewardEndcardLayout getRewardView() {
            return rewardView;
        }

        RewardLayoutListener getRewardListener() {
            return callback;
        }

        /**
         * Ignored until initRewardBridge has run.
         */
        void sendRewardData(Map<String, Object> value) {
            if (callback != null) {
                callback.sendLegacyClick(value);
            }
        }

        /**
         * Goes through onJsEvent, which dispatches "skip_next_ad".
         */
        void sendJsbSkip() {
            if (callback != null) {
                callback.onJsEvent("skipToNextAd", null);
            }
        }

        /**
         * Closes with "js_close", which maps to close reason 1 and dispatches "close".
         */
        void sendJsbClose() {
            if (callback != null) {
                closeEndcard("js_close");
            }
        }

        /**
         * Only clears references; nothing is detached or stopped here.
         */
        void releaseRewardBridge() {
            rewardView = null;
            callback = null;
            handler = null;
        }

    }

    /**
     * One bridge is shared; while its layout exists, a different ad argument does not rebuild it.
     * The bridge is returned even when initialization built no layout.
     */
    RewardBridge getRewardBridge(AdModel ad) {
        if (ad == null) {
            return null;
        }
        if (rewardBridge == null) {
            rewardBridge = new RewardBridge();
        }
        rewardBridge.initRewardBridge(ad);
        return rewardBridge;
    }

    /**
     * Serves as handler callback and layout listener; only click, skip and ad-list methods do
     * anything, and the rest are empty.
     */
    private final class EndcardCallbacks implements CallbackHandler.Callback, RewardLayoutListener {

        private final AdModel ad;

        private RewardEndcardLayout rewardView;

        private EndcardCallbacks(AdModel ad) {
            this.ad = ad;
        }

        void setRewardView(RewardEndcardLayout layout) {
            rewardView = layout;
        }

        /**
         * The source comes from the map, defaulting to "endcard_unknown".
         */
        void sendLegacyClick(Map<String, Object> value) {
            String source = value == null ? "endcard_unknown" : MapUtils.getString(value, "source", "endcard_unknown");
            dispatchClick(source, value);
        }

        /**
         * Copies the map so the caller's map is left untouched, then sets source and click_scence
         * over any existing values.
         */
        private void dispatchClick(String source, Map<String, Object> value) {
            markEndcardClick(ad);
            Map<String, Object> payload = value == null ? new HashMap<String, Object>() : new HashMap<String, Object>(value);
            payload.put("source", source);
            payload.put("click_scence", 2);
            dispatchEvent("legacy_click_callback", payload);
        }

        private void markEndcardClick(AdModel ad) {
            if (ad == null) {
                return;
            }
            ad.prepareEndcardClick();
            ad.setEndcardClick(true);
        }

        /**
         * Only "skipToNextAd" is acted on; other JS events are ignored.
         */
        @Override
        public void onJsEvent(String type, JSONObject extra) {
            if (!"skipToNextAd".equals(type)) {
                return;
            }
            Map<String, Object> skip = new HashMap<String, Object>();
            skip.put("source", "endcard_jsb");
            dispatchEvent("skip_next_ad", skip);
        }

        @Override
        public void onNativeBackupClick() {
            dispatchClick("endcard_native_backup", null);
        }

        @Override
        public void onJsbClick() {
            dispatchClick("web_endcard_jsb", null);
        }

        /**
         * Messages delivered through the bridge's handler are ignored.
         */
        @Override
        public void handleMsg(Message message) {
        }

        @Override
        public void onPlayStateChanged(boolean value) {
        }

        @Override
        public void onExtraData(Bundle bundle) {
        }

        @Override
        public void onCloseButtonVisible(boolean value) {
        }

        /**
         * Never intercepts.
         */
        @Override
        public boolean shouldIntercept(long totalTime, boolean hasPlayedEnough) {
            return false;
        }

        @Override
        public void onEndcardShow() {
        }

        /**
         * An empty list when there is no ad or reading the list throws.
         */
        @Override
        public List<AdModel> getAdList() {
            try {
                if (ad == null) {
                    return Collections.emptyList();
                }
                return ad.getAdList();
            } catch (Throwable e) {
                ErrorReporter.report(e, "", "", "", 1610, "");
                return Collections.emptyList();
            }
        }

        @Override
        public void onVideoError() {
        }

        @Override
        public void onProgressUpdate(int playPercent) {
        }

        @Override
        public void onRewardVerify() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoSkipped() {
        }

        @Override
        public void onSkipRequested(boolean value) {
        }

        @Override
        public void onVideoResumed() {
        }

        @Override
        public void onOrderStatusUpdate() {
        }

        @Override
        public void onPageLoaded() {
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onVideoPaused() {
        }

        /**
         * No overlay view is supplied.
         */
        @Override
        public View getOverlayView() {
            return null;
        }
    }
}
