/*
 * Bridges a window delegate to three callback roles: insets listener, menu-open listener and menu
 * callback. The kind field chooses between two behaviours for the menu methods only. Kind 2
 * forwards every submenu open to the window callback and sends closes to checkCloseActionMenu. Any
 * other kind reports opens only for root menus while the delegate has an action bar and is not
 * destroyed. On close it finds the panel owning the menu and closes that panel. The insets path
 * sets the action-mode view's margins, maintains a status-guard view, and may zero the top inset
 * passed on.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

public final class WindowCallbackAdapter implements WindowInsetsListener, MenuOpenListener, MenuCallback {
    /**
     * Value 2 selects the direct-forwarding menu behaviour; onApplyWindowInsets ignores kind.
     */
    public final int kind;
    public final WindowDelegate delegate;

    public WindowCallbackAdapter(WindowDelegate delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public boolean onOpenSubMenu(Closeable2 menu) {
        Window.Callback callback;
        // Both branches return true. They differ only in whether and when the window callback is
        // told.
        switch (this.kind) {
            case 2:
                Window.Callback callback2 = this.delegate.window.getCallback();
                if (callback2 != null) {
                    // Reports the open under the support action bar feature id. A window without a
                    // callback is skipped.
                    callback2.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
                }
                return true;
            default:
                // Only the root menu counts, so opening a nested submenu sends no notice. The
                // callback read in this condition is the one used below.
                if (menu == menu.getRootMenu() && this.delegate.hasActionBar && (callback = this.delegate.window.getCallback()) != null) {
                    WindowDelegate windowDelegate = this.delegate;
                    if (!windowDelegate.isDestroyed) {
                        callback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
                    }
                }
                return true;
        }
    }

    @Override
    public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets) {
        // Returned unchanged unless the top inset is altered below.
        InsetsCompat result = insets;
        WindowDelegate windowDelegate = this.delegate;
        // originalTop and newTop start equal. Only the action-mode branch can set newTop to 0, and
        // any difference triggers rebuilding the insets.
        int originalTop = insets.top();
        Context context = windowDelegate.context;
        int newTop = insets.top();
        View actionModeView = windowDelegate.actionModeView;
        boolean showStatusGuard;
        // Only an action-mode view with margin layout params is adjusted. Otherwise the guard is
        // hidden and the insets pass through.
        if (actionModeView != null && actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) windowDelegate.actionModeView.getLayoutParams();
            // Starts true so the branch that only resets a leftover top margin still applies the
            // params.
            boolean layoutChanged = true;
            if (windowDelegate.actionModeView.isShown()) {
                // The two scratch rects are allocated once, on first use, and reused across calls.
                if (windowDelegate.tempRect1 == null) {
                    windowDelegate.tempRect1 = new Rect();
                    windowDelegate.tempRect2 = new Rect();
                }
                Rect rect = windowDelegate.tempRect1;
                Rect rect2 = windowDelegate.tempRect2;
                // rect is filled with the incoming insets and then run through
                // computeFitSystemWindows on the sub-decor, which may adjust it. The resulting
                // top, left and right become the action-mode view's margins.
                rect.set(insets.left(), insets.top(), insets.right(), insets.bottom());
                ViewGroup viewGroup = windowDelegate.subDecor;
                // API 29 and later call the method through a helper. Older versions use the hidden
                // View method found by reflection.
                if (Build.VERSION.SDK_INT >= 29) {
                    boolean initialized = ViewUtilsCompat.initialized;
                    ViewUtilsApi29.computeFitSystemWindows(viewGroup, rect, rect2);
                } else {
                    // Looks up the hidden View method once and caches it.
                    if (!ViewUtilsCompat.initialized) {
                        ViewUtilsCompat.initialized = true;
                        try {
                            ViewUtilsCompat.computeFitSystemWindowsMethod = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
                            if (!ViewUtilsCompat.computeFitSystemWindowsMethod.isAccessible()) {
                                ViewUtilsCompat.computeFitSystemWindowsMethod.setAccessible(true);
                            }
                        } catch (NoSuchMethodException ignored) {
                        }
                    }
                    // If the lookup failed, the flag stays set and the method stays null, so the
                    // lookup is not retried and the call is skipped.
                    Method method = ViewUtilsCompat.computeFitSystemWindowsMethod;
                    if (method != null) {
                        try {
                            // Any failure of the reflective call is ignored, and rect is left as
                            // it is.
                            method.invoke(viewGroup, rect, rect2);
                        } catch (Exception ignored) {
                        }
                    }
                }
                int top = rect.top;
                int left = rect.left;
                int right = rect.right;
                ViewGroup subDecor = windowDelegate.subDecor;
                WeakHashMap viewMap = ViewCompatHelper.viewMap;
                InsetsCompat rootInsets = RootInsetsReader.getRootWindowInsets(subDecor);
                // Root window insets supply the guard's side margins. With no root insets, both
                // margins are 0.
                int leftInset = rootInsets == null ? 0 : rootInsets.left();
                int rightInset = rootInsets == null ? 0 : rootInsets.right();
                boolean marginsChanged = false;
                // Margins are rewritten only when one of them differs, so marginsChanged records
                // whether setLayoutParams is needed.
                if (marginLayoutParams.topMargin != top || marginLayoutParams.leftMargin != left || marginLayoutParams.rightMargin != right) {
                    marginLayoutParams.topMargin = top;
                    marginLayoutParams.leftMargin = left;
                    marginLayoutParams.rightMargin = right;
                    marginsChanged = true;
                }
                // A guard is created only when the top is positive and no guard exists yet.
                // Otherwise, any existing guard is resized to the top margin and the root side
                // insets. For example, a top of 0 with no guard creates nothing, so
                // showStatusGuard ends false.
                if (top <= 0 || windowDelegate.statusGuard != null) {
                    View guard = windowDelegate.statusGuard;
                    if (guard != null) {
                        ViewGroup.MarginLayoutParams guardParams = (ViewGroup.MarginLayoutParams) guard.getLayoutParams();
                        if (guardParams.height != marginLayoutParams.topMargin || guardParams.leftMargin != leftInset || guardParams.rightMargin != rightInset) {
                            guardParams.height = marginLayoutParams.topMargin;
                            guardParams.leftMargin = leftInset;
                            guardParams.rightMargin = rightInset;
                            windowDelegate.statusGuard.setLayoutParams(guardParams);
                        }
                    }
                } else {
                    // The new guard starts GONE and is sized from the current top margin and the
                    // root side insets. Its visibility is decided after this block.
                    windowDelegate.statusGuard = new View(context);
                    windowDelegate.statusGuard.setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51);
                    layoutParams.leftMargin = leftInset;
                    layoutParams.rightMargin = rightInset;
                    windowDelegate.subDecor.addView(windowDelegate.statusGuard, -1, layoutParams);
                }
                View statusGuard = windowDelegate.statusGuard;
                showStatusGuard = statusGuard != null;
                // The background colour is set only while the guard is not yet visible. One of two
                // colours is chosen by whether the window's system UI flags request a light status
                // bar.
                if (showStatusGuard && statusGuard.getVisibility() != View.VISIBLE) {
                    View guardView = windowDelegate.statusGuard;
                    if ((guardView.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                        guardView.setBackgroundColor(context.getColor(2131099654));
                    } else {
                        guardView.setBackgroundColor(context.getColor(2131099653));
                    }
                }
                // When the action mode does not overlay and a guard exists, the top inset handed
                // on to the view is zeroed.
                if (!windowDelegate.overlayActionMode && showStatusGuard) {
                    newTop = 0;
                }
                // In the visible case, the params are reapplied only if the margins actually
                // changed.
                layoutChanged = marginsChanged;
            } else if (marginLayoutParams.topMargin != 0) {
                // A hidden action-mode view with a leftover top margin has it cleared.
                // layoutChanged stays true, so the cleared params are applied.
                marginLayoutParams.topMargin = 0;
                showStatusGuard = false;
            } else {
                showStatusGuard = false;
                layoutChanged = false;
            }
            if (layoutChanged) {
                windowDelegate.actionModeView.setLayoutParams(marginLayoutParams);
            }
        } else {
            showStatusGuard = false;
        }
        // Runs on every path: an existing guard is shown only when the logic above decided so, and
        // is hidden otherwise.
        View guardToShow = windowDelegate.statusGuard;
        if (guardToShow != null) {
            guardToShow.setVisibility(showStatusGuard ? View.VISIBLE : View.GONE);
        }
        // For example, an original top of 24 zeroed to 0 differs, so a copy with system window
        // insets (left, 0, right, bottom) is built. Equal tops skip this step and keep the
        // original insets.
        if (originalTop != newTop) {
            int left = insets.left();
            int right = insets.right();
            int bottom = insets.bottom();
            int sdk = Build.VERSION.SDK_INT;
            // The builder class is picked by SDK level, checking the newest range first, so the
            // builder for the running platform's range is used.
            InsetsBuilder builder = sdk >= 34 ? new InsetsBuilderApi34(insets) : sdk >= 31 ? new InsetsBuilderApi31(insets) : sdk >= 30 ? new InsetsBuilderApi30(insets) : sdk >= 29 ? new InsetsBuilderApi29(insets) : new InsetsBuilderLegacy(insets);
            builder.setSystemWindowInsets(InsetValues.of(left, newTop, right, bottom));
            result = builder.build();
        }
        // The final insets, changed or not, go to ViewCompatHelper.onApplyWindowInsets for the
        // view, and its result is returned.
        return ViewCompatHelper.onApplyWindowInsets(view, result);
    }

    @Override
    public void onCloseMenu(Closeable2 menu, boolean closeAll) {
        PanelState panel;
        switch (this.kind) {
            case 2:
                // Kind 2 hands the menu straight to the delegate's action-menu close check.
                this.delegate.checkCloseActionMenu(menu);
                break;
            default:
                // A submenu is mapped to its root, so the panel lookup matches the menu that a
                // panel owns.
                Closeable2 rootMenu = menu.getRootMenu();
                boolean isSubMenu = rootMenu != menu;
                if (isSubMenu) {
                    menu = rootMenu;
                }
                WindowDelegate windowDelegate = this.delegate;
                PanelState[] panels = windowDelegate.panels;
                // A null panels array counts as empty, so no panel is found and nothing is closed.
                int length = panels != null ? panels.length : 0;
                int i = 0;
                // Linear search for the first non-null panel whose menu is this root menu. panel
                // stays null if none matches.
                while (true) {
                    if (i < length) {
                        panel = panels[i];
                        if (panel == null || panel.menu != menu) {
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        panel = null;
                        break;
                    }
                }
                if (panel != null) {
                    // For a submenu, the panel-closed callback fires with the root menu and the
                    // panel is closed with true, whatever closeAll was. Closing a root menu passes
                    // closeAll through unchanged.
                    if (isSubMenu) {
                        this.delegate.callOnPanelClosed(panel.featureId, panel, rootMenu);
                        this.delegate.closePanel(panel, true);
                    } else {
                        windowDelegate.closePanel(panel, closeAll);
                    }
                }
                break;
        }
    }
}
