/*
 * Holds package lists for pre-filling per-app proxy settings and a routine that matches one list
 * against installed apps. ruPackages is a fixed list of exact package names, and getRussianApps
 * exposes a lazily built set. systemPrefixes holds package-name prefixes and fintechKeywords holds
 * lower-case name fragments. autoApplyRuApps reads a flag from the MMKV store "fc_ui" and the
 * saved per-app set from MmkvManager. It stores the flag only when it finds a saved set or a
 * non-empty list of installed packages.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.handler.MmkvManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class PerAppProxyDefaults {
   /**
    * Exact package names, tested by set membership against installed apps. Their order does not
    * change which ones match, and an entry listed twice is simply tested twice.
    */
   public static final List<String> ruPackages = CollectionsKt.listOf(new String[]{"ru.rosselhozbank.android", "ru.rshb.app", "ru.zenit.mobile",
         "ru.bankuralsib.uralsibonline", "ru.akbarsmobile.broker", "ru.pochta.bank", "ru.qiwi.android",
         "ru.qiwi.android.business", "ru.dohod.app", "ru.bcs.broker", "ru.finam.android", "ru.broker.app",
         "ru.sber.zayim", "ru.sber.spasibo", "ru.sber.private", "ru.sber.cards", "ru.sber.android.spasibo.mobile",
         "ru.sberbank.mobile.broker", "ru.sovcombank.online", "ru.alfabank.investments", "ru.alfainvest.android",
         "ru.tinkoff.acquiring.sdk", "ru.tinkoff.android.broker", "com.wb.travel", "com.wildberries.tour",
         "ru.wildberries.partner", "com.wildberries.workers", "ru.wb.android.partner", "ru.gosuslugi",
         "ru.gosuslugi.gov", "ru.gosuslugi.benefit", "ru.gosuslugi.dom", "ru.gosuslugi.gibdd", "ru.gosuslugi.eds",
         "ru.fns.mobile", "ru.fns.mobilebr", "ru.mvd.gibdd", "ru.mvd.tinder", "ru.minzdrav.emias.appointment",
         "ru.mos.passport", "ru.mos.medic", "ru.mosreg.uslugi", "ru.mosobl.uslugi", "ru.spb.gu", "ru.spb.medreg",
         "ru.mchs.app", "ru.minprosveshen.app", "ru.suso.suo", "ru.rostrudgov.unr", "ru.dpd.android",
         "com.dpd.tracker", "ru.cdek.android", "ru.pickpoint.app", "ru.megamarket.android", "ru.kupivip.android",
         "com.lamoda.app", "ru.beru.android", "com.flowwow.android", "ru.flowers.app", "ru.utkonos.android",
         "ru.magnit.magnitmarket", "com.magnit.express", "ru.magnit.app", "ru.foodband.android", "ru.papajohn.app",
         "ru.tanuki.app", "ru.mcd.android", "ru.subway.android", "ru.brewfox.android", "ru.lavka.android",
         "ru.delimobil.client", "ru.belkacar.client", "ru.youdrive.app", "ru.lifttaxi.passenger", "ru.maxim.driver",
         "ru.megafonpro.android", "ru.beeline.id", "ru.mts.dom", "ru.rostelecom.lk", "ru.dom.ru",
         "ru.bestpractice.app", "ru.mos.gorod", "ru.spb.gov", "ru.ria.rian", "ru.tass.app", "ru.rbc.android",
         "ru.kion.android", "ru.megogo.android", "ru.start.client", "ru.premier.android", "ru.amediateka.app",
         "ru.more.tv", "ru.yandex.radiomobile", "ru.yandex.music.kids", "com.vk.video", "com.vk.music",
         "com.vk.admin", "com.vk.shopping", "ru.mail.cloud", "ru.mail.calendar", "ru.mail.notes", "ru.mail.search",
         "ru.modulbank.mobile", "ru.tochka.bank", "ru.tochka.app", "ru.knopka.app", "ru.bell.invoice",
         "ru.sberbankmobile", "ru.sberbankmobile_alpha", "com.idamob.tinkoff.android", "ru.tinkoff.investing",
         "ru.vtb24.mobilebanking.android", "ru.alfabank.mobile.android", "ru.gazprombank.android.mobilebank.app",
         "ru.rosbank.android", "ru.psbank.mobile", "ru.raiffeisennews", "ru.mts.bk", "ru.akbars.mobile",
         "ru.uralsib.mobile", "ru.bspb", "com.openbank", "ru.sovcombank.halvabkm", "ru.rostel", "ru.fns.platfondc",
         "ru.fssprus.mobile", "ru.mos.suo", "ru.nspk.sbpay", "ru.yoomoney.android", "ru.mvideo.android",
         "com.idamob.tinkoff.android.business", "ru.sberbank.spasibo", "ru.yoomoney.android.bank",
         "com.ozon.bank.android", "com.yandex.bank", "com.wildberries.bank", "com.wildberries.ru",
         "com.wildberries.suppliers", "com.wildberries.workinwb", "ru.ozon.app.android", "ru.ozon.seller",
         "ru.yandex.market", "ru.aliexpress.buyer", "ru.dns_shop.dns", "com.megamarket.app", "ru.lamoda.android",
         "com.avito.android", "ru.auto.ara", "ru.drom.app", "ru.cian.client", "ru.domclick.mortgage",
         "ru.yandex.eda", "ru.foodfox.client", "ru.delivery_club.android", "ru.sbermarket.app", "ru.samokat.client",
         "com.x5.foodru", "ru.perekrestok.app", "ru.magnit.client", "ru.lentaonline", "ru.vkusvill",
         "ru.azbukavkusa.android", "ru.burgerkingrus.android", "ru.dodopizza.app", "ru.kfc.kfcrus",
         "ru.smartdine.android", "ru.mts.mymts", "ru.beeline.services", "ru.megafon.mlk", "ru.tele2.mytele2",
         "ru.yota.android", "ru.yandex.taxi", "ru.yandex.taximeter", "ru.yandex.drive", "com.taxsee.taxsee",
         "ru.citymobil.driver", "ru.tutu.etrains", "ru.rzd.app.mobile", "ru.aeroflot", "ru.s7.s7airlines",
         "ru.utair.utairmobile", "ru.aviasales", "com.kupibilet.app", "ru.yandex.yandexmaps", "ru.yandex.yandexnavi",
         "ru.dublgis.dgismobile", "com.gnivts.selfemployed", "ru.alfabank.mobile.business", "ru.sberbank.insurance",
         "ru.reso.android", "ru.sogaz.online", "ru.rgs.android", "ru.ingosstrah", "ru.gosuslugi.dom",
         "ru.shtrafygibdd", "ru.gibdd.driver", "ru.pochta.android", "ru.cdek.sender", "ru.boxberry.app",
         "ru.kinopoisk", "ru.ivi.client", "com.vk.shop", "com.vkontakte.android", "ru.ok.android", "com.vk.id",
         "ru.mail.mailapp", "ru.yandex.mail", "ru.yandex.music", "com.zvuk.mobile", "ru.mts.music.android",
         "ru.litres.android", "ru.yandex.searchplugin", "ru.yandex.alice", "ru.tinkoff.tisas",
         "ru.yandex.weatherplugin", "ru.hh.android", "com.superjob.android", "ru.rabota.app2"});
   /**
    * Holds the set returned by getRussianApps, computed by LazyFactory(7) on the first getValue
    * call and reused afterwards. LazyKt.lazy without a mode is synchronized, so concurrent first
    * calls compute it once.
    */
   public static final Lazy lazyCache;
   /**
    * Entries are written as prefixes. Most end with a dot, while com.osp.app, com.knox,
    * com.wssyncmldm, com.monotype and android do not.
    */
   public static final List<String> systemPrefixes;
   /**
    * Lower-case name fragments rather than full package names. Some include a dot, such as gpn.
    * and apteka.sklad.
    */
   public static final List<String> fintechKeywords;

   static {
      LazyFactory factory = new LazyFactory(7);
      lazyCache = LazyKt.lazy(factory);
      String[] prefixes = new String[]{
         "com.android.",
         "com.google.",
         "com.samsung.",
         "com.sec.",
         "com.osp.app",
         "com.qualcomm.",
         "com.mediatek.",
         "com.knox",
         "com.wssyncmldm",
         "com.monotype",
         "android"
      };
      systemPrefixes = CollectionsKt.listOf(prefixes);
      String[] keywords = new String[]{
         "yandex",
         "sber",
         "gazprom",
         "alfabank",
         "alfainvest",
         "vtb",
         "tinkoff",
         "tbank",
         "ozon",
         "wildberries",
         "gosuslugi",
         "nalog",
         "gnivts",
         "kontur",
         "rosneft",
         "gpn.",
         "rzd",
         "aeroflot",
         "megafon",
         "beeline",
         "tele2",
         "rostel",
         "vkontakte",
         "vk.store",
         "dns_shop",
         "dns.shop",
         "magnit",
         "pyaterochka",
         "perekrestok",
         "samokat",
         "chizhik",
         "deliveryclub",
         "foodfox",
         "kinopoisk",
         "rutube",
         "rustore",
         "crptech",
         "apteka",
         "avito",
         "youla",
         "dedvpn",
         "russianhighways",
         "gorparkovki",
         "parkingkrd",
         "pichesky",
         "reksoft",
         "detmir",
         "lamoda",
         "vkusvill",
         "raiffeisen",
         "psbank",
         "sovcombank",
         "rosbank",
         "pochta",
         "akbars",
         "uralsib",
         "homecredit",
         "russianpost",
         "emias",
         "dvizhok",
         "quickresto",
         "apteka.sklad",
         "appteka"
      };
      fintechKeywords = CollectionsKt.listOf(keywords);
   }

   /** The known Russian apps' packages as a set, built on first use (ruPackages). */
   public static Set<String> getRussianApps() {
      // Only the cast to Set is checked at runtime, not the element type. A value that is not a
      // Set throws ClassCastException here.
      return (Set<String>) lazyCache.getValue();
   }

   // Runs once: if the per-app proxy set is already filled, only the flag is stored;
   // otherwise installed packages from ruPackages are collected before the flag is stored.
   public static void autoApplyRuApps(Context context) {
      try {
         MMKV mmkv = MMKV.mmkvWithID("fc_ui");
         // The flag defaults to false when absent, so the body runs until some path below stores
         // true.
         if (!mmkv.decodeBool("ru_apps_auto_applied_v1", false)) {
            Collection savedSet = MmkvManager.INSTANCE.decodeSettingsStringSet("pref_per_app_proxy_set");
            // A null saved set counts as empty. A non-empty saved set marks the work done without
            // scanning packages.
            if (!(savedSet == null ? SetsKt.emptySet() : savedSet).isEmpty()) {
               mmkv.encode("ru_apps_auto_applied_v1", true);
               return;
            }

            Object installed;
            try {
               // Flag 0 asks for no extra metadata. Package names are gathered into a hash set so
               // each ruPackages lookup below is constant time.
               List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
               ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(apps, 10));
               for (ApplicationInfo info : apps) {
                  names.add(info.packageName);
               }
               installed = CollectionsKt.toHashSet(names);
            } catch (Throwable e) {
               installed = new Failure(e);
            }

            HashSet empty = new HashSet<>();
            HashSet installedSet = (HashSet) (installed instanceof Failure ? empty : installed);
            // When the query failed or returned nothing, the flag is not stored, so the next call
            // scans again.
            if (!installedSet.isEmpty()) {
               PerAppProxySet matched = new PerAppProxySet();
               // The loop walks ruPackages rather than the installed apps, so the number of
               // lookups is fixed by the list's length. For example, if only ru.ozon.app.android
               // and com.avito.android are installed, matched receives exactly those two.
               for (String packageName : ruPackages) {
                  if (installedSet.contains(packageName)) {
                     matched.add(packageName);
                  }
               }
               // Apart from the early return above, this is the only place the flag is set to
               // true.
               mmkv.encode("ru_apps_auto_applied_v1", true);
            }
         }
      } catch (Throwable e) {
      }
   }
}
