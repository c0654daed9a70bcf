/*
 * Supplies one shared default instance, built once with a null argument, through a static getter.
 */
package com.google.android.gms.internal.cloudmessaging;

import messaging.PurchaseSyncTask;

public final class zze {
    private static final zzb zza = new PurchaseSyncTask(null);
    private static volatile zzb zzb = zza;

    public static zzb zza() {
        return zzb;
    }
}
