/*
 * Wraps a mediated rewarded ad behind the PAGRewardedAd API. loadAd waits for the SDK switch to be
 * ready, then builds the request, reward verifier, controller and revenue info, and loads through
 * the controller, posting the outcome to the load listener. show takes a loaded ad from the
 * controller and installs a callback that reports show, click, revenue, dismiss and reward events
 * and forwards them to both the interaction listener and the callback. It then asks the mediated
 * ad to display. The fields that loadAd creates are read by show, isReady and the revenue getters.
 * Rewards come straight from the network, or from the verifier's result when verification is
 * enabled.
 */
package com.bytedance.sdk.openadsdk.mediation.rewarded;

import android.app.Activity;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.bytedance.sdk.openadsdk.diagnostics.ErrorReporter;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMBaseAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardItem;
import com.bytedance.sdk.openadsdk.mediation.common.MediationError;
import com.bytedance.sdk.openadsdk.mediation.common.callback.ReadyCallback;
import com.bytedance.sdk.openadsdk.mediation.common.reward.RewardResult;
import com.bytedance.sdk.openadsdk.mediation.core.config.MediationSettings;
import com.bytedance.sdk.openadsdk.mediation.core.config.SdkSwitchManager;
import com.bytedance.sdk.openadsdk.mediation.core.display.ActiveAdRegistry;
import com.bytedance.sdk.openadsdk.mediation.core.display.ShowingAdTracker;
import com.bytedance.sdk.openadsdk.mediation.core.engine.controller.AdController;
import com.bytedance.sdk.openadsdk.mediation.core.engine.reward.RewardVerifier;
import com.bytedance.sdk.openadsdk.mediation.core.engine.strategy.RewardedLoadStrategy;
import com.bytedance.sdk.openadsdk.mediation.core.model.MediationAdInfo;
import com.bytedance.sdk.openadsdk.mediation.core.model.MediationAdRequest;
import com.bytedance.sdk.openadsdk.mediation.core.model.MediationRevenueInfo;
import com.bytedance.sdk.openadsdk.mediation.core.report.MediationEventReporter;
import com.bytedance.sdk.openadsdk.mediation.kyt.threads.MediationExecutors;
import com.bytedance.sdk.openadsdk.mediation.monitor.frequency.ShowFrequencyTracker;
import com.bytedance.sdk.openadsdk.mediation.monitor.lifecycle.AdLifecycleMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PangleRewardedAd extends PAGRewardedAd {
  MediationAdRequest adRequest;
  AdController adController;
  MediationRevenueInfo revenueInfo;
  /**
   * Set before any other check in show, so a show that fails (no ad, wrong type, exception) still
   * blocks every later show call on this instance.
   */
  private final AtomicBoolean showRequested = new AtomicBoolean(false);
  /**
   * Only the first onAdShowed does the full reporting and listener notification; later calls are
   * reported as repeats.
   */
  final AtomicBoolean showed = new AtomicBoolean(false);
  /**
   * Separates the first click from repeat clicks for reporting only; every click still reaches the
   * listeners.
   */
  final AtomicBoolean clicked = new AtomicBoolean(false);
  /**
   * The callback and the listener are independent observers; each event goes to whichever of them
   * is non-null, listener first.
   */
  PAGRewardedAdInteractionCallback interactionCallback;
  PAGRewardedAdInteractionListener interactionListener;
  /**
   * Created by loadAd from the request's reward-verify config, and replaced on each load.
   */
  RewardVerifier rewardHelper;

  @Override
  public void setAdInteractionCallback(PAGRewardedAdInteractionCallback callback) {
    this.interactionCallback = callback;
  }

  @Override
  public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
    this.interactionListener = listener;
  }

  @Override
  public void show(@Nullable final Activity activity) {
    this.show(activity, null);
  }

  @Override
  public void show(@Nullable final Activity activity, final Map<String, Object> ext) {
    try {
      // A rewarded ad may only be shown once.
      if (showRequested.compareAndSet(false, true) == false) {
        MediationEventReporter.reportDuplicateShow(adRequest);
        MediationEventReporter.reportShowFailed(null, adRequest,
            new MediationError(41008, "Please do not call ad display repeatedly"));
        if (interactionCallback != null) {
          PAGErrorModel errorModel = new PAGErrorModel(41008, "Please do not call ad display repeatedly");
          interactionCallback.onAdShowFailed(errorModel);
        }
        return;
      }
      // The controller is flagged as showing before an ad is picked, and nothing here clears the
      // flag when no ad is found.
      adController.markShowing(true);
      final MediationAdInfo adInfo = adController.pickAd(false);
      // A null pick means no ad is available; only the callback hears of it, and no show-failed
      // event is reported.
      if (adInfo == null) {
        if (interactionCallback != null) {
          interactionCallback.onAdShowFailed(new PAGErrorModel(40052, MediationError.messageOf(40052)));
        }
        return;
      }
      PAGMBaseAd mediatedAd = adInfo.getAd();
      // The instanceof test is also false for a null ad, so that case takes this branch as well.
      if (!(mediatedAd instanceof PAGMRewardAd)) {
        MediationEventReporter.reportShowFailed(null, adRequest,
            new MediationError(41009, "advertising failed, wrong ad type"));
        if (interactionCallback != null) {
          interactionCallback.onAdShowFailed(new PAGErrorModel(41009, "advertising failed, wrong ad type"));
        }
        return;
      }
      adInfo.setShowExtra(ext);
      ShowingAdTracker.getInstance().onShowStart(adInfo);
      MediationEventReporter.reportShowStart(adInfo, adRequest, false);

      PAGMRewardAd mediationAd = (PAGMRewardAd) mediatedAd;
      // The callback is installed before showAd, so events the network raises during or after
      // display reach it.
      mediationAd.pagmRewardAdCallback = new PAGMRewardAdCallback() {

        @Override
        public void onAdShowed() {
          // Marked showed on every call, while the reporting and listener work below runs once.
          adInfo.setShowed(true);
          if (showed.compareAndSet(false, true)) {
            MediationEventReporter.reportShow(adInfo, adRequest, false);
            ShowFrequencyTracker.getInstance().recordShow(adRequest.getCodeId());
            ShowFrequencyTracker.getInstance().recordImpression(adRequest.getCodeId());

            // When reward verification is enabled, the reward is delivered from its result.
            if (rewardHelper.isEnabled() == true) {
              // The listener is set before start, so any result that start delivers finds it; each
              // result is posted through MediationExecutors.postInit and then both notifies the
              // app and is reported.
              rewardHelper.setListener(new RewardVerifier.Listener() {
                @Override
                public void onResult(final RewardResult result) {
                  MediationExecutors.postInit(new Runnable() {
                    @Override
                    public void run() {
                      onRewardResult(result);
                      reportRewardFailure(result, adInfo);
                    }
                  });
                }
              });
              rewardHelper.start(adRequest, adInfo);
            }

            ShowingAdTracker.getInstance().onShowed(adInfo);
            AdLifecycleMonitor.onShowed(adInfo, false);
            if (interactionListener != null) {
              interactionListener.onAdShowed();
            }
            if (interactionCallback != null) {
              interactionCallback.onAdShowed();
            }
          } else {
            // Repeat show events are reported as repeats, and neither the listener nor the
            // callback hears of them again.
            MediationEventReporter.reportShow(adInfo, adRequest, true);
            AdLifecycleMonitor.onShowed(adInfo, true);
          }

        }

        @Override
        public void onAdShowFailed(@NonNull PAGMErrorModel errorInfo) {
          if (interactionCallback != null) {
            PAGErrorModel errorModel = new PAGErrorModel(errorInfo.getErrorCode(), errorInfo.getErrorMessage());
            interactionCallback.onAdShowFailed(errorModel);
          }
        }

        @Override
        public void onAdReturnRevenue(HashMap<String, String> revenueMap) {
          // Revenue is merged first so that getShowEcpm reflects this event's data when the
          // callback reads it.
          revenueInfo.updateRevenue(revenueMap);
          if (interactionCallback != null) {
            interactionCallback.onAdReturnRevenue(revenueInfo.getShowEcpm());
          }
        }

        @Override
        public void onAdDismissed() {
          AdLifecycleMonitor.onDismissed(adInfo);
          if (interactionListener != null) {
            interactionListener.onAdDismissed();
          }
          if (interactionCallback != null) {
            interactionCallback.onAdDismissed();
          }
          // The verifier is released and the ad unregistered only after both observers have been
          // told of the dismissal; release runs even when verification is disabled.
          rewardHelper.release();
          ActiveAdRegistry.getInstance().unregister(adInfo);
        }

        @Override
        public void onAdClicked() {
          if (clicked.compareAndSet(false, true)) {
            MediationEventReporter.reportClick(adInfo, adRequest, false);
          } else {
            MediationEventReporter.reportClick(adInfo, adRequest, true);
          }
          if (interactionListener != null) {
            interactionListener.onAdClicked();
          }
          if (interactionCallback != null) {
            interactionCallback.onAdClicked();
          }
        }

        @Override
        public void onUserEarnedReward(@NonNull PAGMRewardItem item) {
          // With verification on, the network's reward only notifies the verifier, and the app's
          // reward arrives later through onRewardResult. Without it, the reward goes straight to
          // the observers and reportRewardFailure is called with a null result, so it reports
          // reason 0, code 0 and an empty message.
          if (rewardHelper.isEnabled() == true) {
            rewardHelper.onClientReward();
          } else {
            if (interactionListener != null) {
              interactionListener.onUserEarnedReward(new PAGRewardItem(item.getRewardAmount(), item.getRewardName()));
            }
            if (interactionCallback != null) {
              interactionCallback.onUserEarnedReward(new PAGRewardItem(item.getRewardAmount(), item.getRewardName()));
            }
            reportRewardFailure(null, adInfo);
          }
        }

        @Override
        public void onUserEarnedRewardFail(@NonNull PAGMErrorModel error) {
          if (interactionListener != null) {
            interactionListener.onUserEarnedRewardFail(error.getErrorCode(), error.getErrorMessage());
          }
          if (interactionCallback != null) {
            interactionCallback.onUserEarnedRewardFail(new PAGErrorModel(error.getErrorCode(), error.getErrorMessage()));
          }
        }
      };

      // The showing ad is recorded on the revenue info before display, so revenue events raised
      // during showAd are tied to it.
      revenueInfo.setShowingAd(adInfo);
      try {
        mediationAd.showAd(activity, ext);
      } catch (Throwable e) {
        ErrorReporter.report(e, "", "",
            "", 274, "");
        MediationEventReporter.reportShowException(adInfo, adRequest,
            new MediationError(41011, MediationError.messageOf(41011)));
        if (interactionCallback != null) {
          interactionCallback.onAdShowFailed(new PAGErrorModel(41011, MediationError.messageOf(41011)));
        }
        return;
      }
      // Registration happens only after showAd returns normally; onAdDismissed removes it again.
      ActiveAdRegistry.getInstance().register(adInfo);
    } catch (Throwable e) {
      ErrorReporter.report(e, "",
          "", "", 278, "");
      MediationEventReporter.reportException(e);
    }
  }

  @Override
  public void loss(Double winPrice, String lossReason, String AdNetworkRitId) {
  }

  @Override
  public void win(Double winPrice) {
  }

  @Override
  public Object getExtraInfo(String key) {
    // Returns null both when the map is null and when the key is absent.
    Map<String, Object> extraInfoMap = getMediaExtraInfo();
    if (extraInfoMap != null) {
      return extraInfoMap.get(key);
    } else {
      return null;
    }
  }

  @Override
  public Map<String, Object> getMediaExtraInfo() {
    // Before loadAd has created revenueInfo, the NullPointerException is caught and reported, and
    // an empty ArrayMap is returned.
    try {
      return revenueInfo.getExtraInfoMap();
    } catch (Throwable e) {
      ErrorReporter.report(e, "",
          "", "", 287, "");
      MediationEventReporter.reportException(e);
    }
    return new ArrayMap<>();
  }

  @Override
  @Nullable
  public PAGRevenueInfo getPAGRevenueInfo() {
    try {
      // Returns the field as it stands, so the result is null until loadAd has set revenueInfo.
      return revenueInfo;
    } catch (Throwable e) {
      ErrorReporter.report(e, "",
          "", "", 317, "");
      MediationEventReporter.reportException(e);
    }
    return new MediationRevenueInfo("Rewarded");
  }

  @Nullable
  @Override
  public PAGAdEcpmInfo getWinEcpm() {
    // Goes through getPAGRevenueInfo, so a call made before loading yields null instead of
    // throwing.
    PAGRevenueInfo revenueInfo = getPAGRevenueInfo();
    if (revenueInfo != null) {
      return revenueInfo.getWinEcpm();
    }
    return null;
  }

  @Override
  public boolean isReady() {
    try {
      // Yields false, after reporting, when the controller is missing or isReady throws.
      return adController.isReady();
    } catch (Throwable e) {
      ErrorReporter.report(e, "",
          "", "", 306, "");
      MediationEventReporter.reportException(e);
    }
    return false;
  }

  public void loadAd(final PAGRewardedRequest request, final String codeId, final PAGRewardedAdLoadListener listener) {
    // All setup waits for runWhenReady, so the fields below stay null until onReady runs.
    SdkSwitchManager.getInstance().runWhenReady(new ReadyCallback() {
      @Override
      public void onReady() {
        // Requests from restricted regions are rejected before loading.
        if (MediationSettings.getInstance().getConfig().isRegionBlocked()) {
          // The region error is posted through MediationExecutors.postInit, as are the load
          // outcomes below.
          MediationExecutors.postInit(new Runnable() {
            @Override
            public void run() {
              if (listener != null) {
                listener.onError(41007, "Pangle Mediation can't serve ad requests from current region");
              }
            }
          });
          return;
        }
        // Each load replaces the request, verifier, controller and revenue info, and they are
        // built in this order because each one is made from the one before it.
        adRequest = new MediationAdRequest(request, codeId, 7);
        rewardHelper = new RewardVerifier(adRequest.getRewardVerifyConfig());
        adController = AdController.create(
            new RewardedLoadStrategy(), adRequest);
        revenueInfo = new MediationRevenueInfo(adController, "Rewarded");
        adController.load(new AdController.LoadListener() {
          @Override
          public void onLoadFailed(@NonNull final MediationError error) {
            if (listener != null) {
              MediationExecutors.postInit(new Runnable() {
                @Override
                public void run() {
                  listener.onError(error.code, error.message);
                }
              });
            }
          }

          @Override
          public void onLoadSuccess() {
            if (listener != null) {
              MediationExecutors.postInit(new Runnable() {
                @Override
                public void run() {
                  // The listener receives this instance, whose fields are all set by this point.
                  listener.onAdLoaded(PangleRewardedAd.this);
                }
              });
            }
          }
        });
      }
    });
  }


  /**
   * Turns a verifier result into the app's reward or reward-failure notification, for both
   * observers.
   */
  final void onRewardResult(RewardResult result) {
    if (result.isSuccess() == true) {
      if (interactionListener != null) {
        interactionListener.onUserEarnedReward(new PAGRewardItem((int) result.getRewardAmount(), result.getRewardName()));
      }
      if (interactionCallback != null) {
        interactionCallback.onUserEarnedReward(new PAGRewardItem((int) result.getRewardAmount(), result.getRewardName()));
      }
    } else {
      int errorCode = 0;
      String errorMsg = "";
      Map<String, Object> backupInfo = result.getExtra();
      if (backupInfo != null) {
        try {
          // The values are read from the result's extra map as strings. A missing errorCode
          // becomes the text "null", parseInt throws, and the catch leaves code 0 and message ""
          // because errorMsg is assigned after the parse. With errorCode "5" and no errorMsg, the
          // code is 5 and the message is the text "null".
          errorCode = Integer.parseInt(String.valueOf(backupInfo.get("errorCode")));
          errorMsg = String.valueOf(backupInfo.get("errorMsg"));
        } catch (Exception e) {
          ErrorReporter.report(e,
              "", "",
              "", 349, "");
        }
      }
      if (interactionListener != null) {
        interactionListener.onUserEarnedRewardFail(errorCode, errorMsg);
      }
      if (interactionCallback != null) {
        interactionCallback.onUserEarnedRewardFail(new PAGErrorModel(errorCode, errorMsg));
      }
    }
  }

  /**
   * Despite its name, it is called for every verifier result, success or not, and also for direct
   * rewards with a null result.
   */
  final void reportRewardFailure(RewardResult result,
      MediationAdInfo adInfo) {
    int reason = 0;
    int errorCode = 0;
    String errorMsg = "";
    Map<String, Object> backupInfo = null;
    // A null result or null extra map leaves reason 0, code 0 and an empty message. A missing key
    // gives 0 for the numbers but null for errorMsg.
    if (result != null && (backupInfo = result.getExtra()) != null) {
      Integer value = (Integer) backupInfo.get("reason");
      reason = value != null ? value : 0;
      value = (Integer) backupInfo.get("errorCode");
      errorCode = value != null ? value : 0;
      errorMsg = (String) backupInfo.get("errorMsg");
    }
    MediationEventReporter
        .reportRewardResult(adInfo, adRequest, reason, new MediationError(errorCode, errorMsg));
  }
}
