/*
 * Keeps two admin-related flags in the MMKV store with id "fc_ui", reached through the single
 * INSTANCE: whether admin notifications are enabled, and a cached is-admin value. Reads fall back
 * to fixed defaults when the store throws, and writes drop their errors.
 */
package com.belvetec.ang.cabinet;

import com.tencent.mmkv.MMKV;

import kotlin.Result.Failure;

public final class AdminNotifSettings {
    public static final AdminNotifSettings INSTANCE = new AdminNotifSettings();
    private static final String KEY_ENABLED = "admin_notifs_enabled";
    private static final String KEY_IS_ADMIN = "is_admin_cached";
    private static final String KV = "fc_ui";

    private AdminNotifSettings() {
    }

    /**
     * Looks the store up again on every call instead of holding it, so the object keeps no state
     * of its own.
     */
    private final MMKV kv() {
        return MMKV.mmkvWithID(KV);
    }

    /**
     * Returns true both when the key is absent and when reading throws, so notifications stay on
     * until setEnabled(false) has been stored.
     */
    public final boolean enabled() {
        Object result;
        try {
            result = kv().decodeBool(KEY_ENABLED, true);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        if (result instanceof Failure) {
            result = Boolean.TRUE;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * Returns false both when the value was never stored and when the read fails.
     */
    public final boolean isAdmin() {
        Object result;
        try {
            result = kv().decodeBool(KEY_IS_ADMIN, false);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        if (result instanceof Failure) {
            result = Boolean.FALSE;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * If the write fails, the error is ignored and the earlier value (or the false default)
     * remains.
     */
    public final void rememberAdmin(boolean isAdmin) {
        try {
            kv().encode(KEY_IS_ADMIN, isAdmin);
        } catch (Throwable e) {
        }
    }

    public final void setEnabled(boolean enabled) {
        try {
            kv().encode(KEY_ENABLED, enabled);
        } catch (Throwable e) {
        }
    }
}
