/*
 * Background job that replaces all stored subscriptions with a fresh import from the account's
 * subscription URL while keeping the user's chosen server. doWork() gets the URL from CabinetApi
 * and remembers the selected server's remarks. It then removes every subscription, imports from
 * the URL through AngConfigManager and drops placeholder servers. Finally it reselects the first
 * server whose remarks match. Any thrown failure is logged and returned as retry.
 */
package com.belvetec.ang.cabinet;

import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionCache;
import com.belvetec.ang.handler.AngConfigManager;
import com.belvetec.ang.handler.MmkvManager;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;
import androidx.work.ListenableWorker;
import kotlin.Result.Failure;
import unnamed.ResultUtils;
import unnamed.StringUtils;

public final class SubscriptionAutoRefreshWorker extends CoroutineWorker {

    public SubscriptionAutoRefreshWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public final Object doWork(Continuation continuation) {
        Object result;
        try {
            CabinetApi api = new CabinetApi(Objects.requireNonNull(getApplicationContext()));
            // The logged-out and blank-URL cases return success rather than retry, so WorkManager
            // does not keep rerunning them.
            if (!api.isLoggedIn()) {
                result = ListenableWorker.Result.success();
                return result;
            }
            String subUrl = api.getSubscriptionUrlWithFallback();
            if (subUrl == null || StringUtils.isBlank(subUrl)) {
                Log.w("FastConnect", "[AutoRefresh] empty subscription_url from API");
                result = ListenableWorker.Result.success();
                return result;
            }

            // запоминаем remarks выбранного сервера, чтобы после импорта восстановить выбор
            MmkvManager mgr = MmkvManager.INSTANCE;
            String selectedRemarks = null;
            String selectedId = mgr.getSelectServer();
            if (selectedId != null) {
                ProfileItem selectedProfile = mgr.decodeServerConfig(selectedId);
                selectedRemarks = selectedProfile != null ? selectedProfile.getRemarks() : null;
            }

            // удаляем все подписки перед импортом
            for (SubscriptionCache sub : mgr.decodeSubscriptions()) {
                mgr.removeSubscription(sub.getGuid());
            }

            // If the import throws, the subscriptions are already removed; the catch turns this
            // into a retry so that a later run imports again.
            AngConfigManager.INSTANCE.importBatchConfig(subUrl, "", true);
            mgr.removePlaceholderServers();

            // The match is by remarks and picks the first server in list order, so with duplicate
            // remarks the earliest one wins. With no match, the selection is not changed here.
            if (selectedRemarks != null && !StringUtils.isBlank(selectedRemarks)) {
                List<String> all = mgr.decodeAllServerList();
                for (String id : all) {
                    ProfileItem profile = mgr.decodeServerConfig(id);
                    if (profile != null && Intrinsics.areEqual(profile.getRemarks(), selectedRemarks)) {
                        mgr.setSelectServer(id);
                        break;
                    }
                }
            }
            result = ListenableWorker.Result.success();
        } catch (Throwable e) {
            result = new Failure(e);
        }
        Throwable error = ResultUtils.exceptionOrNull(result);
        if (error != null) {
            // Unlike NotificationFeedWorker, a failure here asks WorkManager to retry under its
            // backoff policy.
            Log.w("FastConnect", "[AutoRefresh] failed: " + error.getMessage(), error);
            result = new ListenableWorker.Result.Retry();
        }
        return result;
    }
}
