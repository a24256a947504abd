/*
 * Bridges a Unity game to the payment library. Most public methods forward a call to Payment, Shop
 * or DepositBook, then report the asynchronous outcome through UnityMessageSender under a fixed
 * callback name. The synchronous queries return a plain value instead. Results are turned into
 * org.json objects, usually by reparsing the result's toString() and sometimes keeping only its
 * "entry" object, and a conversion failure becomes a failure message with code 0. One shared
 * instance holds the Payment set up by initializePayment and the Activity used for purchases, so
 * initializePayment must run before the Payment-backed methods, which otherwise only log an error
 * and return a default.
 */
package net.talveren.gamelib.ggllibraryunity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

import net.talveren.gamelib.core.DeviceVerifyResult;
import net.talveren.gamelib.core.migration.ThirdPartyAccountList;
import net.talveren.gamelib.payment.AgeVerification;
import net.talveren.gamelib.payment.Payment;
import net.talveren.gamelib.payment.PaymentError;
import net.talveren.gamelib.payment.PaymentListener;
import net.talveren.gamelib.payment.Xuid;
import net.talveren.gamelib.payment.depositbook.Balance;
import net.talveren.gamelib.payment.depositbook.BalanceList;
import net.talveren.gamelib.payment.depositbook.DepositBook;
import net.talveren.gamelib.payment.depositbook.RefundBalance;
import net.talveren.gamelib.payment.depositbook.TransactionHistory;
import net.talveren.gamelib.payment.internal.shop.PurchaseSettings;
import net.talveren.gamelib.payment.migration.MigrationCodeVerifyResult;
import net.talveren.gamelib.payment.migration.MigrationVerifyResult;
import net.talveren.gamelib.payment.shop.Country;
import net.talveren.gamelib.payment.shop.Order;
import net.talveren.gamelib.payment.shop.OrderListener;
import net.talveren.gamelib.payment.shop.Product;
import net.talveren.gamelib.payment.shop.ProductList;
import net.talveren.gamelib.payment.shop.PurchaseAlert;
import net.talveren.gamelib.payment.shop.PurchaseAlertSetting;
import net.talveren.gamelib.payment.shop.Shop;
import net.talveren.gamelib.payment.shop.Ticket;
import net.talveren.gamelib.payment.shop.TicketList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback names often differ from the Java method names, for example "queryForOrder", "purchase"
 * or "restoreOrder". The Unity side must listen for the string passed to UnityMessageSender, not
 * for the name of the method it called.
 */
public class UnityPluginPayment {

    /**
     * Log tag for the "Payment is null" errors written when a method runs before
     * initializePayment.
     */
    private static final String TAG = "UnityPluginPayment";
    private static final boolean LOG_ENABLE = false;

    /**
     * Created lazily by instance() and never reset by this class, so every caller shares the same
     * Payment and Activity references.
     */
    private static UnityPluginPayment sUnityPluginPayment = null;
    /**
     * Set only by the first initializePayment call and never cleared here. The Payment-backed
     * methods treat null as not yet initialized: they log, then return null, false or nothing.
     */
    private Payment mPayment = null;
    /**
     * Activity from the most recent initializePayment call, handed to Shop.submit to start a
     * purchase. It stays null until initializePayment has run.
     */
    private Activity mActivity = null;

    /**
     * Singleton
     */
    public static UnityPluginPayment instance() {
        // The first call creates the instance and every later call returns that same object.
        if (sUnityPluginPayment == null) {
            sUnityPluginPayment = new UnityPluginPayment();
        }
        return sUnityPluginPayment;
    }

    /**
     * Stores the activity on every call but initializes Payment only while mPayment is null. A
     * second call with a different appId, appSecret or params therefore keeps the first Payment
     * and only replaces the Activity that submit uses.
     */
    public void initializePayment(final Activity activity, String appId, String appSecret,
            Map<String, String> params) {
        mActivity = activity;

        if (mPayment == null) {
            // Order matters: the instance is read only after initialize has been given the
            // activity, credentials and params.
            Payment.initialize(activity, appId, appSecret, params);
            mPayment = Payment.getInstance();
        }
    }

