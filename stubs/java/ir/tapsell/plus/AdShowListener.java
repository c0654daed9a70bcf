// Stand-in for the Tapsell Plus ad SDK's ad show listener.
package ir.tapsell.plus;

import androidx.annotation.NonNull;

import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

public abstract class AdShowListener {
    public void onOpened(@NonNull TapsellPlusAdModel adModel) {
    }

    public void onError(@NonNull TapsellPlusErrorModel errorModel) {
    }
}
