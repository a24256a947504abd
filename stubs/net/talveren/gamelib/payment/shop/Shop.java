// Part of the stand-in for the maker's payment library, its server and the store (none is served
// by a registry): the shop, in memory. The catalogue holds only what addProduct put in it. submit
// starts the store's purchase screen for result; the purchase is paid only when that screen
// answers RESULT_OK with the order's purchase id, which nothing here does: a test plays the screen.
package net.talveren.gamelib.payment.shop;

import android.app.Activity;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.talveren.gamelib.payment.Payment;
import net.talveren.gamelib.payment.PaymentError;
import net.talveren.gamelib.payment.PaymentListener;
import net.talveren.gamelib.payment.depositbook.DepositBook;
import net.talveren.gamelib.payment.internal.shop.PurchaseSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all of the server's state in this one object, which getInstance replaces whenever the
 * Payment instance changes, so a new Payment starts with an empty catalogue and history.
 * queryOrder files an order under a fresh random purchase id, and submit must find that id.
 * handleActivityResult then moves the order to the unfinished list and, unless the commit-failure
 * switch is set, records a paid purchase and credits the deposit book. The paid purchases drive
 * the calendar-month total behind the alert and the ticket list, while the unfinished list answers
 * the confirm, restore and unfinished-order queries.
 */
public class Shop {

    public static final int REQUEST_CODE_PURCHASE = 10001;
    public static final String ACTION_PURCHASE = "net.talveren.gamelib.payment.shop.PURCHASE";
    /** The order's JSON, on the purchase screen's intent. */
    public static final String EXTRA_ORDER = "order";
    /** The paid order's purchase id, on the purchase screen's result. */
    public static final String EXTRA_PURCHASE_ID = "purchase_id";

    private static Shop sInstance;

    private final Payment mPayment;
    private final Map<String, Product> mCatalogue = new LinkedHashMap<>();
    private final Map<String, Order> mOrders = new HashMap<>();
    private final List<Purchase> mPaid = new ArrayList<>();
    private final List<Order> mUnfinished = new ArrayList<>();
    private boolean mPurchaseAlert = false;
    private double mThresholdAmount = 0;
    private Order mSubmitted;
    private PaymentListener<Void> mSubmitListener;

    private static class Purchase {
        Product product;
        long time;
    }

    private Shop(Payment payment) {
        mPayment = payment;
    }

    /** The shop of the current Payment instance. */
    public static synchronized Shop getInstance() {
        Payment payment = Payment.getInstance();
        if (sInstance == null || sInstance.mPayment != payment) {
            sInstance = new Shop(payment);
        }
        return sInstance;
    }

    /** Puts a product of the server's catalogue. */
    public void addProduct(Product product) {
        mCatalogue.put(product.getId(), product);
    }

