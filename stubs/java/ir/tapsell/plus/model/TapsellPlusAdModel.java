// Stand-in for the Tapsell Plus ad SDK's loaded-ad model.
package ir.tapsell.plus.model;

public class TapsellPlusAdModel {
    public String responseId;

    public String getResponseId() {
        return responseId;
    }
}
