/*
 * Caps the system font scale at MAX_FONT_SCALE for every activity that extends this class. The cap
 * is applied both when an override configuration is applied and when the base context is attached.
 * attachBaseContext works on a copy of the resource configuration and creates a new context only
 * when the scale is over the cap. If anything throws, it falls back to the incoming context.
 */
package com.belvetec.ang.cabinet;

import android.content.Context;
import android.content.res.Configuration;

import unnamed.FontScaleCompanion;
import kotlin.Result.Failure;
import androidx.appcompat.app.AppCompatActivity;

public abstract class FontScaleBaseActivity extends AppCompatActivity {

    @Deprecated
    public static final float MAX_FONT_SCALE = 1.3f;
    private static final FontScaleCompanion Companion = new FontScaleCompanion();

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        // A scale of 1.5 becomes 1.3, while 1.0 or exactly 1.3 pass unchanged. A null
        // configuration skips the check and is still handed to the superclass.
        if (configuration != null && configuration.fontScale > MAX_FONT_SCALE) {
            configuration.fontScale = MAX_FONT_SCALE;
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public void attachBaseContext(Context context) {
        if (context != null) {
            // Caps the font scale; on any failure the original context is used.
            Object result;
            try {
                // Copying keeps the context's own configuration unmodified when fontScale is
                // lowered below.
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                result = context;
                if (configuration.fontScale > MAX_FONT_SCALE) {
                    configuration.fontScale = MAX_FONT_SCALE;
                    result = context.createConfigurationContext(configuration);
                }
            } catch (Throwable e) {
                // Storing a Failure instead of a context is what the instanceof check below relies
                // on to select the fallback.
                result = new Failure(e);
            }
            if (result instanceof Failure) {
                result = context;
            }
            Context scaledContext = (Context) result;
            if (scaledContext != null) {
                context = scaledContext;
            }
        }
        super.attachBaseContext(context);
    }
}
