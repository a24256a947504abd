// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the debug switches of a purchase.
package net.talveren.gamelib.payment.internal.shop;

public class PurchaseSettings {

    /** The commit of a paid purchase fails: it is neither credited nor finished. */
    public static boolean sForceFailPurchaseCommit = false;

    /** confirmPurchaseTransaction leaves the unfinished orders unfinished. */
    public static boolean sSkipConsumePurchase = false;

    /** The store's product list comes after the catalogue's order; the stand-in has no store list. */
    public static boolean sPrioritizeGameLibProductList = false;
}
