/*
 * Builds the host names to block from two fixed lists and two flags in the MMKV store
 * "fc_adblocker". The "enabled" flag gates everything. When it is on, ad hosts are copied into a
 * fresh list, and tracker hosts are appended if "block_trackers" is on; both flags default to
 * true. The combined list then runs through a lazy map, filter and distinctBy chain built from
 * SwitchFunction instances, and the survivors are copied out in order. A disabled blocker, or a
 * chain that yields nothing, gives an empty list.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public abstract class AdBlockList {
    /**
     * Ad-serving hosts, placed first in the combined list. The entry amazon-adsystem.com appears
     * twice, so duplicates reach the sequence chain.
     */
    public static final List adHosts = CollectionsKt.listOf(new String[]{"googleads.g.doubleclick.net", "pagead2.googlesyndication.com", "googleadservices.com", "googletagservices.com", "googletagmanager.com", "pubads.g.doubleclick.net", "doubleclick.net", "static.doubleclick.net", "stats.g.doubleclick.net", "ad.doubleclick.net", "ade.googlesyndication.com", "afs.googlesyndication.com", "partner.googleadservices.com", "an.yandex.ru", "mc.admetrica.ru", "awaps.yandex.ru", "ads.adfox.ru", "ads.mail.ru", "an.mail.ru", "ad.mail.ru", "rs.mail.ru", "admob.com", "media.admob.com", "vungle.com", "ads.applovin.com", "ads.unityads.unity3d.com", "ironsrc.com", "ads.tapjoy.com", "ads.chartboost.com", "ads.mopub.com", "ads.startapp.com", "ads.appnext.com", "ads.appodeal.com", "an.facebook.com", "fbcdn-creative-a.akamaihd.net", "ads.yahoo.com", "ad.yieldmanager.com", "tags.bluekai.com", "ads.linkedin.com", "ads.twitter.com", "static.ads-twitter.com", "ads-api.twitter.com", "ad.youtube.com", "ads.youtube.com", "adservice.google.com", "adservice.google.ru", "adservice.google.de", "adsystem.com", "amazon-adsystem.com", "aax.amazon-adsystem.com", "amazon-adsystem.com", "amazonadsystem.com", "ads.adsterra.com", "click.popcash.net", "ads.exoclick.com", "ads.propellerads.com", "ads.tradedoubler.com", "ads.adcash.com", "static.criteo.net", "bidder.criteo.com", "cas.criteo.com", "ads.outbrain.com", "tr.outbrain.com", "log.outbrain.com", "ads.taboola.com", "trc.taboola.com", "cdn.taboola.com", "ads.adcolony.com", "ads.smartadserver.com", "ads.rubiconproject.com", "ads.openx.net", "ads.contextweb.com", "ads.casalemedia.com", "ads.adnxs.com", "ads.appsflyer.com", "ads.adjust.com", "ads.kochava.com", "ads.branch.io"});
    /**
     * Tracker hosts, appended after the ad hosts only when tracker blocking is on; branch.io is
     * listed twice here.
     */
    public static final List trackerHosts = CollectionsKt.listOf(new String[]{"www.google-analytics.com", "ssl.google-analytics.com", "stats.l.doubleclick.net", "google-analytics.com", "mc.yandex.ru", "mc.yandex.com", "mc.yandex.kz", "mc.yandex.az", "mc.yandex.by", "mc.yandex.com.tr", "mc.yandex.fr", "mc.yandex.lt", "mc.yandex.lv", "mc.yandex.md", "mc.yandex.ua", "top-fwz1.mail.ru", "top.mail.ru", "connect.facebook.net", "ct.pinterest.com", "sentry.io", "amplitude.com", "api.amplitude.com", "api.mixpanel.com", "api-eu.mixpanel.com", "decide.mixpanel.com", "api.segment.io", "cdn.segment.io", "api.segment.com", "cdn.segment.com", "hotjar.com", "script.hotjar.com", "static.hotjar.com", "in.hotjar.com", "stats.wp.com", "www.statcounter.com", "c.statcounter.com", "quantserve.com", "rules.quantcount.com", "scorecardresearch.com", "b.scorecardresearch.com", "sb.scorecardresearch.com", "chartbeat.com", "ping.chartbeat.net", "static.chartbeat.com", "newrelic.com", "bam.nr-data.net", "js-agent.newrelic.com", "appboycdn.com", "datadoghq.com", "browser-intake-datadoghq.com", "logs.datadoghq.com", "logr-ingest.com", "smartlook.com", "rec.smartlook.com", "fullstory.com", "rs.fullstory.com", "logrocket.com", "r.logrocket.io", "bugsnag.com", "notify.bugsnag.com", "sessions.bugsnag.com", "rollbar.com", "api.rollbar.com", "raygun.io", "api.raygun.io", "kissmetrics.com", "trk.kissmetrics.com", "loggly.com", "logs-01.loggly.com", "branch.io", "api.branch.io", "app.adjust.com", "appsflyer.com", "app.appsflyer.com", "register.appsflyer.com", "events.appsflyer.com", "branch.io", "kochava.com", "control.kochava.com", "track.kochava.com", "singular.net", "api.singular.net", "tenjin.com", "track.tenjin.com", "tune.com", "track.tune.com", "leanplum.com", "api.leanplum.com", "swrve.com", "events.swrve.com"});

    public static List getBlockedHosts() {
        MMKV settings = MMKV.mmkvWithID("fc_adblocker");
        // getClass on a null reference throws NullPointerException, so a null store fails here
        // rather than at decodeBool.
        settings.getClass();
        // A missing key reads as true, so with nothing stored the blocker is on.
        if (settings.decodeBool("enabled", true)) {
            ArrayList hosts = new ArrayList();
            hosts.addAll(adHosts);
            // The same store ID is opened again for the tracker flag, so both flags are read from
            // "fc_adblocker".
            MMKV trackerSettings = MMKV.mmkvWithID("fc_adblocker");
            trackerSettings.getClass();
            if (trackerSettings.decodeBool("block_trackers", true)) {
                hosts.addAll(trackerHosts);
            }
            // Pass the hosts through a chain of sequence steps and collect what remains
            Sequence source = CollectionsKt.asSequence(hosts);
            SwitchFunction firstFunction = new SwitchFunction(0);
            Sequence firstStep = SequencesKt.map(source, firstFunction);
            SwitchFunction secondFunction = new SwitchFunction(1);
            Sequence secondStep = SequencesKt.filter(firstStep, secondFunction);
            SwitchFunction thirdFunction = new SwitchFunction(22);
            // Sequences are lazy: the map and filter functions first run when this iterator is
            // pulled below. distinctBy keeps the first element for each key its function returns,
            // so list order decides which of two same-key hosts survives.
            Iterator iterator = SequencesKt.distinctBy(secondStep, thirdFunction).iterator();
            if (iterator.hasNext()) {
                Object first = iterator.next();
                if (!iterator.hasNext()) {
                    // A single survivor goes into an immutable singleton list and several go into
                    // an ArrayList, so callers get different list types and should not rely on
                    // being able to modify the result.
                    return Collections.singletonList(first);
                }
                ArrayList result = new ArrayList();
                result.add(first);
                while (iterator.hasNext()) {
                    result.add(iterator.next());
                }
                return result;
            }
        }
        // Reached when "enabled" is false or when nothing survives the chain; the shared empty
        // list is immutable.
        return EmptyList.INSTANCE;
    }
}
