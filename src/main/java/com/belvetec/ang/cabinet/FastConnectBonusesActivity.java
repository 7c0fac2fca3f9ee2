/*
 * Builds a bonuses menu screen. onCreate colors the system bars, inflates the layout, sets the
 * title and the back handler, and fills the content container with a stat card, two section
 * headers and four clickable rows. Each public static open* method delegates to a private start*
 * method, which launches one sub-screen from the given activity and returns Unit.INSTANCE.
 * onBackClicked finishes the activity. These static forms take the activity as an explicit
 * argument instead of using this.
 */
package com.belvetec.ang.cabinet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetec.ang.R;

import unnamed.BackClickListener;
import unnamed.FastConnectBonusesSupplier;
import unnamed.UiComponents;
import kotlin.Unit;

public final class FastConnectBonusesActivity extends FontScaleBaseActivity {
    private final int col(int i) {
        return getColor(i);
    }

    /**
     * The view argument is passed along, but finishScreen does not use it.
     */
    public static void onBackClicked(FastConnectBonusesActivity activity, View view) {
        finishScreen(activity, view);
    }

    public static Unit openPromoOffers(FastConnectBonusesActivity activity) {
        return startPromoOffers(activity);
    }

    public static Unit openWheel(FastConnectBonusesActivity activity) {
        return startWheel(activity);
    }

    public static Unit openPendingGifts(FastConnectBonusesActivity activity) {
        return startPendingGifts(activity);
    }

    public static Unit openContests(FastConnectBonusesActivity activity) {
        return startContests(activity);
    }

    /**
     * Each start* method uses the passed activity as the Intent's context, so the new screen opens
     * on top of this one.
     */
    private static final Unit startContests(FastConnectBonusesActivity activity) {
        activity.startActivity(new Intent(activity, FastConnectContestsActivity.class));
        return Unit.INSTANCE;
    }

    private static final Unit startPendingGifts(FastConnectBonusesActivity activity) {
        activity.startActivity(new Intent(activity, FastConnectPendingGiftsActivity.class));
        return Unit.INSTANCE;
    }

    private static final Unit startPromoOffers(FastConnectBonusesActivity activity) {
        activity.startActivity(new Intent(activity, FastConnectPromoOffersActivity.class));
        return Unit.INSTANCE;
    }

    private static final Unit startWheel(FastConnectBonusesActivity activity) {
        activity.startActivity(new Intent(activity, FastConnectWheelActivity.class));
        return Unit.INSTANCE;
    }

    private static final void finishScreen(FastConnectBonusesActivity activity, View view) {
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bar coloring is wrapped in a try so that any failure there is ignored and the screen
        // still gets its layout.
        try {
            getWindow().setStatusBarColor(col(R.color.white));
            getWindow().setNavigationBarColor(col(R.color.white));
        } catch (Throwable e) {
        }
        // This must run before every findViewById below, because until the layout is inflated the
        // lookups have no views to find.
        setContentView(R.layout.activity_fastconnect_bonuses);
        ((TextView) findViewById(R.id.title)).setText("Бонусы");
        findViewById(R.id.back).setOnClickListener(new BackClickListener(this, 10));
        // Rows are appended to this container in call order, so the order of the calls below is
        // the order shown on screen.
        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        UiComponents.addStatCard(this, content, "АКТИВНЫЕ БОНУСЫ", "🎁", "Каждый день — шанс выиграть подписку или баланс.");
        UiComponents.addSectionHeader(this, content, "РОЗЫГРЫШИ");
        UiComponents.addClickableRow(this, content, "🎡", "Колесо удачи", "Один спин в день — бесплатно", new FastConnectBonusesSupplier(this, 0));
        UiComponents.addClickableRow(this, content, "🎯", "Конкурсы", "Активные и завершённые", new FastConnectBonusesSupplier(this, 1));
        UiComponents.addSectionHeader(this, content, "АКЦИИ");
        UiComponents.addClickableRow(this, content, "🔥", "Промо-предложения", "Скидки и спец-условия", new FastConnectBonusesSupplier(this, 2));
        UiComponents.addClickableRow(this, content, "🎁", "Полученные подарки", "Ждут активации", new FastConnectBonusesSupplier(this, 3));
    }
}
