package com.belvetec.ang.tv;

import android.animation.AnimatorInflater;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.belvetec.ang.cabinet.FontScaleBaseActivity;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionCache;
import com.belvetec.ang.handler.MmkvManager;
import com.belvetec.ang.handler.V2RayServiceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import unnamed.StringUtils;
import unnamed.ServerAction;
import unnamed.IndexedRunnable;
import unnamed.CoroutineBuildersKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.ServerPingLambda;
import unnamed.ModeClickListener;
import unnamed.LazyInitializer;
import unnamed.Compare;
import unnamed.FocusChangeHandler;
import kotlin.text.CharsKt;
import unnamed.UpdatingCoroutine;
import unnamed.ServerFocusListener;
import unnamed.NavClickListener;
import unnamed.ClockUpdater;

public final class TvServerListActivity extends FontScaleBaseActivity {
    public static final int STABILITY = 0;
    public final Lazy mono$delegate;
    public final LinkedHashMap pingLabels;
    public final Lazy tonalFont$delegate;
    public static final int DEFAULT_VALUE = 0;
    public final Lazy lazyValue;

    public TvServerListActivity() {
        LazyInitializer gapperFont$1 = new LazyInitializer(this, 0);
        this.mono$delegate = LazyKt.lazy(gapperFont$1);
        this.pingLabels = new LinkedHashMap();
        LazyInitializer gapperFont$2 = new LazyInitializer(this, 1);
        this.tonalFont$delegate = LazyKt.lazy(gapperFont$2);
        this.lazyValue = LazyKt.lazy(new LazyInitializer(this, 2));
    }

    /**
     * Scales dp by display density and truncates toward zero. For example, 11 dp at density 1.5
     * gives 16 px, not 17.
     */
    public final int dpToPx(int getter) {
        return (int) (getter * getResources().getDisplayMetrics().density);
    }

