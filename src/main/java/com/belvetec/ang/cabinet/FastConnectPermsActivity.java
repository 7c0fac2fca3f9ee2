package com.belvetec.ang.cabinet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.R;

import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.Pair;
import androidx.core.graphics.ColorUtils;
import unnamed.FontLoader;
import unnamed.ModeClickListener;
import kotlin.Lazy;
import kotlin.Triple;
import androidx.core.app.ActivityCompat;
import kotlin.LazyKt;
import unnamed.TouchFeedback;
import unnamed.UiComponents;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ViewFactory;

/* Экран разрешений: показывает статус каждого нужного разрешения
 * и запускает соответствующий системный запрос. */
public final class FastConnectPermsActivity extends FontScaleBaseActivity {

  // Акцент и зелёный цвета вычисляются лениво.
  private final Lazy accent$delegate = LazyKt.lazy((Function0) () -> col(2131099764));
  /**
   * Resolved on first use rather than at field init, so getColor runs only once the activity has a
   * context to read resources from.
   */
  private final Lazy green$delegate = LazyKt.lazy((Function0) () -> col(2131099796));

  /**
   * The two request codes must stay distinct. The result callbacks ignore them and simply
   * re-render, but any future branching on requestCode depends on it.
   */
  private final int REQ_NOTIF = 4711;
  private final int REQ_VPN = 4712;

  /**
   * Unboxes the lazily computed color. The lambda returns an int that is boxed as a Number.
   */
  private int getAccent() {
    return ((Number) accent$delegate.getValue()).intValue();
  }
  private int getGreen() {
    return ((Number) green$delegate.getValue()).intValue();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Coloring the system bars is best-effort. Any failure is swallowed so the screen still opens.
    try {
      getWindow().setStatusBarColor(col(2131099788));
      getWindow().setNavigationBarColor(col(2131099788));
    } catch (Throwable ignored) {}
    setContentView(2131558436);
    // This runs on every creation, including recreation after rotation, so the flag only ever
    // moves to true.
    MMKV.mmkvWithID("fc_ui").encode("perms_seen", true);
    ((TextView) findViewById(R.id.fcPermTitle)).setText("Разрешения");
    findViewById(R.id.fcPermBack).setOnClickListener(new ActivityClickListener(this, 0));
    render();
  }

  /**
   * The user can grant permissions in system settings and come back. Rebuilding here keeps the
   * statuses current, and render clears the root first, so repeated calls do not duplicate views.
   */
  @Override public void onResume() {
    super.onResume();
    render();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    render(); // вернулись из системного диалога/настроек — перерисовать статусы
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    render();
  }

  // ---- обработчики кликов, вызываемые классами-слушателями ----
  public static void onBackClick(FastConnectPermsActivity activity, View view) {
    activity.finish();
  }
  /**
   * A null next means every permission is already granted, so the primary button just closes the
   * screen.
   */
  public static void onPrimaryClick(Pair next, FastConnectPermsActivity activity, View view) {
    if (next == null) {
      activity.finish();
      return;
    }
    ((Function0) next.getSecond()).invoke();
  }
  public static void onLaterClick(FastConnectPermsActivity activity, View view) {
    activity.finish();
  }
  /** The primary button as ModeClickListener kind 6 calls it: the same as onPrimaryClick. */
  public static void onPermButtonClick(Pair next, FastConnectPermsActivity activity, View view) {
    onPrimaryClick(next, activity, view);
  }

  // ---- the same requests and colours as FastConnectPermsSupplier reaches them ----
  public static Unit requestVpnAction(FastConnectPermsActivity activity) {
    activity.requestVpn();
    return Unit.INSTANCE;
  }
  public static Unit requestNotifAction(FastConnectPermsActivity activity) {
    activity.requestNotif();
    return Unit.INSTANCE;
  }
  public static Unit requestBatteryAction(FastConnectPermsActivity activity) {
    activity.requestBattery();
    return Unit.INSTANCE;
  }
  public static Unit requestInstallAction(FastConnectPermsActivity activity) {
    activity.requestInstall();
    return Unit.INSTANCE;
  }
  public static int accentColorOf(FastConnectPermsActivity activity) {
    return activity.getAccent();
  }
  public static int greenColorOf(FastConnectPermsActivity activity) {
    return activity.getGreen();
  }

