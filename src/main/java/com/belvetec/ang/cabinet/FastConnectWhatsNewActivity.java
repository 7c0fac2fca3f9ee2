/*
 * Builds a what's-new screen: onCreate colours the system bars, inflates the layout, fills the
 * version tag and a build tag, then adds one icon-and-text row per highlight to the wnHighlights
 * container and wires the three buttons. The build tag keeps the first two dot-separated parts of
 * the version, so 3.6.24 shows as 3.6 and a version without dots shows whole. Version and
 * highlights are held in Lazy fields, so each is computed once, on first read. loadHighlights
 * takes at most three changelog entries for the current version and maps each tag to an icon,
 * falling back to a fixed three-item list when none parse. setContentView must run before the view
 * lookups and the row building, since both need the inflated layout.
 */
package com.belvetec.ang.cabinet;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.belvetec.ang.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.LazyKt;
import unnamed.ChangeEntry;
import kotlin.collections.CollectionsKt;
import unnamed.FontLoader;
import unnamed.Highlight;
import unnamed.Initializer;
import kotlin.Lazy;
import kotlin.text.StringsKt;
import unnamed.ProviderFactory;
import unnamed.StringUtils;
import unnamed.WhatsNewClickListener;

/**
 * FastConnect · Что нового — список нововведений текущей версии.
 *
 * Показывает до трёх записей changelog'а для версии; если записей нет —
 * встроенный список.
 */
public final class FastConnectWhatsNewActivity extends FontScaleBaseActivity
{
    /**
     * Computed on the first getVersion call and then cached for the activity's lifetime;
     * getVersion casts the value to String, so the initializer must yield a String.
     */
    private final Lazy version = LazyKt.lazy(new Initializer(4));

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Paint the system bars with the background colour.
        try {
            // If this first call throws, the navigation bar call is skipped too; the Throwable is
            // swallowed, so the screen still opens with default bar colours.
            getWindow().setStatusBarColor(resolveColor(R.color.fc_bg_1));
            getWindow().setNavigationBarColor(resolveColor(R.color.fc_bg_1));
        } catch (Throwable ignored) {}

        // Must come before every findViewById below, because those lookups only find views once
        // this layout is inflated.
        setContentView(R.layout.activity_fcwhatsnew);

        ((TextView) findViewById(R.id.wnTagVersion))
            .setText("ОБНОВЛЕНО · " + getVersion());

        // Major.minor part of the version.
        ((TextView) findViewById(R.id.wnTagBuild))
              .setText(CollectionsKt.joinToString(
                      CollectionsKt.take(
                              StringsKt.split(getVersion(), new char[] { '.' }, false, 0), 2), ".",
                      "", "", -1, "...", null));


        // Runs after inflation because it looks up wnHighlights; its first getHighlights call is
        // what computes the lazy highlight list.
        buildHighlights();

