/*
 * Adds no members to zze; its constructor takes a Context and stores nothing.
 */
package stats;

import android.content.Context;

import com.google.android.gms.internal.stats.zze;

/** The default zze instance that zzh hands out. */
public class DefaultStatsInstance implements zze {
    public DefaultStatsInstance(Context context) {
    }
}