    /**
     * Rebuilds the server grid from storage. Tiles go two per row, and each tile's ping label is
     * registered in pingLabels under its guid.
     */
    public final void loadServers() {
        LinearLayout linearLayout = (LinearLayout) findViewById(2131362601);
        View emptyView = findViewById(2131362056);
        // Views and pingLabels are cleared together so the map only holds labels of tiles
        // currently on screen.
        linearLayout.removeAllViews();
        this.pingLabels.clear();
        ArrayList allServerGuids = getAllServerGuids();
        MmkvManager mmkvManager = MmkvManager.INSTANCE;
        String selectServer = mmkvManager.getSelectServer();
        TextView totalCount = (TextView) findViewById(2131362726);
        String countText;
        if (allServerGuids.isEmpty()) {
            countText = "ничего не найдено";
        } else {
            int size = allServerGuids.size();
            int iSize = allServerGuids.size();
            // Russian plural form of "server" for the count
            int lastDigit = iSize % 10;
            String word;
            if (lastDigit == 1 && iSize % 100 != 11) {
                word = "сервер";
            } else if (2 <= lastDigit && lastDigit < 5 && (12 > iSize % 100 || iSize % 100 >= 15)) {
                word = "сервера";
            } else {
                word = "серверов";
            }
            countText = size + " " + word;
        }
        totalCount.setText(countText);
        // The selected guid may point to a profile that no longer decodes. In that case the
        // selection bar is hidden, just as when nothing is selected.
        ProfileItem serverConfig = selectServer != null ? mmkvManager.decodeServerConfig(selectServer) : null;
        View selBar = findViewById(2131361997);
        if (serverConfig != null) {
            String remarks = serverConfig.getRemarks();
            if (remarks == null) {
                remarks = "—";
            }
            selBar.setVisibility(0);
            ((TextView) findViewById(2131361998)).setText(getFlagEmoji(remarks));
            ((TextView) findViewById(2131361999)).setText(removeFlagPrefix(remarks) + " · сейчас выбран");
        } else {
            selBar.setVisibility(8);
        }
        // With no servers the method stops here, so no rows, filler or ping jobs are created.
        if (allServerGuids.isEmpty()) {
            emptyView.setVisibility(0);
            findViewById(2131361926).post(new IndexedRunnable(14, this));
            return;
        }
        emptyView.setVisibility(8);
        LinearLayout selectedRow = null;
        // Tiles placed so far: a guid whose profile does not decode takes no place in the grid.
        int shown = 0;
        for (int index = 0; index < allServerGuids.size(); index++) {
            String guid = (String) allServerGuids.get(index);
            ProfileItem profileItemDecodeServerConfig = MmkvManager.INSTANCE.decodeServerConfig(guid);
            if (profileItemDecodeServerConfig != null) {
                int place = shown++;
                // A new row starts on every even place, so tiles 0 and 1 share a row, as do 2 and
                // 3. Only rows after the first get a top margin.
                if (place % 2 == 0) {
                    LinearLayout row = new LinearLayout(this);
                    row.setOrientation(0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    if (place > 0) {
                        layoutParams.topMargin = dpToPx(10);
                    }
                    linearLayout.addView(row, layoutParams);
                    selectedRow = row;
                }
                String remarks2 = profileItemDecodeServerConfig.getRemarks();
                if (remarks2 == null) {
                    remarks2 = "—";
                }
                String strRemoveFlagPrefix = removeFlagPrefix(remarks2);
                // The current tile is marked selected and gets an extra badge after its name.
                boolean isCurrent = Compare.areEqual(guid, selectServer);
                LinearLayout customAccentTile = new LinearLayout(this);
                customAccentTile.setOrientation(0);
                customAccentTile.setGravity(16);
                customAccentTile.setFocusable(true);
                customAccentTile.setClickable(true);
                customAccentTile.setSelected(isCurrent);
                customAccentTile.setBackgroundResource(2131231261);
                customAccentTile.setPadding(dpToPx(14), dpToPx(17), dpToPx(14), dpToPx(17));
                customAccentTile.setStateListAnimator(AnimatorInflater.loadStateListAnimator(customAccentTile.getContext(), 2130837546));
                TextView flag = new TextView(this);
                flag.setText(getFlagEmoji(remarks2));
                flag.setTextSize(17.0f);
                LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(-2, -2);
                flagParams.setMarginEnd(dpToPx(11));
                customAccentTile.addView(flag, flagParams);
                LinearLayout textColumn = new LinearLayout(this);
                textColumn.setOrientation(1);
                LinearLayout titleRow = new LinearLayout(this);
                titleRow.setOrientation(0);
                titleRow.setGravity(16);
                TextView name = new TextView(this);
                name.setText(strRemoveFlagPrefix);
                name.setTextSize(15.0f);
                name.setLetterSpacing(-0.02f);
                name.setTypeface(name.getTypeface(), 1);
                name.setTextColor(getColor(2131100749));
                name.setMaxLines(1);
                name.setEllipsize(TextUtils.TruncateAt.END);
                titleRow.addView(name);
                if (isCurrent) {
                    TextView currentBadge = new TextView(this);
                    currentBadge.setText("ТЕКУЩИЙ");
                    currentBadge.setTypeface((Typeface) this.tonalFont$delegate.getValue());
                    currentBadge.setTextSize(10.0f);
                    currentBadge.setLetterSpacing(0.08f);
                    currentBadge.setTextColor(getColor(2131100738));
                    currentBadge.setBackgroundResource(2131231241);
                    currentBadge.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
                    LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
                    badgeParams.setMarginStart(dpToPx(7));
                    titleRow.addView(currentBadge, badgeParams);
                }
                textColumn.addView(titleRow);
                // The text column takes weight 1, so the flag and ping label keep their natural
                // width and the name ellipsizes instead of pushing them out.
                customAccentTile.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                TextView ping = new TextView(this);
                // The ping label starts empty. It is looked up later by guid in pingLabels.
                ping.setText("");
                ping.setTypeface((Typeface) this.tonalFont$delegate.getValue());
                ping.setTextSize(14.0f);
                ping.setGravity(17);
                ping.setMinWidth(dpToPx(55));
                ping.setTextColor(getColor(2131100765));
                ping.setBackgroundResource(2131231248);
                ping.setPadding(dpToPx(9), dpToPx(4), dpToPx(9), dpToPx(4));
                this.pingLabels.put(guid, ping);
                LinearLayout.LayoutParams pingParams = new LinearLayout.LayoutParams(-2, -2);
                pingParams.setMarginStart(dpToPx(11));
                customAccentTile.addView(ping, pingParams);
                customAccentTile.setOnFocusChangeListener(new ServerFocusListener(this, remarks2));
                customAccentTile.setOnClickListener(new ModeClickListener(18, this, guid));
                if (selectedRow != null) {
                    LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    // Only the right-hand tile of a row gets a start margin, which forms the gap
                    // between the two tiles.
                    if (place % 2 == 1) {
                        tileParams.setMarginStart(dpToPx(12));
                    }
                    selectedRow.addView(customAccentTile, tileParams);
                }
                if (place == 0) {
                    // Posted so it runs after the first tile is attached and laid out.
                    customAccentTile.post(new IndexedRunnable(15, customAccentTile));
                }
            }
        }
        // With an odd count, the last row has one tile. A weighted empty view fills the second
        // slot so that tile keeps half width instead of stretching across the row.
        if (shown % 2 == 1 && selectedRow != null) {
            View filler = new View(this);
            LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(0, 1, 1.0f);
            fillerParams.setMarginStart(dpToPx(12));
            selectedRow.addView(filler, fillerParams);
        }
        // Ping jobs are launched in a second pass, after every label is in pingLabels. Each job is
        // bound to the activity's lifecycle scope.
        for (Object element : allServerGuids) {
            String guid = (String) element;
            ProfileItem profileItemDecodeServerConfig2 = MmkvManager.INSTANCE.decodeServerConfig(guid);
            if (profileItemDecodeServerConfig2 != null) {
                CoroutineBuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), null, null, new ServerPingLambda(this, guid, profileItemDecodeServerConfig2, null, 9), 3);
            }
        }
    }

    /**
     * The selection is stored before the main screen is started so it reads the new server. This
     * activity then finishes.
     */
    public final void returnWithSelectedServer(String guid) {
        MmkvManager.INSTANCE.setSelectServer(guid);
        Intent intent = new Intent(this, TvMainActivity.class);
        intent.setFlags(603979776);
        intent.putExtra("server_changed", true);
        startActivity(intent);
        finish();
    }

    /**
     * A pick while the tunnel runs asks with the "switch" dialog first (meta: the picked server);
     * with the tunnel off it switches at once.
     */
    public final void pickServer(String guid) {
        if (!V2RayServiceManager.INSTANCE.isRunning()) {
            returnWithSelectedServer(guid);
            return;
        }
        ProfileItem picked = MmkvManager.INSTANCE.decodeServerConfig(guid);
        Intent intent = new Intent(this, TvDialogActivity.class);
        intent.putExtra("kind", "switch");
        intent.putExtra("meta", picked != null ? picked.getRemarks() : null);
        intent.putExtra("guid", guid);
        startActivityForResult(intent, 1);
    }

    /**
     * The "switch" dialog hands its intent back on confirmation, which switches; cancelling keeps
     * the current server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && "switch".equals(data.getStringExtra("kind"))) {
            returnWithSelectedServer(data.getStringExtra("guid"));
        }
    }

    /**
     * Skeleton tiles are drawn only when the list has no children. Otherwise the existing tiles
     * stay visible while the update runs.
     */
    public final void showUpdatingPlaceholders() {
        TextView tvTag = (TextView) findViewById(2131362562);
        View btnRefresh = findViewById(2131361939);
        View progress = findViewById(2131362409);
        LinearLayout linearLayout = (LinearLayout) findViewById(2131362601);
        tvTag.setText("Обновляем…");
        btnRefresh.setEnabled(false);
        ((TextView) findViewById(2131362726)).setText("обновляем");
        progress.setVisibility(0);
        if (linearLayout.getChildCount() == 0) {
            linearLayout.removeAllViews();
            LinearLayout linearLayout2 = null;
            // Six skeleton tiles make three rows of two, using the same row and gap rules as
            // loadServers.
            for (int i = 0; i < 6; i++) {
                boolean z = i % 2 == 0;
                if (z) {
                    linearLayout2 = new LinearLayout(this);
                    linearLayout2.setOrientation(0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    if (i > 0) {
                        layoutParams.topMargin = dpToPx(10);
                    }
                    linearLayout.addView(linearLayout2, layoutParams);
                }
                LinearLayout linearLayout3 = new LinearLayout(this);
                linearLayout3.setOrientation(0);
                linearLayout3.setGravity(16);
                linearLayout3.setBackgroundResource(2131231199);
                linearLayout3.setPadding(dpToPx(14), dpToPx(9), dpToPx(14), dpToPx(9));
                // Opacity fades per tile: i = 0 gives 1.0, and i = 5 gives 1.0 - 0.6 = 0.4.
                linearLayout3.setAlpha(1.0f - (i * 0.12f));
                View skeletonFlag = new View(this);
                skeletonFlag.setBackgroundResource(2131231234);
                linearLayout3.addView(skeletonFlag, new LinearLayout.LayoutParams(dpToPx(32), dpToPx(22)));
                LinearLayout linearLayout4 = new LinearLayout(this);
                linearLayout4.setOrientation(1);
                View skelName = new View(this);
                skelName.setBackgroundResource(2131231234);
                // The name bar narrows by 9 dp per tile, from 150 dp down to 105 dp.
                linearLayout4.addView(skelName, new LinearLayout.LayoutParams(dpToPx(150 - (i * 9)), dpToPx(15)));
                View skelMeta = new View(this);
                skelMeta.setBackgroundResource(2131231234);
                LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(dpToPx(90), dpToPx(10));
                metaParams.topMargin = dpToPx(7);
                linearLayout4.addView(skelMeta, metaParams);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                textParams.setMarginStart(dpToPx(11));
                linearLayout3.addView(linearLayout4, textParams);
                View skelPing = new View(this);
                skelPing.setBackgroundResource(2131231234);
                linearLayout3.addView(skelPing, new LinearLayout.LayoutParams(dpToPx(55), dpToPx(22)));
                if (linearLayout2 != null) {
                    LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    if (!z) {
                        tileParams.setMarginStart(dpToPx(12));
                    }
                    linearLayout2.addView(linearLayout3, tileParams);
                }
            }
        }
        CoroutineBuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), null, null, new UpdatingCoroutine(progress, tvTag, btnRefresh, this, null, 5), 3);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below.
        setContentView(2131558444);
        findViewById(2131361919).setOnClickListener(new NavClickListener(this, 0));
        findViewById(2131361939).setOnClickListener(new NavClickListener(this, 1));
        findViewById(2131361926).setOnClickListener(new NavClickListener(this, 2));
        findViewById(2131361925).setOnClickListener(new NavClickListener(this, 3));
        TextView clockText = (TextView) findViewById(2131362731);
        TextView dateText = (TextView) findViewById(2131362733);
        ServerAction serverAction = new ServerAction(3, this);
        ClockUpdater setForegroundTask = new ClockUpdater(serverAction, this, clockText, dateText, 0);
        getWindow().getDecorView().setOnFocusChangeListener(new FocusChangeHandler(setForegroundTask, 0));
        int[] navButtonIds = {2131361939, 2131361919, 2131361926, 2131361925};
        // All four nav buttons share one focus handler, and the window decor view uses the same
        // task.
        for (int i = 0; i < 4; i++) {
            findViewById(navButtonIds[i]).setOnFocusChangeListener(new FocusChangeHandler(setForegroundTask, 1));
        }
        // Runs once immediately so the first state does not wait for a focus change.
        setForegroundTask.invoke();
        loadServers();
    }

    /**
     * Strips a leading flag. It skips regional indicator symbols (U+1F1E6 to U+1F1FF), spaces and
     * variation selector-16, stepping by code point so surrogate pairs stay intact. For example, a
     * flag followed by " Berlin" yields "Berlin". Text made only of such characters yields an
     * empty string.
     */
    public static String removeFlagPrefix(String text) {
        int i;
        int codePoint;
        // Skip leading regional indicator symbols, spaces and variation selectors
        for (i = 0; i < text.length(); i += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(i);
            if ((127462 > codePoint || codePoint >= 127488) && codePoint != 32 && codePoint != 65039) {
                break;
            }
        }
        return StringUtils.trim(text.substring(i)).toString();
    }

    /**
     * Concatenates the server lists of every subscription in stored order. Only if all of them are
     * empty does it fall back to the list stored under the empty subscription id.
     */
    public static ArrayList getAllServerGuids() {
        List<SubscriptionCache> listDecodeSubscriptions = MmkvManager.INSTANCE.decodeSubscriptions();
        ArrayList<String> arrayList = new ArrayList<>();
        for (SubscriptionCache cache : listDecodeSubscriptions) {
            String strComponent1 = cache.component1();
            arrayList.addAll(MmkvManager.INSTANCE.decodeServerList(strComponent1));
        }
        if (arrayList.isEmpty()) {
            arrayList.addAll(MmkvManager.INSTANCE.decodeServerList(""));
        }
        return arrayList;
    }

    /**
     * Returns a flag for the remarks. The remarks are not null here.
     */
    public static String getFlagEmoji(String remarks) {
        CharSequence sequence = "";
        // Leading whitespace is skipped before checking for a flag. All-whitespace or empty
        // remarks leave the sequence empty and go straight to keyword matching.
        for (int i = 0; i < remarks.length(); i++) {
            if (!CharsKt.isWhitespace(remarks.charAt(i))) {
                sequence = remarks.subSequence(i, remarks.length());
                break;
            }
        }
        String string = sequence.toString();
        if (string.length() > 0) {
            int codePoint = string.codePointAt(0);
            // Remarks already start with a flag made of regional indicator symbols
            if (127462 <= codePoint && codePoint < 127488) {
                int codePoint2 = string.codePointAt(0);
                int iOffsetByCodePoints = Character.offsetByCodePoints(string, 0, 1);
                int codePoint3 = iOffsetByCodePoints < string.length() ? string.codePointAt(iOffsetByCodePoints) : 0;
                return (127462 > codePoint3 || codePoint3 >= 127488) ? new String(Character.toChars(codePoint2)) : new String(Character.toChars(codePoint2)) + new String(Character.toChars(codePoint3));
            }
        }
        // Keywords are checked in the order written, and the first substring match wins. This
        // means short tokens like "arm", "pol", "nl" or "uk" also match inside longer words, so
        // reordering changes results. Remarks with no match get the final fallback value.
        String lowerCase = remarks.toLowerCase(Locale.ROOT);
        return StringUtils.contains(lowerCase, "герман", false) || StringUtils.contains(lowerCase, "germ", false) ? "\ud83c\udde9\ud83c\uddea" : StringUtils.contains(lowerCase, "швец", false) || StringUtils.contains(lowerCase, "swed", false) || StringUtils.contains(lowerCase, "стокголь", false) ? "\ud83c\uddf8\ud83c\uddea" : StringUtils.contains(lowerCase, "финлянд", false) || StringUtils.contains(lowerCase, "finl", false) || StringUtils.contains(lowerCase, "хельсинки", false) ? "\ud83c\uddeb\ud83c\uddee" : StringUtils.contains(lowerCase, "армен", false) || StringUtils.contains(lowerCase, "arm", false) ? "\ud83c\udde6\ud83c\uddf2" : StringUtils.contains(lowerCase, "казах", false) || StringUtils.contains(lowerCase, "kaz", false) ? "\ud83c\uddf0\ud83c\uddff" : StringUtils.contains(lowerCase, "польш", false) || StringUtils.contains(lowerCase, "pol", false) ? "\ud83c\uddf5\ud83c\uddf1" : StringUtils.contains(lowerCase, "нидер", false) || StringUtils.contains(lowerCase, "ned", false) || StringUtils.contains(lowerCase, "nl", false) ? "\ud83c\uddf3\ud83c\uddf1" : StringUtils.contains(lowerCase, "швейц", false) || StringUtils.contains(lowerCase, "swiss", false) ? "\ud83c\udde8\ud83c\udded" : StringUtils.contains(lowerCase, "сша", false) || StringUtils.contains(lowerCase, "usa", false) || StringUtils.contains(lowerCase, "us-", false) ? "\ud83c\uddfa\ud83c\uddf8" : StringUtils.contains(lowerCase, "англ", false) || StringUtils.contains(lowerCase, "uk", false) || StringUtils.contains(lowerCase, "london", false) ? "\ud83c\uddec\ud83c\udde7" : StringUtils.contains(lowerCase, "росс", false) || StringUtils.contains(lowerCase, "rus", false) ? "\ud83c\uddf7\ud83c\uddfa" : StringUtils.contains(lowerCase, "укра", false) ? "\ud83c\uddfa\ud83c\udde6" : "\ud83c\udf10";
    }
}
