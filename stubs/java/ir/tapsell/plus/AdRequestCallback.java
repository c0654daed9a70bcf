// Stand-in for the Tapsell Plus ad SDK's ad request callback.
package ir.tapsell.plus;

import androidx.annotation.NonNull;

import ir.tapsell.plus.model.TapsellPlusAdModel;

public abstract class AdRequestCallback {
    public void response(@NonNull TapsellPlusAdModel adModel) {
    }

    public void error(@NonNull String message) {
    }
}
