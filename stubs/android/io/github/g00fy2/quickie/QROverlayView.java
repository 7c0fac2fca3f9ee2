// Stands for the QR scanner library's overlay view (io.github.g00fy2.quickie, not served here): the hint
// over the camera picture, the torch and loading marks, and buttons to pick an image and to close. Only
// the members the app's code calls, plus what the stand-in scanner screen needs.
package io.github.g00fy2.quickie;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class QROverlayView extends FrameLayout {
    private final TextView torch;
    private final ProgressBar loading;
    final TextView gallery;
    final TextView close;

    public QROverlayView(Context context) {
        super(context);
        TextView hint = label(context, "Наведите камеру на QR-код", 16);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        torch = label(context, "Фонарик", 14);
        torch.setVisibility(GONE);
        gallery = label(context, "Из галереи", 16);
        close = label(context, "Закрыть", 16);
        bar.addView(torch);
        bar.addView(gallery);
        bar.addView(close);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView label(Context context, String text, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 32, 32, 32);
        return view;
    }

    /** Shows whether the torch is on. */
    public void setTorchState(boolean on) {
        torch.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /** Shows that the last frames could not be read (the scanner keeps trying). */
    public void setLoading(boolean on) {
        loading.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