        // Back and Update share this one listener instance, while Close gets its own instance
        // built with a different second argument.
        WhatsNewClickListener listener = new WhatsNewClickListener(this, 0);
        findViewById(R.id.wnBtnBack).setOnClickListener(listener);
        findViewById(R.id.wnBtnUpdate).setOnClickListener(listener);
        findViewById(R.id.wnBtnClose).setOnClickListener(new WhatsNewClickListener(this, 1));

    }

    private final int iconForTag(String tag) {
        // Maps a changelog tag to its icon.
        if (tag == null) return R.drawable.ic_fc_wrench;
        // The String switch compares with equals, so matching is case-sensitive and "fix" falls to
        // the default; CRIT and FIX share the shield icon, while null, NEW and any unknown tag all
        // get the wrench.
        switch (tag) {
            case "NEW": return R.drawable.ic_fc_wrench;
            case "CRIT":
            case "FIX": return R.drawable.ic_fc_shield_check;
            case "UI":  return R.drawable.ic_fc_palette;
            default:    return R.drawable.ic_fc_wrench;
        }
    }

    private final String getVersion() {
        return (String) this.version.getValue();
    }

    /**
     * The public static methods here each just forward to a private one; this one returns the
     * built-in version string.
     */
    public static String provideVersion() {
        return getDefaultVersion();
    }

    private static final String getDefaultVersion() {
        return "3.6.24";
    }

    // Shown when the changelog has no entries for this version.
    private final List<Highlight> defaultHighlights = ArraysKt.asList(new Highlight[] {
            new Highlight(R.drawable.ic_fc_wrench,
                    "Связь не пропадает",
                    "Новый сервер проверяем до переключения, а сам переход теперь без разрыва — вы его почти не замечаете."),
            new Highlight(R.drawable.ic_fc_palette,
                    "Умнее на улице",
                    "Приложение помнит, что работало в этой сети, и учитывает вашего оператора при выборе сервера."),
            new Highlight(R.drawable.ic_fc_shield_check,
                    "Ничего не пропустите",
                    "Пополнения и события приходят в шторку, а банки и маркетплейсы ходят мимо VPN.")
    });

    /**
     * Read through getHighlights; buildHighlights iterates the cached list, so its size sets how
     * many rows appear.
     */
    private final Lazy highlights = LazyKt.lazy(new ProviderFactory(10, this));

    private final List<Highlight> getHighlights() {
        return (List) this.highlights.getValue();
    }

    public static List provideHighlights(FastConnectWhatsNewActivity activity) {
        return loadHighlights(activity);
    }

    // Top three changelog entries for the version, each tag mapped to an icon.
    private static final List loadHighlights(FastConnectWhatsNewActivity activity) {
        // take caps the result at three, so a longer changelog shows only its first three entries;
        // the notes are looked up by getVersion, which also computes the version if it has not
        // been read yet.
        List entries = CollectionsKt.take(
                UpdateChecker.parseEntries(UpdateChecker.loadNotes(activity, activity.getVersion()), false), 3);
        if (!entries.isEmpty()) {
            // collectionSizeOrDefault returns the size of entries because it is a collection, so
            // the list is presized to at most 3; 10 is only the fallback for non-collections.
            ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (ChangeEntry entry : (List<ChangeEntry>) entries) {
                result.add(new Highlight(activity.iconForTag(entry.tag), entry.title, entry.text));
            }
            return result;
        }
        // Also reached when notes exist but parse to no entries; the same default list instance is
        // returned each time.
        return activity.defaultHighlights;
    }

    private final int resolveColor(int colorRes)
    {
        return this.getColor(colorRes);
    }

    public static void handleClose(FastConnectWhatsNewActivity activity, View view)
    {
        onCloseClick(activity, view);
    }

    private static final void onCloseClick(FastConnectWhatsNewActivity activity, View view)
    {
        activity.finish();
    }

    public static void handleUpdate(FastConnectWhatsNewActivity activity, View view)
    {
        onUpdateClick(activity, view);
    }

    private static final void onUpdateClick(FastConnectWhatsNewActivity activity, View view)
    {
        try
        {
            // If startActivity throws, finish is skipped and the error is swallowed, so this
            // screen stays open.
            activity.startActivity(new Intent(activity, FastConnectUpdateActivity.class));
            activity.finish();
        }
        catch (Throwable ignored) {}
    }

    private final void buildHighlights()
    {
        LinearLayout container = findViewById(R.id.wnHighlights);
        int index = 0;


        // Items are read in list order, so the first row shows the first changelog entry or the
        // first default item.
        for (List<Highlight> items = this.getHighlights(); index < items.size(); ++index)
        {
            Highlight h = items.get(index);
            @DrawableRes int iconRes = ((Number) h.iconResId).intValue();
            String title = (String) h.title;
            String text = (String) h.text;


            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Centred vertically, so the icon sits against the middle of a multi-line text
            // column.
            row.setGravity(Gravity.CENTER_VERTICAL);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row spans the container's width
            // and is as tall as its content.
            LayoutParams rowLp = new LayoutParams(-1, -2);
            // 9dp gap between rows.
            if (index > 0) rowLp.topMargin = dpToPx(9);
            row.setLayoutParams(rowLp);

            // Icon background: 36×36dp.
            FrameLayout iconBox = new FrameLayout(this);
            iconBox.setLayoutParams(new LayoutParams(dpToPx(36), dpToPx(36)));
            iconBox.setBackgroundResource(R.drawable.bg_fc_whatsnew_icon);

            ImageView icon = new ImageView(this);
            icon.setImageResource(iconRes);
            // Tints the drawable with fc_fg_0 regardless of its own colours, so every icon shares
            // one colour.
            icon.setColorFilter(this.resolveColor(R.color.fc_fg_0));
            // 18dp centred in the 36dp box leaves a 9dp inset on every side.
            FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(
                    dpToPx(18), dpToPx(18), Gravity.CENTER);
            icon.setLayoutParams(iconLp);
            iconBox.addView(icon);
            row.addView(iconBox);

            // Text column: bold title and optional body, 13dp from the icon.
            LinearLayout textCol = new LinearLayout(this);
            textCol.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 gives the column whatever width remains after the 36dp icon
            // box and 13dp margin, so long text wraps inside the row.
            LayoutParams colLp = new LayoutParams( 0, -2, 1.0F);
            colLp.setMarginStart(dpToPx(13));
            textCol.setLayoutParams(colLp);

            TextView tvTitle = new TextView(this);
            tvTitle.setText(title);
            tvTitle.setTextColor(this.resolveColor(R.color.fc_fg_1));
            tvTitle.setTextSize(13.5F);
            Typeface tfBold = FontLoader.load(
                    R.font.jetbrains_mono_bold,
                    tvTitle.getContext()
            );
            // The BOLD style is passed too, so Android synthesizes bold if the loaded typeface
            // does not already carry it.
            tvTitle.setTypeface(tfBold, Typeface.BOLD);
            textCol.addView(tvTitle);

            // The body view is created only when StringUtils.isBlank reports false, so a
            // title-only entry yields a row with no 4dp gap under the title.
            if (!StringUtils.isBlank(text)) {
                TextView tvText = new TextView(this);
                tvText.setText(text);
                tvText.setTextColor(this.resolveColor(R.color.fc_fg_2));
                tvText.setTextSize(11.5F);
                // Multiplier 1.35 with no extra spacing: at 11.5sp the line pitch is about 15.5sp.
                tvText.setLineSpacing(0.0F, 1.35F);
                LayoutParams tvLp = new LayoutParams( -1, -2);
                tvLp.topMargin = dpToPx(4);
                tvText.setLayoutParams(tvLp);
                textCol.addView(tvText);
            }

            row.addView(textCol);
            container.addView(row);
        }

    }

    /**
     * Truncates instead of rounding: 9dp at density 2.75 gives 24.75, which becomes 24px.
     */
    private final int dpToPx(int dp) {
        float density = this.getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }


}
