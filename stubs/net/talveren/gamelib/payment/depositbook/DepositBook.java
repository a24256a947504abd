// Part of the stand-in for the maker's payment library and its server (no registry serves them):
// the deposit book, in memory, filled by the paid purchases that the Shop credits. A credit
// expires EXPIRE_DAYS after its purchase; dates are yyyyMMdd numbers.
package net.talveren.gamelib.payment.depositbook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.talveren.gamelib.payment.Payment;
import net.talveren.gamelib.payment.PaymentError;
import net.talveren.gamelib.payment.PaymentListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositBook {

    public static final int EXPIRE_DAYS = 180;

    private static DepositBook sInstance;

    private final Payment mPayment;
    private final List<Credit> mCredits = new ArrayList<>();

    private static class Credit {
        String purchaseId;
        String productId;
        double amount;
        long time;
        int expireDate;
    }

    private DepositBook(Payment payment) {
        mPayment = payment;
    }

    /** The deposit book of the current Payment instance. */
    public static synchronized DepositBook getInstance() {
        Payment payment = Payment.getInstance();
        if (sInstance == null || sInstance.mPayment != payment) {
            sInstance = new DepositBook(payment);
        }
        return sInstance;
    }

    private static int dateOf(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Credits a paid purchase. */
    public void credit(String purchaseId, String productId, double amount, long time) {
        Credit credit = new Credit();
        credit.purchaseId = purchaseId;
        credit.productId = productId;
        credit.amount = amount;
        credit.time = time;
        Calendar expire = Calendar.getInstance();
        expire.setTimeInMillis(time);
        expire.add(Calendar.DAY_OF_MONTH, EXPIRE_DAYS);
        credit.expireDate = dateOf(expire);
        mCredits.add(credit);
    }

    /** The credits that have not expired today and expire by the given date, oldest first. */
    private List<Credit> credits(int expiredDate) {
        int today = dateOf(Calendar.getInstance());
        List<Credit> credits = new ArrayList<>();
        for (Credit credit : mCredits) {
            if (credit.expireDate >= today && credit.expireDate <= expiredDate) {
                credits.add(credit);
            }
        }
        return credits;
    }

    private double sum(List<Credit> credits) {
        double sum = 0;
        for (Credit credit : credits) {
            sum += credit.amount;
        }
        return sum;
    }

    private static JSONObject entry(String key, Object value) throws JSONException {
        return new JSONObject().put("entry", new JSONObject().put(key, value));
    }

    public void queryBalance(PaymentListener<Balance> listener) {
        queryBalance(Integer.MAX_VALUE, listener);
    }

    public void queryBalance(int expiredDate, PaymentListener<Balance> listener) {
        if (Payment.checkAuthorized(mPayment, listener)) {
            try {
                listener.onSuccess(new Balance(entry("balance", sum(credits(expiredDate)))));
            } catch (JSONException e) {
                PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
            }
        }
    }

    public void queryBalanceList(int start, int count, PaymentListener<BalanceList> listener) {
        queryBalanceList(start, count, Integer.MAX_VALUE, listener);
    }

    public void queryBalanceList(int start, int count, int expiredDate, PaymentListener<BalanceList> listener) {
        if (!Payment.checkAuthorized(mPayment, listener)) {
            return;
        }
        try {
            List<Credit> credits = credits(expiredDate);
            JSONArray balances = new JSONArray();
            for (int i = Math.max(start, 0); i < credits.size() && i < start + count; i++) {
                Credit credit = credits.get(i);
                balances.put(new JSONObject().put("purchase_id", credit.purchaseId)
                        .put("amount", credit.amount).put("expire_date", credit.expireDate));
            }
            JSONObject json = entry("balances", balances);
            json.getJSONObject("entry").put("total_count", credits.size());
            listener.onSuccess(new BalanceList(json));
        } catch (JSONException e) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
        }
    }

    public void queryHistory(int from, int range, PaymentListener<TransactionHistory> listener) {
        if (!Payment.checkAuthorized(mPayment, listener)) {
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            JSONArray history = new JSONArray();
            for (int i = Math.max(from, 0); i < mCredits.size() && i < from + range; i++) {
                Credit credit = mCredits.get(mCredits.size() - 1 - i);
                history.put(new JSONObject().put("purchase_id", credit.purchaseId).put("product_id", credit.productId)
                        .put("amount", credit.amount).put("date", format.format(new Date(credit.time))));
            }
            listener.onSuccess(new TransactionHistory(entry("history", history)));
        } catch (JSONException e) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
        }
    }

    /** Every credit that has not expired is paid back. */
    public void queryRefundBalance(PaymentListener<RefundBalance> listener) {
        if (Payment.checkAuthorized(mPayment, listener)) {
            try {
                listener.onSuccess(new RefundBalance(entry("refund_balance", sum(credits(Integer.MAX_VALUE)))));
            } catch (JSONException e) {
                PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
            }
        }
    }
}
