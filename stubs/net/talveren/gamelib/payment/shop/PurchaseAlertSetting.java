// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// whether the purchase alert is on, and its monthly threshold.
package net.talveren.gamelib.payment.shop;

public class PurchaseAlertSetting {

    private final boolean mPurchaseAlert;
    private final double mThresholdAmount;

    PurchaseAlertSetting(boolean purchaseAlert, double thresholdAmount) {
        mPurchaseAlert = purchaseAlert;
        mThresholdAmount = thresholdAmount;
    }

    public boolean isPurchaseAlert() {
        return mPurchaseAlert;
    }

    public double getThresholdAmount() {
        return mThresholdAmount;
    }
}
