// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the month's paid total against the alert's threshold, for one product's price.
package net.talveren.gamelib.payment.shop;

public class PurchaseAlert extends PurchaseAlertSetting {

    private final double mTotalAmount;
    private final double mPrice;

    PurchaseAlert(PurchaseAlertSetting setting, double totalAmount, double price) {
        super(setting.isPurchaseAlert(), setting.getThresholdAmount());
        mTotalAmount = totalAmount;
        mPrice = price;
    }

    public double getTotalAmount() {
        return mTotalAmount;
    }

    public double getPrice() {
        return mPrice;
    }

    /** Shown when the alert is on and this price takes the month's total past the threshold. */
    public boolean isDisplayAlert() {
        return isPurchaseAlert() && mTotalAmount + mPrice > getThresholdAmount();
    }
}