    public void queryProductList(PaymentListener<ProductList> listener) {
        if (!Payment.checkAuthorized(mPayment, listener)) {
            return;
        }
        try {
            JSONArray products = new JSONArray();
            for (Product product : mCatalogue.values()) {
                products.put(product.getJson());
            }
            listener.onSuccess(new ProductList(new JSONObject().put("entry", new JSONObject().put("products", products))));
        } catch (JSONException e) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
        }
    }

    /** The catalogue's product of that id; answers NOT_FOUND when it holds none. */
    private Product find(Product product, PaymentListener<?> listener) {
        Product found = mCatalogue.get(product.getId());
        if (found == null) {
            PaymentError.report(listener, PaymentError.NOT_FOUND);
        }
        return found;
    }

    private double monthTotal() {
        Calendar now = Calendar.getInstance();
        Calendar paid = Calendar.getInstance();
        double total = 0;
        for (Purchase purchase : mPaid) {
            paid.setTimeInMillis(purchase.time);
            if (paid.get(Calendar.YEAR) == now.get(Calendar.YEAR) && paid.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                total += purchase.product.getPrice();
            }
        }
        return total;
    }

    private PurchaseAlert alert(Product product) {
        return new PurchaseAlert(new PurchaseAlertSetting(mPurchaseAlert, mThresholdAmount), monthTotal(), product.getPrice());
    }

    public void queryOrder(Product product, OrderListener listener) {
        if (!Payment.checkAuthorized(mPayment, listener)) {
            return;
        }
        Product found = find(product, listener);
        if (found == null) {
            return;
        }
        try {
            Order order = new Order(new JSONObject().put("purchase_id", UUID.randomUUID().toString())
                    .put("product_id", found.getId()).put("price", found.getPrice()).toString());
            mOrders.put(order.getPurchaseId(), order);
            if (alert(found).isDisplayAlert()) {
                listener.onNeedCautionBeforePurchase(order);
            } else {
                listener.onSuccess(order);
            }
        } catch (JSONException e) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
        }
    }

    public void submit(Activity activity, Order order, PaymentListener<Void> listener) {
        if (order == null) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
            return;
        }
        if (!Payment.checkAuthorized(mPayment, listener)) {
            return;
        }
        mSubmitted = mOrders.get(order.getPurchaseId());
        if (mSubmitted == null) {
            PaymentError.report(listener, PaymentError.NOT_FOUND);
            return;
        }
        mSubmitListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).setPackage(activity.getPackageName())
                .putExtra(EXTRA_ORDER, mSubmitted.toString()), REQUEST_CODE_PURCHASE);
    }

    /** Completes the submitted purchase; false for any other request code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PURCHASE) {
            return false;
        }
        Order order = mSubmitted;
        PaymentListener<Void> listener = mSubmitListener;
        mSubmitted = null;
        mSubmitListener = null;
        if (order == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null
                || !order.getPurchaseId().equals(data.getStringExtra(EXTRA_PURCHASE_ID))) {
            PaymentError.report(listener, PaymentError.PURCHASE_NOT_PAID);
            return true;
        }
        mOrders.remove(order.getPurchaseId());
        mUnfinished.add(order);
        if (PurchaseSettings.sForceFailPurchaseCommit) {
            PaymentError.report(listener, PaymentError.PURCHASE_COMMIT_FAILED);
            return true;
        }
        Purchase purchase = new Purchase();
        purchase.product = mCatalogue.get(order.getProductId());
        purchase.time = System.currentTimeMillis();
        mPaid.add(purchase);
        DepositBook.getInstance().credit(order.getPurchaseId(), order.getProductId(), order.getPrice(), purchase.time);
        listener.onSuccess(null);
        return true;
    }

    public void confirmPurchaseTransaction(PaymentListener<Boolean> listener) {
        if (Payment.checkAuthorized(mPayment, listener)) {
            boolean unfinished = !mUnfinished.isEmpty();
            if (!PurchaseSettings.sSkipConsumePurchase) {
                mUnfinished.clear();
            }
            listener.onSuccess(unfinished);
        }
    }

    public void queryUnfinishedOrder(PaymentListener<Order> listener) {
        if (!Payment.checkAuthorized(mPayment, listener)) {
            return;
        }
        if (mUnfinished.isEmpty()) {
            PaymentError.report(listener, PaymentError.NOT_FOUND);
        } else {
            listener.onSuccess(mUnfinished.get(0));
        }
    }

    public void restorePurchaseTransaction(PaymentListener<Boolean> listener) {
        if (Payment.checkAuthorized(mPayment, listener)) {
            listener.onSuccess(!mUnfinished.isEmpty());
        }
    }

    public void queryCountry(PaymentListener<Country> listener) {
        listener.onSuccess(new Country(Locale.getDefault().getCountry()));
    }

    /** The charset is the request's encoding, which the in-memory server does not need. */
    public void queryPurchaseAlert(Product product, PaymentListener<PurchaseAlert> listener, String charset) {
        if (Payment.checkAuthorized(mPayment, listener)) {
            Product found = find(product, listener);
            if (found != null) {
                listener.onSuccess(alert(found));
            }
        }
    }

    public void getPurchaseAlertSetting(PaymentListener<PurchaseAlertSetting> listener) {
        if (Payment.checkAuthorized(mPayment, listener)) {
            listener.onSuccess(new PurchaseAlertSetting(mPurchaseAlert, mThresholdAmount));
        }
    }

    public void updatePurchaseAlertSetting(boolean purchaseAlert, double thresholdAmount, PaymentListener<Void> listener, String charset) {
        if (Payment.checkAuthorized(mPayment, listener)) {
            mPurchaseAlert = purchaseAlert;
            mThresholdAmount = thresholdAmount;
            listener.onSuccess(null);
        }
    }

    /** The tickets of paid products with valid days; the next may be bought once one has ended. */
    public void queryTicketStatus(PaymentListener<TicketList> listener) {
        if (!Payment.checkAuthorized(mPayment, listener)) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<Ticket> tickets = new ArrayList<>();
        for (Purchase purchase : mPaid) {
            int validDays = purchase.product.getJson().optInt("valid_days", 0);
            if (validDays > 0) {
                long end = purchase.time + TimeUnit.DAYS.toMillis(validDays);
                tickets.add(new Ticket(purchase.product.getJson().optString("amenity_label", purchase.product.getId()),
                        format.format(new Date(purchase.time)), format.format(new Date(end)),
                        System.currentTimeMillis() >= end, validDays));
            }
        }
        listener.onSuccess(new TicketList(tickets));
    }
}
