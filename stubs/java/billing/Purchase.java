// Stand-in for the app store billing library's purchase record.
package billing;

public class Purchase {
    public final String sku, orderId, packageName, developerPayload;
    public final long purchaseTime;

    public Purchase(String sku, String orderId, String packageName, long purchaseTime, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
