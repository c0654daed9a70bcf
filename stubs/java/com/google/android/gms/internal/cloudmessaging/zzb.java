// Stand-in for a Play services internal cloud-messaging type.
package com.google.android.gms.internal.cloudmessaging;

public interface zzb {
}
