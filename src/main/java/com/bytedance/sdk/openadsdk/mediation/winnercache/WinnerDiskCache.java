/*
 * Persists bid winners in the SQLite table sb_disk, keyed by ad unit and request id. Inserts and
 * deletes run as tasks on MediationExecutors. loadWinners queries on the calling thread, returns
 * the winners still valid for one ad unit, then queues removal of that unit's stale rows. The
 * singleton is created lazily with double-checked locking on a volatile field.
 */
package com.bytedance.sdk.openadsdk.mediation.winnercache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bytedance.sdk.component.executor.task.ExecTask;
import com.bytedance.sdk.openadsdk.mediation.base.bidding.BidWinner;
import com.bytedance.sdk.openadsdk.mediation.kyt.threads.MediationExecutors;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WinnerDiskCache {
   private static volatile WinnerDiskCache instance;

   /**
    * IF NOT EXISTS lets this run repeatedly without error; saveWinner never writes ad_type or
    * is_resolve, so those keep their default 0.
    */
   public static String createTableSql() {
      StringBuilder sb = new StringBuilder();
      sb.append("CREATE TABLE IF NOT EXISTS sb_disk (");
      sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
      sb.append("winner TEXT ,");
      sb.append("adm_request_id TEXT ,");
      sb.append("ad_unit_id TEXT ,");
      sb.append("adn_name TEXT ,");
      sb.append("ad_placement_id TEXT ,");
      sb.append("cpm INTEGER default 0,");
      sb.append("ad_type INTEGER default 0,");
      sb.append("sdk_version TEXT ,");
      sb.append("adn_version TEXT ,");
      sb.append("is_resolve INTEGER default 0,");
      sb.append("expiration INTEGER ,");
      sb.append("expiration_time INTEGER ,");
      sb.append("gen_time INTEGER");
      sb.append(")");
      return sb.toString();
   }

   public static WinnerDiskCache getInstance() {
      if (null == instance) {
         synchronized(WinnerDiskCache.class) {
            if (null == instance) {
               instance = new WinnerDiskCache();
            }
         }
      }

      return instance;
   }

   private WinnerDiskCache() {
   }

   /**
    * Nothing is saved unless winner is non-null and all three strings are non-empty; the stored
    * adm_request_id comes from winner, not from the admRequestId argument.
    */
   public void saveWinner(final BidWinner winner, final String winnerJson, final String admRequestId, final String adUnitId) {
      if (winner != null && !TextUtils.isEmpty(winnerJson) && !TextUtils.isEmpty(admRequestId) && !TextUtils.isEmpty(adUnitId)) {
         ExecTask task = new ExecTask("pagm_insert", 6) {
            @Override
            public void run() {
               try {
                  ContentValues values = new ContentValues();
                  values.put("winner", winnerJson);
                  values.put("adm_request_id", winner.getAdmRequestId());
                  values.put("ad_unit_id", adUnitId);
                  values.put("adn_name", winner.getAdnName());
                  values.put("ad_placement_id", winner.getPlacementId());
                  // cpm is stored as an integer scaled by 100000
                  values.put("cpm", (new BigDecimal(winner.getCpm())).multiply(BigDecimal.valueOf(100000L)).longValue());
                  values.put("sdk_version", "8.4.6.2");
                  values.put("expiration", winner.getExpiration());
                  values.put("expiration_time", winner.getExpirationTime());
                  // gen_time uses the same millisecond clock that loadWinners compares against.
                  values.put("gen_time", System.currentTimeMillis());
                  DbHelper.insert("sb_disk", values);
               } catch (Throwable e) {
                  ErrorReporter.report(e, "", "", "", 102, "");
               }

            }
         };
         MediationExecutors.postWork(task);
      }
   }

   public List<BidWinner> loadWinners(String adUnitId) {
      List<BidWinner> winners = new ArrayList();
      if (TextUtils.isEmpty(adUnitId)) {
         return winners;
      } else {
         // One timestamp serves both the query and the later delete, so the two filters are
         // complements, except for rows whose gen_time equals it or whose expiration_time is NULL:
         // those are neither returned nor deleted.
         String nowTime = String.valueOf(System.currentTimeMillis());
         // Only rows that have not expired yet and were generated before now
         SafeCursor cursor = new SafeCursor(DbHelper.query("sb_disk", null, "ad_unit_id=? AND (expiration_time>=? AND gen_time<?)", new String[]{adUnitId, nowTime, nowTime}, (String)null, (String)null, (String)null));

         try {
            if (cursor.moveToFirst()) {
               do {
                  int index = cursor.getColumnIndex("winner");
                  // A missing column, empty text or a null from fromJson skips only that row,
                  // while any exception ends the loop and keeps the winners gathered so far.
                  if (index != -1) {
                     String winnerJson = cursor.getString(index);
                     if (!TextUtils.isEmpty(winnerJson)) {
                        BidWinner winner = BidWinner.fromJson(PangleNetworkBridge.jsonObjectInit(winnerJson));
                        if (winner != null) {
                           winners.add(winner);
                        }
                     }
                  }
               } while(cursor.moveToNext());
            }
         } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 135, "");
         } finally {
            cursor.close();
         }

         // Cleanup is queued only after reading, so it cannot remove rows before they are
         // returned; it runs on the executor and may finish after this method returns.
         this.removeExpired(adUnitId, nowTime);
         return winners;
      }
   }

   /**
    * Deletes every row with this request id regardless of ad unit, on the executor rather than the
    * calling thread.
    */
   public void removeByRequestId(final String requestId) {
      ExecTask task = new ExecTask("pagm_remove_req") {
         @Override
         public void run() {
            DbHelper.delete("sb_disk", "adm_request_id=?", new String[]{requestId});
         }
      };
      MediationExecutors.postWork(task);
   }

   private void removeExpired(final String adUnitId, final String nowTime) {
      ExecTask task = new ExecTask("pagm_remove_exp") {
         @Override
         public void run() {
            DbHelper.delete("sb_disk", "ad_unit_id=? AND (expiration_time<? OR gen_time>?)", new String[]{adUnitId, nowTime, nowTime});
         }
      };
      MediationExecutors.postWork(task);
   }
}
