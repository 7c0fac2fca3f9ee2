/*
 * Keeps app-wide locale and night-mode settings in static fields and pushes each change to the
 * delegates in activeDelegates, a list of weak references, so delegates that are collected simply
 * drop out. Below API 33, the app locales live in appLocales; when the LocaleService meta-data
 * turns on auto-store, they are mirrored to storage through storedAppLocales. From API 33, reads
 * and writes go to the platform locale service, reached through the first live delegate's context.
 * Delegate removal and locale reapplication run under activeDelegatesLock, and storage sync runs
 * under storeLock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Objects;

public abstract class AppLocaleDelegate {
    public static final WorkSpecState executor = new WorkSpecState(new TaskExecutor(1));
    /**
     * -100 lies outside the accepted range -1..3, so the first valid mode passed to
     * setDefaultNightMode always differs from it and is stored.
     */
    public static int defaultNightMode = -100;
    public static AppLocaleList appLocales = null;
    public static AppLocaleList storedAppLocales = null;
    public static Boolean autoStoreLocales = null;
    public static boolean localesStoreInitialized = false;
    public static final DelegateList activeDelegates = new DelegateList(0);
    public static final Object activeDelegatesLock = new Object();
    public static final Object storeLock = new Object();

    public abstract void addContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void onDestroy();

    public abstract void onPostResume();

    public abstract void onStop();

    public abstract boolean requestWindowFeature(int featureId);

    public abstract void setContentView(View view);

    public abstract void setLocalNightMode(int mode);

    public abstract void setTitle(CharSequence charSequence);

    public abstract ActionModeHandle startSupportActionMode(ActionModeCallback supportActionModeCallback);

    /**
     * For each live delegate, queues a LocaleUpdateTask of kind 1 when auto-store is on for its
     * context and appLocales is set but not equal to storedAppLocales. It then reapplies the
     * delegate's configuration either way; cleared references are skipped, not removed.
     */
    public static void applyLocalesToAll() {
        DelegateList list = activeDelegates;
        list.getClass();
        IndexedIterator it = new IndexedIterator(list);
        while (it.hasNext()) {
            Object impl = ((WeakReference) it.next()).get();
            if (impl != null) {
                DelegateImpl delegateImpl = (DelegateImpl) impl;
                Context context = delegateImpl.context;
                if (isAutoStoreLocalesEnabled(context)) {
                    AppLocaleList appLocaleList = appLocales;
                    if (appLocaleList != null && !appLocaleList.equals(storedAppLocales)) {
                        executor.execute(new LocaleUpdateTask(context, 1));
                    }
                }
                delegateImpl.applyConfiguration(true, true);
            }
        }
    }

    /**
     * On API 33+, returns EMPTY when no live delegate can supply the locale service. Below 33,
     * returns EMPTY until locales have been set or restored.
     */
    public static AppLocaleList getApplicationLocales() {
        if (Build.VERSION.SDK_INT >= 33) {
            Object localeService = getLocaleService();
            if (localeService != null) {
                return new AppLocaleList(new LocaleListWrapper(LocaleManagerHelper.getLocales(localeService)));
            }
        } else {
            AppLocaleList appLocaleList = appLocales;
            if (appLocaleList != null) {
                return appLocaleList;
            }
        }
        return AppLocaleList.EMPTY;
    }

    /**
     * Returns the "locale" system service of the first live delegate whose context is non-null, or
     * null when no such delegate remains.
     */
    public static Object getLocaleService() {
        DelegateList list = activeDelegates;
        list.getClass();
        IndexedIterator it = new IndexedIterator(list);
        while (it.hasNext()) {
            Object impl = ((WeakReference) it.next()).get();
            if (impl != null) {
                Context context = ((DelegateImpl) impl).context;
                if (context != null) {
                    return context.getSystemService("locale");
                }
            }
        }
        return null;
    }

    /**
     * Caches the answer in autoStoreLocales. It is true only when the LocaleService component's
     * meta-data sets autoStoreLocales to true, and a missing component caches false. With no
     * meta-data bundle, nothing is cached and the lookup repeats on the next call.
     */
    public static boolean isAutoStoreLocalesEnabled(Context context) {
        if (autoStoreLocales == null) {
            try {
                int flags = PackageFlags.getDisabledComponentFlag() | PackageManager.GET_META_DATA;
                BaseBundle bundle = context.getPackageManager().getServiceInfo(new ComponentName(context, LocaleService.class), flags).metaData;
                if (bundle != null) {
                    autoStoreLocales = Boolean.valueOf(bundle.getBoolean("autoStoreLocales"));
                }
            } catch (PackageManager.NameNotFoundException unused) {
                autoStoreLocales = Boolean.FALSE;
            }
        }
        return autoStoreLocales;
    }

    /**
     * One pass removes the given delegate and also every entry whose referent has been collected.
     */
    public static void removeDelegate(DelegateImpl delegateImpl) {
        synchronized (activeDelegatesLock) {
            DelegateList list = activeDelegates;
            list.getClass();
            IndexedIterator it = new IndexedIterator(list);
            while (it.hasNext()) {
                Object impl = ((WeakReference) it.next()).get();
                if (impl == delegateImpl || impl == null) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Null is rejected up front. On API 33+, the list round-trips through language tags into the
     * locale service, and nothing happens if no service is found. Below 33, an equal list is a
     * no-op; otherwise it becomes appLocales and is applied to all live delegates.
     */
    public static void setApplicationLocales(AppLocaleList appLocaleList) {
        Objects.requireNonNull(appLocaleList);
        if (Build.VERSION.SDK_INT >= 33) {
            Object localeService = getLocaleService();
            if (localeService != null) {
                LocaleManagerHelper.setLocales(localeService, LocaleTagsHelper.fromLanguageTags(appLocaleList.toLanguageTags()));
            }
        } else if (!appLocaleList.equals(appLocales)) {
            synchronized (activeDelegatesLock) {
                appLocales = appLocaleList;
                applyLocalesToAll();
            }
        }
    }

    public static void setDefaultNightMode(int mode) {
        // Example: with the mode at -100, setDefaultNightMode(2) stores 2 and reapplies
        // configuration to each live delegate. A repeat call with 2, or a value outside -1..3 such
        // as 5, changes nothing.
        if ((mode == -1 || mode == 0 || mode == 1 || mode == 2 || mode == 3) && defaultNightMode != mode) {
            defaultNightMode = mode;
            synchronized (activeDelegatesLock) {
                DelegateList list = activeDelegates;
                list.getClass();
                IndexedIterator it = new IndexedIterator(list);
                while (it.hasNext()) {
                    Object impl = ((WeakReference) it.next()).get();
                    if (impl != null) {
                        ((DelegateImpl) impl).applyConfiguration(true, true);
                    }
                }
            }
        }
    }

    public static void syncStoredLocales(Context context) {
        if (isAutoStoreLocalesEnabled(context)) {
            if (Build.VERSION.SDK_INT < 33) {
                synchronized (storeLock) {
                    // When nothing is set in memory, stored locales are read once into
                    // storedAppLocales and adopted unless empty. When the in-memory locales differ
                    // from the stored copy, they are written out and become the new stored copy.
                    AppLocaleList appLocaleList = appLocales;
                    if (appLocaleList == null) {
                        if (storedAppLocales == null) {
                            storedAppLocales = AppLocaleList.fromTags(Compare.readStoredLocales(context));
                        }
                        if (storedAppLocales.impl.list.isEmpty()) {
                            return;
                        }
                        appLocales = storedAppLocales;
                    } else if (!appLocaleList.equals(storedAppLocales)) {
                        AppLocaleList current = appLocales;
                        storedAppLocales = current;
                        Compare.writeStoredLocales(context, current.toLanguageTags());
                    }
                }
                return;
            }
            // On API 33+, a LocaleUpdateTask of kind 0 is queued on every call until
            // localesStoreInitialized is set, and this method never sets it.
            if (!localesStoreInitialized) {
                executor.execute(new LocaleUpdateTask(context, 0));
            }
        }
    }
}