    /**
     * Passes the callback string straight to Payment.authorize. The outcome is reported under
     * "payment_initialized", not "authorize", and success carries no data.
     */
    public void authorize(final String callback) {
        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            mPayment.authorize(callback, new PaymentListener<Void>() {

                @Override
                public void onError(int errorCode, String message) {
                    // Failures keep Payment's own error code and message. Only the JSON conversion
                    // failures in this class use code 0.
                    UnityMessageSender.sendFailureMessage("payment_initialized", errorCode, message);
                }

                @Override
                public void onSuccess(Void result) {
                    UnityMessageSender.sendSuccessMessage("payment_initialized", null);
                }
            });
        }
    }

    /**
     * Both ids reach Payment unchanged. Success is reported under "registerXUserID" with no data.
     */
    public void registerXuid(final String xUserId, final String xAppId) {
        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            mPayment.registerXuid(xUserId, xAppId, new PaymentListener<Void>() {

                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("registerXUserID", errorCode, message);
                }

                @Override
                public void onSuccess(Void result) {
                    UnityMessageSender.sendSuccessMessage("registerXUserID", null);
                }
            });
        }
    }

    /**
     * The minor flag and birthday string are forwarded as given, with no format check in this
     * method. Success carries no data.
     */
    public void registerAge(boolean isMinor, String birthday) {
        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            mPayment.registerAge(isMinor, birthday, new PaymentListener<Void>() {

                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("registerAge", errorCode, message);
                }

                @Override
                public void onSuccess(Void result) {
                    UnityMessageSender.sendSuccessMessage("registerAge", null);
                }

            });
        }
    }

    /**
     * Success sends only the "entry" part of the verification result, not the whole object.
     */
    public void verifyAge() {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            mPayment.verifyAge(new PaymentListener<AgeVerification>()
            {
                @Override
                public void onError(int errorCode, String message)
                {
                    UnityMessageSender.sendFailureMessage("verifyAge", errorCode, message);
                }

                @Override
                public void onSuccess(AgeVerification response)
                {
                    JSONObject jsonData;
                    try {
                        // Reparses the result's string form and keeps its "entry" object. If the
                        // text is not JSON or has no "entry" object, getJSONObject throws and a
                        // failure with code 0 and "illegal response." is sent instead.
                        jsonData = new JSONObject(response.toString()).getJSONObject("entry");
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("verifyAge", 0, "illegal response.");
                        return;
                    }
                    UnityMessageSender.sendSuccessMessage("verifyAge", jsonData);
                }

            });
        }
    }


    /**
     * Synchronous: returns Payment's uuid, or null with a logged error before initialization.
     */
    public String getUuid() {

        String uuid = null;
        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");

        } else {
            uuid = mPayment.getUuid();
        }

        return uuid;
    }

    /**
     * Reports under "queryXUserId", the same name the queryXuid(int) overload uses, so Unity
     * receives both variants' answers on one callback.
     */
    public void queryXuid() {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            mPayment.queryXuid(new PaymentListener<Xuid>() {

                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("queryXUserId", errorCode, message);
                }

                @Override
                public void onSuccess(Xuid result) {

                    JSONObject data;
                    try {
                        // The whole Xuid string form is sent, without the "entry" unwrapping that
                        // verifyAge and the DepositBook queries use.
                        data = new JSONObject(result.toString());
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("queryXUserId", 0, "Illegal data.");
                        return;
                    }

                    UnityMessageSender.sendSuccessMessage("queryXUserId", data);
                }
            });
        }
    }


    /**
     * Returns false both when Payment reports no authorization and when initializePayment has not
     * run; only the log separates the two cases.
     */
    public boolean isAuthorized(){

        boolean result = false;
        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            result = mPayment.isAuthorized();
        }

        return result;
    }

    /**
     * Before initialization this only logs. In neither case is a message sent to Unity.
     */
    public void resetAuthorization(){

        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            mPayment.resetAuthorization();
        }
    }

    /**
     * Synchronous: returns Payment's signature for the message, or null before initialization.
     */
    public String sign(String message) {

        String signature = null;
        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");

        } else {
            signature = mPayment.sign(message);
        }

        return signature;
    }

    /**
     * Same flow and callback name as queryXuid(), except that retry is passed through to Payment.
     */
    public void queryXuid(int retry) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            mPayment.queryXuid(retry, new PaymentListener<Xuid>()
            {
                @Override
                public void onError(int errorCode, String message)
                {
                    UnityMessageSender.sendFailureMessage("queryXUserId", errorCode, message);
                }

                @Override
                public void onSuccess(Xuid response)
                {
                    JSONObject data;
                    try {
                        data = new JSONObject(response.toString());
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("queryXUserId", 0, "Illegal data.");
                        return;
                    }
                    UnityMessageSender.sendSuccessMessage("queryXUserId", data);
                }

            });
        }
    }


    /**
     * renew passes through unchanged. The code string Payment returns is wrapped as
     * {"migration_code": code} before being sent.
     */
    public void requestMigrationCode(int renew) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");

        } else {
            mPayment.requestMigrationCode(renew, new PaymentListener<String>()
            {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("requestMigrationCode", errorCode, message);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        // MigrationCode json create
                        JSONObject data = new JSONObject();
                        // org.json's put removes the key when the value is null, so a null code
                        // produces an empty object rather than a null field.
                        data.put("migration_code", result);
                        // send result callback
                        UnityMessageSender.sendSuccessMessage("requestMigrationCode", data);
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("requestMigrationCode", 0, "Illegal data.");
                    }
                }

            });
        }
    }


    /**
     * The password goes to Payment as given. Success carries no data.
     */
    public void registerMigrationPassword(String password) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");

        } else {
            mPayment.registerMigrationPassword(password, new PaymentListener<Void>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("registerMigrationPassword", errorCode, message);
                }

                @Override
                public void onSuccess(Void result) {
                    UnityMessageSender.sendSuccessMessage("registerMigrationPassword", null);
                }

            });
        }
    }


    /**
     * Success sends the MigrationCodeVerifyResult string form reparsed as JSON. requestMigration
     * later builds the same type back from a JSON string.
     */
    public void verifyMigrationCode(String code, String password) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.verifyMigrationCode(code, password, new PaymentListener<MigrationCodeVerifyResult>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("verifyMigrationCode", errorCode, message);
                }

                @Override
                public void onSuccess(MigrationCodeVerifyResult result) {

                    JSONObject data;
                    try {
                        // A string form that is not valid JSON ends as a failure with code 0
                        // instead of a success.
                        data = new JSONObject(result.toString());
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("verifyMigrationCode", 0, "Illegal data.");
                        return;
                    }

                    UnityMessageSender.sendSuccessMessage("verifyMigrationCode", data);
                }
            });
        }
    }


    /**
     * Synchronous: returns Payment's array as it comes, or null before initialization.
     */
    public String[] getGoogleAccountNames(){

        String[] accountNames = null;
        if (mPayment == null) {
            Log.e(TAG, "Payment is null");

        } else {
            accountNames = mPayment.getGoogleAccountNames();
        }

        return accountNames;
    }


    /**
     * Account and password go to Payment unchanged. Success carries no data.
     */
    public void registerMigrationUserAccount(String account, String password) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.registerMigrationUserAccount(account, password, new PaymentListener<Void>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("registerMigrationUserAccount", errorCode, message);
                }

                @Override
                public void onSuccess(Void result) {
                    UnityMessageSender.sendSuccessMessage("registerMigrationUserAccount", null);
                }
            });
        }
    }


    /**
     * Success sends the MigrationVerifyResult string form reparsed as JSON, under
     * "verifyMigrationUserAccount".
     */
    public void verifyMigrationUserAccount(String account, String password) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.verifyMigrationUserAccount(account, password, new PaymentListener<MigrationVerifyResult>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("verifyMigrationUserAccount", errorCode, message);
                }

                @Override
                public void onSuccess(MigrationVerifyResult result) {

                    JSONObject data;
                    try {
                        data = new JSONObject(result.toString());
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("verifyMigrationUserAccount", 0, "Illegal data.");
                        return;
                    }

                    UnityMessageSender.sendSuccessMessage("verifyMigrationUserAccount", data);
                }
            });
        }
    }


    /**
     * Calls Payment.request3rdPartyUserAccount, but reports under this method's own name,
     * "requestMigration3rdPartyUserAccount".
     */
    public void requestMigration3rdPartyUserAccount() {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.request3rdPartyUserAccount(new PaymentListener<ThirdPartyAccountList>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("requestMigration3rdPartyUserAccount", errorCode, message);
                }

                @Override
                public void onSuccess(ThirdPartyAccountList result) {

                    JSONObject data;
                    try {
                        data = new JSONObject(result.toString());
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("requestMigration3rdPartyUserAccount", 0, "Illegal data.");
                        return;
                    }

                    UnityMessageSender.sendSuccessMessage("requestMigration3rdPartyUserAccount", data);
                }
            });
        }
    }


    /**
     * platform_type, accountId and accessToken pass through untouched. Success carries no data.
     */
    public void registerMigration3rdPartyUserAccount(final int platform_type, final String accountId, final String accessToken) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.register3rdPartyUserAccount(platform_type, accountId, accessToken, new PaymentListener<Void>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("registerMigration3rdPartyUserAccount", errorCode, message);
                }

                @Override
                public void onSuccess(Void result) {
                    UnityMessageSender.sendSuccessMessage("registerMigration3rdPartyUserAccount", null);
                }
            });
        }
    }


    /**
     * Only the platform type is sent to identify what to unregister. No account id or token goes
     * with it.
     */
    public void unregisterMigration3rdPartyUserAccount(int platform_type) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.unregister3rdPartyUserAccount(platform_type, new PaymentListener<Void>() {
                @Override
                public void onError(final int errorCode, final String message) {
                    UnityMessageSender.sendFailureMessage("unregisterMigration3rdPartyUserAccount", errorCode, message);
                }

                @Override
                public void onSuccess(Void response) {
                    UnityMessageSender.sendSuccessMessage("unregisterMigration3rdPartyUserAccount", null);
                }
            });
        }
    }


    /**
     * Payment answers with a string, wrapped as {"cleared_uuid": value}. As with migration_code, a
     * null value leaves the key out.
     */
    public void clearMigration3rdPartyUserAccount(final int platform_type, final String accountId, final String accessToken) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.clear3rdPartyUserAccount(platform_type, accountId, accessToken, new PaymentListener<String>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("clearMigration3rdPartyUserAccount", errorCode, message);
                }

                @Override
                public void onSuccess(String result) {

                    try {
                        // json create
                        JSONObject data = new JSONObject();
                        data.put("cleared_uuid", result);
                        // send result callback
                        UnityMessageSender.sendSuccessMessage("clearMigration3rdPartyUserAccount", data);
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("clearMigration3rdPartyUserAccount", 0, "Illegal data.");
                    }
                }
            });
        }
    }


    /**
     * Uses the same result type and the same toString reparse as verifyMigrationUserAccount, but
     * sends under its own callback name.
     */
    public void verifyMigration3rdPartyUserAccount(final int platform_type, final String accountId, final String accessToken) {

        if (mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.verify3rdPartyUserAccount(platform_type, accountId, accessToken,
                    new PaymentListener<MigrationVerifyResult>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            UnityMessageSender.sendFailureMessage("verifyMigration3rdPartyUserAccount", errorCode, message);
                        }

                        @Override
                        public void onSuccess(MigrationVerifyResult result) {

                            JSONObject data;
                            try {
                                data = new JSONObject(result.toString());
                            } catch (JSONException e) {
                                UnityMessageSender.sendFailureMessage("verifyMigration3rdPartyUserAccount", 0, "Illegal data.");
                                return;
                            }

                            UnityMessageSender.sendSuccessMessage("verifyMigration3rdPartyUserAccount", data);
                        }
                    });
        }
    }

    /**
     * Parses jsonString into a MigrationCodeVerifyResult first. If that constructor throws
     * JSONException, a failure with code 0 is sent and Payment is never called.
     */
    public void requestMigration(String jsonString)
    {
        if(mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            MigrationCodeVerifyResult verifyResult = null;
            try {
                verifyResult = new MigrationCodeVerifyResult(jsonString);
            } catch (JSONException e) {
                UnityMessageSender.sendFailureMessage("requestMigration", 0, "Illegal data.");
                return;
            }
            // Reached only with a parsed result, because the catch above returns early.
            mPayment.requestMigration(verifyResult, new PaymentListener<Void>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("requestMigration", errorCode, message);
                }

                @Override
                public void onSuccess(Void result) {
                    UnityMessageSender.sendSuccessMessage("requestMigration", null);
                }
            });
        }
    }


    /**
     * Synchronous: returns false when uninitialized, the same value as for an unchanged device.
     */
    public boolean isDeviceChanged()
    {
        boolean isDeviceChanged = false;
        if(mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            isDeviceChanged = mPayment.isDeviceChanged();
        }

        return isDeviceChanged;
    }


    /**
     * Payment needs only the listener here. Success carries no data.
     */
    public void updateUserToken()
    {
        if(mPayment == null) {
            Log.e(TAG, "Payment is null");
        } else {
            mPayment.updateUserToken(new PaymentListener<Void>() {
                @Override
                public void onError(int errorCode, String message) {
                    UnityMessageSender.sendFailureMessage("updateUserToken", errorCode, message);
                }

                @Override
                public void onSuccess(Void response) {
                    UnityMessageSender.sendSuccessMessage("updateUserToken", null);
                }
            });
        }
    }


    /**
     * Synchronous: returns false when uninitialized, so only the log separates that from a device
     * that is not compromised.
     */
    public boolean isDeviceCompromised()
    {
        boolean isDeviceCompromised = false;
        if(mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            isDeviceCompromised = mPayment.isDeviceCompromised();
        }

        return isDeviceCompromised;
    }


    /**
     * Calls Shop's shared instance instead of mPayment, so no initialization check happens in this
     * method. Success sends the list's "entry" object under "queryForProductList".
     */
    public void queryProductList()
    {
        Shop.getInstance().queryProductList(new PaymentListener<ProductList>()
        {
            @Override
            public void onError(int errorCode, String message) {
                UnityMessageSender.sendFailureMessage("queryForProductList", errorCode, message);
            }

            @Override
            public void onSuccess(ProductList result) {

                JSONObject data;
                try {
                    // GetProductList json create
                    data = new JSONObject(result.toString()).getJSONObject("entry");
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("queryForProductList", 0, "Illegal data.");
                    return;
                }

                UnityMessageSender.sendSuccessMessage("queryForProductList", data);
            }
        });
    }


    /**
     * Expects the JSON of one product. Any exception from parsing or from the Product constructor,
     * not only JSONException, sends a code 0 failure before Shop is contacted.
     */
    public void queryOrder(String jsonString)
    {
        Product product = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            product = new Product(jsonObject);
        } catch (Exception e) {
            UnityMessageSender.sendFailureMessage("queryForOrder", 0, "Illegal data.");
            return;
        }

        // A final copy is needed because product is reassigned above, and an anonymous listener
        // can only capture an effectively final local. Both success paths read product_id from it.
        final Product finalProduct = product;

        // Both the normal outcome and the caution outcome report success under "queryForOrder".
        // Only the need_caution field tells Unity which one happened.
        Shop.getInstance().queryOrder(finalProduct, new OrderListener()
        {

            @Override
            public void onError(int errorCode, String message) {
                UnityMessageSender.sendFailureMessage("queryForOrder", errorCode, message);
            }

            @Override
            public void onSuccess(Order result) {

                JSONObject data;
                try {
                    // GetOrder json create
                    data = new JSONObject(result.toString());
                    // Example: an order for a product whose id is "p1" arrives as the order's JSON
                    // plus "need_caution": false and "product_id": "p1".
                    data.put("need_caution", false);
                    data.put("product_id", finalProduct.getId());
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("queryForOrder", 0, "Illegal data.");
                    return;
                }

               UnityMessageSender.sendSuccessMessage("queryForOrder", data);
            }

            @Override
            public void onNeedCautionBeforePurchase(Order result) {

                JSONObject data;
                try {
                    // GetOrder json create
                    data = new JSONObject(result.toString());
                    // Same shape as onSuccess, but need_caution is true.
                    data.put("need_caution", true);
                    data.put("product_id", finalProduct.getId());
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("queryForOrder", 0, "Illegal data.");
                    return;
                }

                UnityMessageSender.sendSuccessMessage("queryForOrder", data);
            }
        });
    }

    /**
     * The payload is the order's JSON plus purchase_id from the order itself. need_caution is
     * always false because this is a plain PaymentListener with no caution callback.
     */
    public void queryUnfinishedOrder()
    {
        Shop.getInstance().queryUnfinishedOrder(new PaymentListener<Order>()
        {
            @Override
            public void onError(int errorCode, String message) {
                UnityMessageSender.sendFailureMessage("queryUnfinishedOrder", errorCode, message);
            }

            @Override
            public void onSuccess(Order result) {

                JSONObject data;
                try {
                    // GetOrder json create
                    data = new JSONObject(result.toString());
                    data.put("need_caution", false);
                    data.put("purchase_id", result.getPurchaseId());
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("queryUnfinishedOrder", 0, "Illegal data.");
                    return;
                }

                UnityMessageSender.sendSuccessMessage("queryUnfinishedOrder", data);
            }
        });
    }


    /**
     * Parses the order from jsonString and starts the purchase with the Activity stored by
     * initializePayment. The outcome is reported under "purchase", and success carries no data.
     */
    public void submit(String jsonString)
    {
        Order order = null;

        try {
            order = new Order(jsonString);
        } catch (JSONException e) { }

        Shop.getInstance().submit(mActivity, order, new PaymentListener<Void>()
        {
            @Override
            public void onError(int errorCode, String message) {
                UnityMessageSender.sendFailureMessage("purchase", errorCode, message);
            }

            @Override
            public void onSuccess(Void result) {
                UnityMessageSender.sendSuccessMessage("purchase", null);
            }
        });
    }


    /**
     * Synchronous pass-through of the activity result to Shop, returning Shop's answer unchanged.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return Shop.getInstance().handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Turns Shop's Boolean into a string field: true gives {"status": "true"} and false gives
     * {"status": "false"}. Unity therefore compares strings, not booleans.
     */
    public void confirmPurchaseTransaction()
    {
        Shop.getInstance().confirmPurchaseTransaction(new PaymentListener<Boolean>()
        {
            @Override
            public void onError(int errorCode, String message) {
                UnityMessageSender.sendFailureMessage("confirmPurchaseTransaction", errorCode, message);
            }

            @Override
            public void onSuccess(Boolean result) {
                JSONObject data;
                try {
                    data = new JSONObject();
                    if (result) {
                        data.put("status", "true");
                    } else {
                        data.put("status", "false");
                    }
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("confirmPurchaseTransaction", 0, "Illegal data.");
                    return;
                }

                UnityMessageSender.sendSuccessMessage("confirmPurchaseTransaction", data);
            }
        });
    }

    /**
     * Reports under "restoreOrder" and drops the Boolean, so success carries no data whatever Shop
     * returns.
     */
    public void restorePurchaseTransaction() {
        Shop.getInstance().restorePurchaseTransaction(new PaymentListener<Boolean>()
        {
            @Override
            public void onError(int errorCode, String message) {
                UnityMessageSender.sendFailureMessage("restoreOrder", errorCode, message);
            }

            @Override
            public void onSuccess(Boolean result) {
                UnityMessageSender.sendSuccessMessage("restoreOrder", null);
            }
        });
    }

    /**
     * Sends only the country code, as {"country_code": code}. A null code leaves the object empty.
     */
    public void queryCountry() {

        Shop.getInstance().queryCountry(new PaymentListener<Country>()
        {
            @Override
            public void onError(int errorCode, String message)
            {
                UnityMessageSender.sendFailureMessage("queryCountry", errorCode, message);
            }

            @Override
            public void onSuccess(Country result)
            {
                JSONObject data;
                try {
                    data = new JSONObject();
                    data.put("country_code", result.getCountryCode());
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("queryCountry", 0, "Illegal data.");
                    return;
                }
                UnityMessageSender.sendSuccessMessage("queryCountry", data);
            }
        });
    }

    /**
     * Builds the listener before parsing the product. If the product JSON is bad, the listener is
     * never used and the failure is sent directly. The "UTF-8" string is passed to Shop alongside
     * the product.
     */
    public void queryPurchaseAlert(String jsonString)
    {
        final PaymentListener<PurchaseAlert> alertListener = new PaymentListener<PurchaseAlert>()
        {
            // Holds the callback name once so both outcomes of this listener report under the same
            // string.
            private String mCallbackName = "queryPurchaseAlert";

            @Override
            public void onSuccess(PurchaseAlert alert) {

                JSONObject json = new JSONObject();

                try {
                    // Keys here are camelCase, unlike the snake_case keys used elsewhere in this
                    // class. put throws JSONException for a NaN or infinite double, and the catch
                    // turns that into a code 0 failure.
                    json.put("totalAmount", alert.getTotalAmount());
                    json.put("thresholdAmount", alert.getThresholdAmount());
                    json.put("price", alert.getPrice());
                    json.put("purchaseAlert", alert.isPurchaseAlert());
                    json.put("displayAlert", alert.isDisplayAlert());
                    UnityMessageSender.sendSuccessMessage(mCallbackName, json);
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage(mCallbackName, 0, "Illegal data.");
                }
            }

            @Override
            public void onError(int code, String message) {
                UnityMessageSender.sendFailureMessage(mCallbackName, code, message);
            }
        };

        Product product = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            product = new Product(jsonObject);
        } catch (Exception e) {
            UnityMessageSender.sendFailureMessage("queryPurchaseAlert", 0, "Illegal data.");
            return;
        }

        Shop.getInstance().queryPurchaseAlert(
                product,
                alertListener,
                "UTF-8"
        );
    }

    /**
     * Sends the current alert flag and threshold as {"purchaseAlert": flag, "thresholdAmount":
     * amount}.
     */
    public void queryPurchaseAlertSetting()
    {
        PaymentListener<PurchaseAlertSetting> alertSettingListener = new PaymentListener<PurchaseAlertSetting>()
        {
            // Same single callback name for success and failure as in queryPurchaseAlert.
            private String mCallbackName = "queryPurchaseAlertSetting";

            @Override
            public void onSuccess(PurchaseAlertSetting setting)
            {
                JSONObject json = new JSONObject();

                try {
                    json.put("purchaseAlert", setting.isPurchaseAlert());
                    json.put("thresholdAmount", setting.getThresholdAmount());
                    UnityMessageSender.sendSuccessMessage(mCallbackName, json);
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage(mCallbackName, 0, "Illegal data.");
                }
            }

            @Override
            public void onError(int code, String message)
            {
                UnityMessageSender.sendFailureMessage(mCallbackName, code, message);
            }
        };

        Shop.getInstance().getPurchaseAlertSetting(alertSettingListener);
    }

    /**
     * Sends the new flag and threshold to Shop together with the "UTF-8" string, with no range
     * check here. Success carries no data.
     */
    public void updatePurchaseAlertSetting(boolean purchaseAlert, double thresholdAmount) {
        PaymentListener<Void> listener = new PaymentListener<Void>()
        {
            private String mCallbackName = "updatePurchaseAlertSetting";

            @Override
            public void onSuccess(Void response)
            {
                UnityMessageSender.sendSuccessMessage(mCallbackName, null);
            }

            @Override
            public void onError(int code, String message)
            {
                UnityMessageSender.sendFailureMessage(mCallbackName, code, message);
            }
        };


        Shop.getInstance().updatePurchaseAlertSetting(purchaseAlert,
                                                      thresholdAmount,
                                                      listener,
                                                      "UTF-8"
        );
    }

    /**
     * Flattens each ticket into a JSON object and sends {"tickets": [...]}. An empty ticket list
     * gives {"tickets": []}.
     */
    public void queryTicketStatus() {

        PaymentListener<TicketList> listener = new PaymentListener<TicketList>()
        {
            private String mCallbackName = "queryTicketStatus";

            @Override
            public void onSuccess(TicketList ticketList)
            {
                try {
                    JSONArray jsonArray = new JSONArray();
                    // Tickets appear in the array in the order getTickets() yields them. Any put
                    // failure aborts the whole message with a code 0 failure rather than skipping
                    // one ticket.
                    for(Ticket ticket: ticketList.getTickets())
                    {
                        JSONObject json = new JSONObject();
                        json.put("amenityLabel", ticket.getAmenityLabel());
                        json.put("ticketStartDatetime", ticket.getTicketStartDatetime());
                        json.put("ticketEndDatetime", ticket.getTicketEndDatetime());
                        json.put("allowNextPurchase", ticket.getAllowNextPurchase());
                        json.put("validDays", ticket.getValidDays());
                        jsonArray.put(json);
                    }
                    JSONObject json = new JSONObject();
                    json.put("tickets", jsonArray);
                    UnityMessageSender.sendSuccessMessage(mCallbackName, json);
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage(mCallbackName, 0, "Illegal data.");
                }
            }

            @Override
            public void onError(int code, String message)
            {
                UnityMessageSender.sendFailureMessage(mCallbackName, code, message);
            }
        };
        Shop.getInstance().queryTicketStatus(listener);

    }


    /**
     * -1 is the sentinel for no expiry date and selects the queryBalance overload without a date.
     * Any other value, including 0, is passed to DepositBook as the date.
     */
    public void queryBalance(final int expiredDate)
    {

        if (expiredDate == -1) {
            DepositBook.getInstance().queryBalance(new PaymentListener<Balance>()
            {
                @Override
                public void onError(int errorCode, String message)
                {
                    UnityMessageSender.sendFailureMessage("queryBalance", errorCode, message);
                }

                @Override
                public void onSuccess(Balance result)
                {
                    JSONObject data;
                    try {
                        // Both branches send only the balance's "entry" object under
                        // "queryBalance", so Unity sees the same shape whichever overload ran.
                        data = new JSONObject(result.toString()).getJSONObject("entry");
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("queryBalance", 0, "Illegal data.");
                        return;
                    }

                    UnityMessageSender.sendSuccessMessage("queryBalance", data);
                }

            });
        } else {

            DepositBook.getInstance().queryBalance(expiredDate, new PaymentListener<Balance>()
            {
                @Override
                public void onError(int errorCode, String message)
                {
                    UnityMessageSender.sendFailureMessage("queryBalance", errorCode, message);
                }

                @Override
                public void onSuccess(Balance result)
                {
                    JSONObject data;
                    try {
                        data = new JSONObject(result.toString()).getJSONObject("entry");
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("queryBalance", 0, "Illegal data.");
                        return;
                    }

                    UnityMessageSender.sendSuccessMessage("queryBalance", data);
                }

            });
        }

    }


    /**
     * Uses the same -1 sentinel as queryBalance. start and count pass through in both branches,
     * and both report under "queryBalanceUntilExpireDate" even when no date is given.
     */
    public void queryBalanceList(final int start, final int count, final int expiredDate) {

        if (expiredDate == -1) {
            DepositBook.getInstance().queryBalanceList(start, count, new PaymentListener<BalanceList>()
            {
                @Override
                public void onError(int errorCode, String message)
                {
                    UnityMessageSender.sendFailureMessage("queryBalanceUntilExpireDate", errorCode, message);
                }

                @Override
                public void onSuccess(BalanceList result)
                {
                    JSONObject data;
                    try {
                        data = new JSONObject(result.toString()).getJSONObject("entry");
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("queryBalanceUntilExpireDate", 0, "Illegal data.");
                        return;
                    }

                    UnityMessageSender.sendSuccessMessage("queryBalanceUntilExpireDate", data);
                }
            });

        } else {
            DepositBook.getInstance().queryBalanceList(start, count, expiredDate, new PaymentListener<BalanceList>()
            {
                @Override
                public void onError(int errorCode, String message)
                {
                    UnityMessageSender.sendFailureMessage("queryBalanceUntilExpireDate", errorCode, message);
                }

                @Override
                public void onSuccess(BalanceList result)
                {
                    JSONObject data;
                    try {
                        data = new JSONObject(result.toString()).getJSONObject("entry");
                    } catch (JSONException e) {
                        UnityMessageSender.sendFailureMessage("queryBalanceUntilExpireDate", 0, "Illegal data.");
                        return;
                    }

                    UnityMessageSender.sendSuccessMessage("queryBalanceUntilExpireDate", data);
                }
            });
        }
    }


    /**
     * from and range go to DepositBook unchanged. Success sends the history's "entry" object under
     * "queryTransactionHistory".
     */
    public void queryHistory(int from, int range) {

        DepositBook.getInstance().queryHistory(from, range, new PaymentListener<TransactionHistory>() {
            @Override
            public void onError(int errorCode, String message)
            {
                UnityMessageSender.sendFailureMessage("queryTransactionHistory", errorCode, message);
            }

            @Override
            public void onSuccess(TransactionHistory result)
            {
                JSONObject data;
                try {
                    data = new JSONObject(result.toString()).getJSONObject("entry");
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("queryTransactionHistory", 0, "Illegal data.");
                    return;
                }

                UnityMessageSender.sendSuccessMessage("queryTransactionHistory", data);
            }
        });
    }


    /**
     * Success sends the refund balance's "entry" object under "queryRefundBalance". A missing
     * "entry" gives a code 0 failure.
     */
    public void queryRefundBalance() {

        DepositBook.getInstance().queryRefundBalance(new PaymentListener<RefundBalance>()
        {
            @Override
            public void onError(int errorCode, String message)
            {
                UnityMessageSender.sendFailureMessage("queryRefundBalance", errorCode, message);
            }

            @Override
            public void onSuccess(RefundBalance result)
            {
                JSONObject data;
                try {
                    data = new JSONObject(result.toString()).getJSONObject("entry");
                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("queryRefundBalance", 0, "Illegal data.");
                    return;
                }

                UnityMessageSender.sendSuccessMessage("queryRefundBalance", data);
            }
        });
    }


    /**
     * Synchronous: returns the appId Payment reports, or null before initialization.
     */
    public String getAppId()
    {

        String appId = null;
        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");
        } else {
            appId = mPayment.getAppId();
        }

        return appId;
    }


    /**
     * Synchronous: looks up the code in Payment and returns a JSON string with error_code,
     * error_message, error_level and error_location. It returns null before initialization or when
     * the JSON cannot be built.
     */
    public String getError(int errorCode)
    {

        String errorJsonStr = null;
        if (mPayment == null) {
            Log.e(TAG, "Payment is null.");

        } else {

            PaymentError error = mPayment.getError(errorCode);

            JSONObject data = new JSONObject();
            try {
                // put returns the same JSONObject, which is what lets the four fields be chained.
                // A null message, level or location leaves that key out.
                data.put("error_code", error.getErrorCode())
                        .put("error_message", error.getErrorMessage())
                        .put("error_level", error.getErrorLevel())
                        .put("error_location", error.getErrorLocation());
            } catch (JSONException e) {
                // Returns the still-null errorJsonStr, so a build failure looks the same to the
                // caller as the uninitialized case.
                return errorJsonStr;
            }

            // Serialized to text because this method returns its answer directly instead of
            // sending a message.
            errorJsonStr = data.toString();
        }

        return errorJsonStr;
    }


    public void verifyDevice(String apiKey) {

        // Reads Payment's shared instance directly instead of mPayment, so this path writes no
        // "Payment is null" log.
        Payment.getInstance().verifyDevice(apiKey, new PaymentListener<DeviceVerifyResult>() {

            @Override
            public void onError(int errorCode, String message)
            {
                UnityMessageSender.sendFailureMessage("verifyDevice", errorCode, message);
            }

            @Override
            public void onSuccess(DeviceVerifyResult response)
            {
                JSONObject data;
                try {
                    data = new JSONObject();
                    // bundle_id carries the package name. Each getter that returns null drops its
                    // key, because org.json's put removes the mapping for a null value.
                    data.put("verify_result_code", response.getVerifyResultCode())
                            .put("compromised", response.isCompromised())
                            .put("emulator", response.isEmulator())
                            .put("debug", response.isDebug())
                            .put("installer", response.getInstaller())
                            .put("bundle_id", response.getPackageName())
                            .put("app_version", response.getAppVersion())
                            .put("os_version", response.getOsVersion());
                    DeviceVerifyResult.SafetyNetResult sfResult = response.getSafetyNetResult();
                    // sf_entry is optional and appears only when the result has a SafetyNet part,
                    // so Unity must treat a missing key as no SafetyNet data.
                    if(sfResult != null) {
                        JSONObject sfData = new JSONObject();
                        sfData.put("verify_result_code", sfResult.getVerifyResultCode())
                                .put("apk_package_name", sfResult.getApkPackageName())
                                .put("apk_certificate_digest", sfResult.getApkCertificateDigest())
                                .put("apk_digest", sfResult.getApkDigest())
                                .put("cts_profile_match", sfResult.isCtsProfileMatch())
                                .put("basic_integrity", sfResult.isBasicIntegrity());
                        data.put("sf_entry", sfData);
                    }

                } catch (JSONException e) {
                    UnityMessageSender.sendFailureMessage("verifyDevice", 0, "Illegal data.");
                    return;
                }
                UnityMessageSender.sendSuccessMessage("verifyDevice", data);
            }

        });
    }

    /**
     * Writes a static field on PurchaseSettings, so the change reaches everything that reads that
     * field, not only this instance.
     */
    public void debugSetForceFailPurchaseCommit(boolean flg) {
        PurchaseSettings.sForceFailPurchaseCommit = flg;
    }

    /**
     * Same static-field pattern as debugSetForceFailPurchaseCommit, here for sSkipConsumePurchase.
     */
    public void debugSetSkipConsumePurchase(boolean flg) {
        PurchaseSettings.sSkipConsumePurchase = flg;
    }

    /**
     * Sets the static sPrioritizeGameLibProductList flag on PurchaseSettings. It stays in effect
     * until it is set again.
     */
    public void debugGameLibProductListPriority(boolean flg) {
        PurchaseSettings.sPrioritizeGameLibProductList = flg;
    }

}
