// Stand-in for a Play services internal stats type.
package com.google.android.gms.internal.stats;

public interface zze {
}
