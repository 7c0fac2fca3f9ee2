/*
 * Loads drawables by resource id through a shared singleton, builds a few layered drawables itself
 * and tints results from theme colors. loadDrawable is the entry point: it checks once that vector
 * drawables load, then tries loadFromCache, then falls back to Context.getDrawable, and finally
 * runs tintDrawable, which uses getTintList. Per-Context caches live in WeakHashMaps, so they are
 * dropped along with their Context, and the constant states inside them are held through weak
 * references. When hooks is null, loadFromCache builds nothing and tintDrawable adds no theme
 * color filter.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Loads drawables by resource id, caches their constant states per {@link Context}
 * and tints them with colors from the context's theme.
 */
public final class DrawableManager {

    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    public static DrawableManager INSTANCE;

    /**
     * Creates the singleton on the first call; the method is synchronized on the class, so
     * concurrent first calls share one instance.
     */
    public synchronized static DrawableManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DrawableManager();
        }
        return INSTANCE;
    }

    public static final ColorFilterCache COLOR_FILTER_CACHE = new ColorFilterCache(6);

    /**
     * Maps each Context to a cache of weakly referenced constant states, keyed by the resource
     * value key built in loadFromCache; weak keys let a destroyed Context's cache be collected.
     */
    public final WeakHashMap<Context, ConstantStateCache> drawableCaches = new WeakHashMap<>(0);
    /**
     * Set once the vector-drawable probe in loadDrawable has passed; it is cleared again if the
     * probe fails, so the probe runs again on the next load.
     */
    public boolean checkedVectorSupport;
    /**
     * Supplies the special-case ids and tint lists; null turns off layer building, tint-list
     * lookups through hooks and theme color filters.
     */
    public RequestHooks hooks;
    /**
     * Reused across calls so that a lookup does not allocate a new TypedValue.
     */
    public TypedValue tempValue;

    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(final int color,
                                                                              final PorterDuff.Mode mode) {
        // Filters are shared per color and mode; the key is (31 + color) * 31 + mode.hashCode(),
        // so color 1 gives 992 plus the mode's hash, and equal pairs always land on the same
        // entry.
        LruMemoryCache cache = COLOR_FILTER_CACHE;

        // The cache key combines the color and the mode
        final int key = (31 + color) * 31 + mode.hashCode();

        // First, lets see if the cache already contains the color filter
        PorterDuffColorFilter filter = (PorterDuffColorFilter) cache.get(key);

        if (filter == null) {
            // Cache miss, so create a color filter and add it to the cache
            filter = new PorterDuffColorFilter(color, mode);
            cache.put(key, filter);
        }

        return filter;
    }

    /**
     * Returns a fresh drawable from this Context's cached constant state, or, when hooks is set,
     * builds one of the four layered drawables it knows; for any other id it returns null so that
     * loadDrawable falls back to the platform. A built drawable is cached only if its constant
     * state is non-null.
     */
    public final Drawable loadFromCache(int resId, Context context) {
        final TypedValue tv;
        if (tempValue == null) {
            tv = tempValue = new TypedValue();
        } else {
            tv = tempValue;
        }
        context.getResources().getValue(resId, tv, true);
        // The asset cookie goes into the upper 32 bits next to the resolved data, so cookie 1 and
        // data 5 give 4294967301; resolving references means aliases of one resource share an
        // entry.
        final long key = (long) tv.assetCookie << 32 | tv.data;

        Drawable cachedDrawable = null;
        // Cache reads and writes are synchronized on this, while building a drawable happens
        // between the two locked sections.
        synchronized (this) {
            final ConstantStateCache cache = drawableCaches.get(context);
            if (cache != null) {
                final WeakReference wr = (WeakReference) cache.get(key);
                if (wr != null) {
                    final Drawable.ConstantState entry = (Drawable.ConstantState) wr.get();
                    if (entry != null) {
                        cachedDrawable = entry.newDrawable(context.getResources());
                    } else {
                        // Our entry has been purged
                        cache.remove(key);
                    }
                }
            }
        }

        if (cachedDrawable != null) {
            return cachedDrawable;
        }

        Drawable newDrawable = null;
        if (hooks != null) {
            if (resId == 2131230776) {
                // Both layers are fetched through getDrawable, so each of them is cached and
                // tinted on its own before being combined.
                newDrawable = new LayerDrawable(new Drawable[]{
                        getDrawable(2131230775, context),
                        getDrawable(2131230777, context)
                });
            } else if (resId == 2131230811) {
                newDrawable = RequestHooks.buildLayerDrawable(this, context, 2131165243);
            } else if (resId == 2131230810) {
                newDrawable = RequestHooks.buildLayerDrawable(this, context, 2131165244);
            } else if (resId == 2131230812) {
                newDrawable = RequestHooks.buildLayerDrawable(this, context, 2131165245);
            }
        }

        if (newDrawable != null) {
            // Copies the configuration mask from the resolved value, so the built drawable reports
            // the same configuration changes as the resource.
            newDrawable.setChangingConfigurations(tv.changingConfigurations);
            synchronized (this) {
                Drawable.ConstantState cs = newDrawable.getConstantState();
                if (cs != null) {
                    ConstantStateCache cache = drawableCaches.get(context);
                    if (cache == null) {
                        cache = new ConstantStateCache();
                        drawableCaches.put(context, cache);
                    }
                    // The state is stored weakly, so this cache alone never keeps it alive; a
                    // cleared entry is removed on its next lookup above.
                    cache.put(key, new WeakReference<>(cs));
                }
            }
        }

        return newDrawable;
    }

    /**
     * Synchronized on this; the lock is reentrant, so the nested calls from the vector probe and
     * from loadFromCache do not block.
     */
    public final synchronized Drawable getDrawable(int resId, Context context) {
        return loadDrawable(context, resId, false);
    }

    public final synchronized Drawable loadDrawable(Context context, int resId,
                                                    boolean failIfNotKnown) {

        // The flag is set before the probe because getDrawable re-enters this method; without
        // that, the probe would recurse without end.
        if (!checkedVectorSupport) {
            // Check once that vector drawables can be loaded.
            checkedVectorSupport = true;
            final Drawable d = getDrawable(2131230838, context);
            if (d == null || !(d instanceof CompatVectorDrawable)
                    && !"android.graphics.drawable.VectorDrawable".equals(d.getClass().getName())) {
                checkedVectorSupport = false;
                // A null probe, or one that is neither CompatVectorDrawable nor the platform
                // VectorDrawable, makes this load throw, and the probe repeats on later loads.
                throw new IllegalStateException("This app has been built with an incorrect "
                        + "configuration. Please configure your build for VectorDrawableCompat.");
            }
        }

        // First try loading it from the cache
        Drawable drawable = loadFromCache(resId, context);

        if (drawable == null) {
            // Else we'll try and create it manually
            drawable = context.getDrawable(resId);
        }

        if (drawable != null) {
            drawable = tintDrawable(context, resId, failIfNotKnown, drawable);
        }
        if (drawable != null) {
            // Runs on every non-null result, whether it came from the cache, the platform or a
            // build.
            DrawableUtils.prepare(drawable);
        }
        return drawable;
    }

    /**
     * Lazily created per-Context caches of tint lists by resource id, filled only with lists that
     * hooks returned.
     */
    public WeakHashMap<Context, IntSparseCache> tintLists;

    public final synchronized ColorStateList getTintList(int resId, Context context) {
        ColorStateList iconOut = null;

        if (tintLists != null) {
            IntSparseCache icons = tintLists.get(context);
            if (icons != null) {
                // A negative index means the id is absent, and a slot holding the DELETED marker
                // counts as absent too; both cases fall through to hooks.
                int index = ArraySearch.binarySearch(icons.size, resId, icons.keys);
                Object value;
                if (index < 0 || (value = icons.values[index]) == SparseMarkers.DELETED) {
                    value = null;
                }
                iconOut = (ColorStateList) value;
            }
        }
        if (iconOut == null) {
            ColorStateList icon = hooks != null ? hooks.getTintList(resId, context) : null;

            if (icon != null) {
                if (tintLists == null) {
                    tintLists = new WeakHashMap<>();
                }
                IntSparseCache icons = tintLists.get(context);
                if (icons == null) {
                    icons = new IntSparseCache();
                    tintLists.put(context, icons);
                }
                // Only non-null lists are stored, so an id without a tint list asks hooks again on
                // every call.
                icons.add(resId, icon);
                return icon;
            } else {
                return null;
            }
        }
        return iconOut;
    }

    /**
     * Applies the tint list or theme color filter that belongs to {@code resId}.
     * Returns {@code null} for an untinted drawable when {@code failIfNotKnown} is set.
     */
    public final Drawable tintDrawable(Context context, int resId, boolean failIfNotKnown,
                                       Drawable drawable) {
        final ColorStateList tintList = getTintList(resId, context);
        // mutate() gives this drawable its own state, so the tint does not change other drawables
        // that share the cached constant state.
        if (tintList != null) {
            // First mutate the Drawable, then set the tint list
            drawable = drawable.mutate();
            drawable.setTintList(tintList);

            PorterDuff.Mode tintMode = null;
            if (hooks != null) {
                if (resId == 2131230825) {
                    tintMode = PorterDuff.Mode.MULTIPLY;
                }
            }

            if (tintMode != null) {
                drawable.setTintMode(tintMode);
            }

            return drawable;
        }

        if (hooks != null) {
            if (resId == 2131230820) {
                // These ids must resolve to a LayerDrawable, or the cast throws
                // ClassCastException; the background and secondary progress layers take one theme
                // color, and the progress layer takes the other.
                LayerDrawable ld = (LayerDrawable) drawable;
                RequestHooks.applyColorFilter(ld.findDrawableByLayerId(android.R.id.background),
                        ThemeColors.resolveColor(2130968848, context), DrawableTinting.DEFAULT_MODE);
                RequestHooks.applyColorFilter(ld.findDrawableByLayerId(android.R.id.secondaryProgress),
                        ThemeColors.resolveColor(2130968848, context), DrawableTinting.DEFAULT_MODE);
                RequestHooks.applyColorFilter(ld.findDrawableByLayerId(android.R.id.progress),
                        ThemeColors.resolveColor(2130968846, context), DrawableTinting.DEFAULT_MODE);
                return drawable;
            }
            if (resId == 2131230811 || resId == 2131230810 || resId == 2131230812) {
                // Same layer tinting as above, except that the background uses the disabled
                // variant of the color.
                LayerDrawable ld = (LayerDrawable) drawable;
                RequestHooks.applyColorFilter(ld.findDrawableByLayerId(android.R.id.background),
                        ThemeColors.resolveDisabledColor(2130968848, context), DrawableTinting.DEFAULT_MODE);
                RequestHooks.applyColorFilter(ld.findDrawableByLayerId(android.R.id.secondaryProgress),
                        ThemeColors.resolveColor(2130968846, context), DrawableTinting.DEFAULT_MODE);
                RequestHooks.applyColorFilter(ld.findDrawableByLayerId(android.R.id.progress),
                        ThemeColors.resolveColor(2130968846, context), DrawableTinting.DEFAULT_MODE);
                return drawable;
            }
        }

        boolean colorAttr = false;
        // -1 means alpha is left unchanged; only the colorForeground case sets it, to
        // Math.round(0.16f * 255) = 41.
        int alpha = -1;
        if (hooks != null) {
            PorterDuff.Mode tintMode = DrawableTinting.DEFAULT_MODE;
            int attr = 2130968848;

            // Rules are tried in order: hooks.colors, hooks.tints, hooks.multiply, then two single
            // ids; the first match picks the theme attribute and the mode.
            if (RequestHooks.contains(resId, (int[]) hooks.colors)) {
                colorAttr = true;
            } else if (RequestHooks.contains(resId, (int[]) hooks.tints)) {
                attr = 2130968846;
                colorAttr = true;
            } else {
                attr = android.R.attr.colorBackground;
                if (RequestHooks.contains(resId, (int[]) hooks.multiply)) {
                    tintMode = PorterDuff.Mode.MULTIPLY;
                    colorAttr = true;
                } else if (resId == 2131230797) {
                    attr = android.R.attr.colorForeground;
                    alpha = Math.round(0.16f * 255);
                    colorAttr = true;
                } else if (resId == 2131230779) {
                    colorAttr = true;
                } else {
                    attr = 0;
                }
            }
            if (colorAttr) {
                Drawable mutated = drawable.mutate();
                mutated.setColorFilter(DrawableTinting.getColorFilter(
                        ThemeColors.resolveColor(attr, context), tintMode));
                if (alpha != -1) {
                    mutated.setAlpha(alpha);
                }
            }
        }

        // Reached only when neither a tint list nor a layer rule applied; with failIfNotKnown set,
        // a drawable that got no color filter comes back as null, and loadDrawable then skips
        // prepare.
        if (!colorAttr && failIfNotKnown) {
            return null;
        }
        return drawable;
    }
}
