/*
 * Returns one instance, created at class load with a null argument, on every call.
 */
package com.google.android.gms.internal.stats;

import stats.DefaultStatsInstance;

public final class zzh {
    private static final zze zza = new DefaultStatsInstance(null);
    private static volatile zze zzb = zza;

    public static zze zza() {
        return zzb;
    }
}