  // ---- проверки состояния ----
  private boolean vpnOk() {
    // prepare returns null only when this app is already the approved VPN. Otherwise it returns
    // the consent intent.
    return VpnService.prepare(this) == null; // разрешение на VPN выдано
  }
  private boolean notifOk() {
    // Below API 33 notifications need no runtime permission, so they count as granted.
    return Build.VERSION.SDK_INT < 33
        || checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
  }
  private boolean batteryOk() {
    return ((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName());
  }
  private boolean installOk() {
    // Below API 26 there is no per-app install permission to check, so it counts as granted.
    return Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls();
  }

  // ---- запуск нужного системного запроса ----
  private void requestVpn() {
    Intent i = VpnService.prepare(this);
    // When consent is already given there is nothing to launch, so the click does nothing.
    if (i != null) startActivityForResult(i, REQ_VPN);
  }
  private void requestNotif() {
    // Below API 33 there is nothing to request, which matches notifOk always reporting granted
    // there.
    if (Build.VERSION.SDK_INT >= 33)
      ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQ_NOTIF);
  }
  private void requestBattery() {
    try {
      // The package-specific dialog may be unavailable on some builds. In that case we fall back
      // to the general battery optimization list, and if that fails too the click is silently
      // ignored.
      startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())));
    } catch (Throwable t) {
      try { startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)); } catch (Throwable ignored) {}
    }
  }
  private void requestInstall() {
    if (Build.VERSION.SDK_INT >= 26) {
      try {
        // If the package URI is rejected, we open the generic unknown-sources screen. A second
        // failure is ignored.
        startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())));
      } catch (Throwable t) {
        try { startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)); } catch (Throwable ignored) {}
      }
    }
  }

  // ---- рендер списка ----
  private View permCard(int n, String title, String why, boolean granted) {
    LinearLayout card = new LinearLayout(this);
    card.setOrientation(LinearLayout.HORIZONTAL);
    GradientDrawable bg = ViewFactory.paddedBackground(card, dpToPx(14), dpToPx(14), dpToPx(14), dpToPx(14));
    bg.setCornerRadius(dpToPx(16));
    // 0x1A is alpha 26 of 255, about a 10% green tint. The stroke below uses 0x5A, which is 90,
    // about 35%.
    bg.setColor(granted ? ColorUtils.setAlphaComponent(getGreen(), 0x1A) : col(2131099789));
    bg.setStroke(dpToPx(1), granted ? ColorUtils.setAlphaComponent(getGreen(), 0x5A) : col(2131099807));
    card.setBackground(bg);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
    lp.bottomMargin = dpToPx(9);
    card.setLayoutParams(lp);

    // иконка-бейдж: цифра (ожидает) или галка (выдано)
    FrameLayout badge = new FrameLayout(this);
    LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(dpToPx(26), dpToPx(26));
    blp.setMarginEnd(dpToPx(12));
    blp.topMargin = dpToPx(1);
    badge.setLayoutParams(blp);
    GradientDrawable bbg = new GradientDrawable();
    bbg.setCornerRadius(dpToPx(8));
    bbg.setColor(granted ? getGreen() : ColorUtils.setAlphaComponent(getAccent(), 0x26));
    badge.setBackground(bbg);
    if (granted) {
      ImageView chk = new ImageView(badge.getContext());
      chk.setImageResource(2131230949);
      chk.setImageTintList(ColorStateList.valueOf(col(2131099808)));
      chk.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(15), dpToPx(15), Gravity.CENTER));
      badge.addView(chk);
    } else {
      TextView num = new TextView(badge.getContext());
      num.setText(String.valueOf(n));
      num.setTextSize(11f);
      num.setGravity(Gravity.CENTER);
      num.setTextColor(getAccent());
      num.setTypeface(FontLoader.getFont(2131296258, num.getContext()));
      num.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      badge.addView(num);
    }
    card.addView(badge);

    LinearLayout col = new LinearLayout(this);
    col.setOrientation(LinearLayout.VERTICAL);
    col.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
    TextView t = new TextView(this);
    t.setText(title);
    t.setTextColor(col(2131099821));
    t.setTextSize(13.5f);
    t.setTypeface(FontLoader.getFont(2131296256, t.getContext()));
    t.setTypeface(t.getTypeface(), Typeface.BOLD);
    col.addView(t);
    TextView w = new TextView(this);
    w.setText(why);
    w.setTextColor(col(2131099823));
    w.setTextSize(11.5f);
    LinearLayout.LayoutParams wlp = ViewFactory.lineSpacingParams(w, dpToPx(2), 1f, -1, -2);
    wlp.topMargin = dpToPx(4);
    w.setLayoutParams(wlp);
    col.addView(w);
    card.addView(col);

    TextView st = new TextView(this);
    st.setText(granted ? "выдано" : "нужно");
    st.setTextColor(granted ? getGreen() : col(2131099823));
    st.setTextSize(9.5f);
    st.setTypeface(FontLoader.getFont(2131296258, st.getContext()));
    LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-2, -2);
    slp.setMarginStart(dpToPx(10));
    st.setLayoutParams(slp);
    card.addView(st);
    return card;
  }

  /**
   * Builds the whole list from scratch on every call. Each status is queried fresh, so nothing is
   * cached between renders.
   */
  private void render() {
    LinearLayout root = findViewById(R.id.fcPermRoot);
    root.removeAllViews();

    // The list order sets the badge numbers and decides which permission the primary button asks
    // for first.
    List<Pair> items = CollectionsKt.listOf(
        new Pair(new Triple("Подключение VPN",
            "FastConnect создаст защищённое соединение. Android покажет ключ в статус-баре, пока тоннель активен.",
            vpnOk()), (Function0) () -> { requestVpn(); return Unit.INSTANCE; }),
        new Pair(new Triple("Уведомления",
            "Статус соединения, автоподключение в открытых сетях и предупреждения об обрывах.",
            notifOk()), (Function0) () -> { requestNotif(); return Unit.INSTANCE; }),
        new Pair(new Triple("Работа в фоне",
            "Без ограничений батареи тоннель не рвётся, когда экран выключен.",
            batteryOk()), (Function0) () -> { requestBattery(); return Unit.INSTANCE; }),
        new Pair(new Triple("Установка обновлений",
            "Приложение обновляется само, минуя магазины. Без этого разрешения Android не даст установить новую версию.",
            installOk()), (Function0) () -> { requestInstall(); return Unit.INSTANCE; })
    );

    int granted = 0;
    for (Pair pair : items) {
      if ((Boolean) ((Triple) pair.getFirst()).getThird()) granted++;
    }
    int total = items.size();
    boolean allDone = granted == total;

    // прогресс-блок
    TextView prog = new TextView(this);
    prog.setText("НАСТРОЙКА · " + granted + " ИЗ " + total);
    prog.setTextColor(allDone ? getGreen() : getAccent());
    prog.setTextSize(10f);
    prog.setLetterSpacing(0.14f);
    prog.setTypeface(FontLoader.getFont(2131296258, prog.getContext()));
    LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(-1, -2);
    plp.bottomMargin = dpToPx(8);
    prog.setLayoutParams(plp);
    root.addView(prog);

    TextView h = new TextView(this);
    h.setText("Несколько разрешений, и всё готово");
    h.setTextColor(col(2131099821));
    h.setTextSize(20f);
    h.setTypeface(FontLoader.getFont(2131296257, h.getContext()), Typeface.BOLD);
    root.addView(h);
    TextView sub = new TextView(this);
    sub.setText("Android спросит подтверждение для каждого. Мы не читаем содержимое трафика — только строим тоннель.");
    sub.setTextColor(col(2131099823));
    sub.setTextSize(12.5f);
    LinearLayout.LayoutParams sublp = ViewFactory.lineSpacingParams(sub, dpToPx(2), 1f, -1, -2);
    sublp.topMargin = dpToPx(8);
    sub.setLayoutParams(sublp);
    root.addView(sub);

    // сегментированный бар прогресса
    LinearLayout bar = new LinearLayout(this);
    bar.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-1, dpToPx(4));
    bp.topMargin = dpToPx(16);
    bp.bottomMargin = dpToPx(16);
    bar.setLayoutParams(bp);
    // Each segment's weight is its count. With 1 of 4 granted the weights are 1 and 3, so the
    // filled part takes 25% of the width. A segment with zero count is skipped rather than given
    // zero weight.
    if (granted > 0) {
      View g = new View(bar.getContext());
      GradientDrawable gb = new GradientDrawable();
      gb.setCornerRadius(dpToPx(2));
      gb.setColor(allDone ? getGreen() : getAccent());
      g.setBackground(gb);
      g.setLayoutParams(new LinearLayout.LayoutParams(0, dpToPx(4), granted));
      bar.addView(g);
    }
    if (granted < total) {
      View r = new View(bar.getContext());
      GradientDrawable rb = new GradientDrawable();
      rb.setCornerRadius(dpToPx(2));
      rb.setColor(col(2131099809));
      r.setBackground(rb);
      r.setLayoutParams(new LinearLayout.LayoutParams(0, dpToPx(4), total - granted));
      bar.addView(r);
    }
    root.addView(bar);

    int i = 0;
    for (Pair pair : items) {
      Triple it = (Triple) pair.getFirst();
      root.addView(permCard(i + 1, (String) it.getFirst(), (String) it.getSecond(), ((Boolean) it.getThird()).booleanValue()));
      i++;
    }

    // кнопка продолжения: первое ещё не выданное разрешение
    Pair next = null;
    // Picks the first item that is not yet granted, in list order. This is the item the primary
    // button will request.
    for (Pair p : items) {
      if (!(Boolean) ((Triple) p.getFirst()).getThird()) {
        next = p;
        break;
      }
    }
    TextView go = new TextView(this);
    // Всё выдано — кнопка завершения; иначе текст по первому невыданному разрешению.
    go.setText(next == null
        ? "Всё готово, поехали"
        : (Intrinsics.areEqual(((Triple) next.getFirst()).getFirst(), "Подключение VPN") ? "Разрешить · VPN"
            : Intrinsics.areEqual(((Triple) next.getFirst()).getFirst(), "Уведомления") ? "Разрешить · уведомления"
            : Intrinsics.areEqual(((Triple) next.getFirst()).getFirst(), "Установка обновлений") ? "Разрешить · установку обновлений"
            : "Разрешить · фоновую работу"));
    // The button label is chosen by comparing item titles. Renaming a title above without updating
    // the label logic makes that item fall through to the background-work label.
    go.setGravity(Gravity.CENTER);
    go.setTextSize(14.5f);
    go.setTextColor(col(2131099808));
    go.setPadding(0, dpToPx(15), 0, dpToPx(15));
    go.setTypeface(FontLoader.getFont(2131296256, go.getContext()), Typeface.BOLD);
    GradientDrawable gd = new GradientDrawable();
    gd.setCornerRadius(dpToPx(15));
    ViewFactory.fillBackground(gd, getAccent(), go, gd, true);
    go.setFocusable(true);
    Map registry = UiComponents.registry;
    go.setOnTouchListener(new TouchFeedback(0));
    // The listener receives next, which may be null. onPrimaryClick then finishes the activity
    // instead of invoking a request.
    go.setOnClickListener(new ModeClickListener(6, next, this));
    LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(-1, -2);
    glp.topMargin = dpToPx(10);
    go.setLayoutParams(glp);
    root.addView(go);

    TextView skip = new TextView(this);
    skip.setText("Настроить позже");
    skip.setGravity(Gravity.CENTER);
    skip.setTextColor(col(2131099823));
    skip.setTextSize(13f);
    skip.setPadding(0, dpToPx(14), 0, dpToPx(8));
    skip.setClickable(true);
    skip.setOnClickListener(new ActivityClickListener(this, 1));
    skip.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    root.addView(skip);
  }

  private int col(int id) { return getColor(id); }
  /**
   * Truncates toward zero. For example, 14 dp at density 2.625 gives 36.75, which becomes 36 px.
   */
  private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }
}
