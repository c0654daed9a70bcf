/*
 * Adds no members to zzb; its constructor takes a Context and stores nothing.
 */
package messaging;

import android.content.Context;

import com.google.android.gms.internal.cloudmessaging.zzb;

/** The default zzb instance that zze hands out. */
public class PurchaseSyncTask implements zzb {
    public PurchaseSyncTask(Context context) {
    }
}
