// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the answer of queryOrder, which asks for caution when the purchase alert applies.
package net.talveren.gamelib.payment.shop;

import net.talveren.gamelib.payment.PaymentListener;

public interface OrderListener extends PaymentListener<Order> {

    void onNeedCautionBeforePurchase(Order order);
}
