/*
 * Drives the bridge's shop through Unity's calls, against three products added in setup: fish at
 * 120, tuna at 980 and a 30-day pass at 480. Answers are read back by callback name, which can
 * differ from the method called; for example, queryProductList answers under queryForProductList
 * and submit under purchase. Both debug switches are turned off after every test, including one
 * that fails midway.
 */
package net.talveren.gamelib.ggllibraryunity;

import static net.talveren.gamelib.ggllibraryunity.GameHost.assertFailure;
import static net.talveren.gamelib.ggllibraryunity.GameHost.data;
import static net.talveren.gamelib.ggllibraryunity.GameHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import net.talveren.gamelib.payment.shop.Product;
import net.talveren.gamelib.payment.shop.Shop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginPaymentShopTest {

    private GameHost game;
    private UnityPluginPayment bridge;

    @Before
    public void openTheShop() throws Exception {
        game = new GameHost();
        bridge = game.bridge;
        game.initializeAndAuthorize();
        Shop shop = Shop.getInstance();
        shop.addProduct(new Product(new JSONObject().put("product_id", "fish").put("price", 120)));
        shop.addProduct(new Product(new JSONObject().put("product_id", "tuna").put("price", 980)));
        shop.addProduct(new Product(new JSONObject().put("product_id", "pass").put("price", 480)
                .put("valid_days", 30).put("amenity_label", "Cat pass")));
    }

    @After
    public void resetDebugSwitches() {
        bridge.debugSetForceFailPurchaseCommit(false);
        bridge.debugSetSkipConsumePurchase(false);
    }

    @Test
    public void listsTheCatalogue() throws Exception {
        bridge.queryProductList();
        JSONArray products = data("queryForProductList").getJSONArray("products");
        assertEquals(3, products.length());
        // Products come back in the order they were added, so index 1 is tuna.
        assertEquals("tuna", products.getJSONObject(1).getString("product_id"));
    }

    @Test
    public void purchaseIsPaidUnfinishedThenConfirmed() throws Exception {
        // Malformed JSON fails with code 0 and "Illegal data." An unknown product fails with 1002.
        // A string that is not an order, given to submit, answers under purchase with 1004.
        bridge.queryOrder("{product_id");
        assertFailure("queryForOrder", 0);
        assertEquals("Illegal data.", sent("queryForOrder").getString("error_message"));
        bridge.queryOrder("{\"product_id\":\"salmon\"}");
        assertFailure("queryForOrder", 1002);
        bridge.submit("not an order");
        assertFailure("purchase", 1004);

        JSONObject paid = game.purchase("fish", true);
        assertTrue(paid.getBoolean("success"));
        // This reads the successful order, because the failures above came earlier and last keeps
        // only the latest message.
        assertFalse(data("queryForOrder").getBoolean("need_caution"));
        assertEquals("fish", data("queryForOrder").getString("product_id"));
        // The test expects false for this request code when it comes with RESULT_CANCELED and no
        // data.
        assertFalse(bridge.handleActivityResult(64206, 0, null));

        // A paid purchase stays unfinished until it is confirmed, so its purchase_id is still
        // listed.
        bridge.queryUnfinishedOrder();
        JSONObject unfinished = data("queryUnfinishedOrder");
        assertEquals(data("queryForOrder").getString("purchase_id"), unfinished.getString("purchase_id"));
        bridge.restorePurchaseTransaction();
        assertTrue(sent("restoreOrder").getBoolean("success"));

        // The first confirm reports status "true". After that no unfinished order remains (1002),
        // and a second confirm reports "false" rather than an error.
        bridge.confirmPurchaseTransaction();
        assertEquals("true", data("confirmPurchaseTransaction").getString("status"));
        bridge.queryUnfinishedOrder();
        assertFailure("queryUnfinishedOrder", 1002);
        bridge.confirmPurchaseTransaction();
        assertEquals("false", data("confirmPurchaseTransaction").getString("status"));
    }

    @Test
    public void debugSwitchesFailTheCommitAndSkipTheConsume() throws Exception {
        bridge.debugSetForceFailPurchaseCommit(true);
        // With the commit forced to fail, the paid purchase answers 2002 and adds nothing, so the
        // balance with -1, which counts everything in the deposit test, stays 0.
        JSONObject failed = game.purchase("fish", true);
        assertFalse(failed.getBoolean("success"));
        assertEquals(2002, failed.getInt("error_code"));
        bridge.queryBalance(-1);
        assertEquals(0, data("queryBalance").getDouble("balance"), 0);

        bridge.debugSetForceFailPurchaseCommit(false);
        // With consume skipped, confirming still reports "true", yet an unfinished order is still
        // listed afterwards.
        bridge.debugSetSkipConsumePurchase(true);
        bridge.confirmPurchaseTransaction();
        assertEquals("true", data("confirmPurchaseTransaction").getString("status"));
        bridge.queryUnfinishedOrder();
        assertTrue(sent("queryUnfinishedOrder").getBoolean("success"));
    }

    @Test
    public void queriesTheCountryOfTheDevice() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            // The default Locale is restored in finally so later tests on the same JVM keep it.
            Locale.setDefault(Locale.JAPAN);
            bridge.queryCountry();
            assertEquals("JP", data("queryCountry").getString("country_code"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void purchaseAlertCautionsPastTheThreshold() throws Exception {
        // With a threshold of 1000 and fish (120) already paid, tuna's alert reports 120 and 980
        // and displays, since 120 + 980 = 1100 exceeds 1000, while neither amount alone does.
        bridge.updatePurchaseAlertSetting(true, 1000);
        assertTrue(sent("updatePurchaseAlertSetting").getBoolean("success"));
        bridge.queryPurchaseAlertSetting();
        JSONObject setting = data("queryPurchaseAlertSetting");
        assertTrue(setting.getBoolean("purchaseAlert"));
        assertEquals(1000, setting.getDouble("thresholdAmount"), 0);

        game.purchase("fish", true);
        bridge.queryPurchaseAlert("{\"product_id\":\"tuna\"}");
        JSONObject alert = data("queryPurchaseAlert");
        assertEquals(120, alert.getDouble("totalAmount"), 0);
        assertEquals(980, alert.getDouble("price"), 0);
        assertTrue(alert.getBoolean("displayAlert"));
        bridge.queryOrder("{\"product_id\":\"tuna\"}");
        assertTrue(data("queryForOrder").getBoolean("need_caution"));

        bridge.updatePurchaseAlertSetting(false, 1000);
        bridge.queryPurchaseAlert("{\"product_id\":\"tuna\"}");
        assertFalse(data("queryPurchaseAlert").getBoolean("displayAlert"));
    }

    @Test
    public void paidTicketHoldsItsValidDays() throws Exception {
        bridge.queryTicketStatus();
        assertEquals(0, data("queryTicketStatus").getJSONArray("tickets").length());

        // The pass's valid_days and amenity_label come back under the camelCase keys validDays and
        // amenityLabel.
        game.purchase("pass", true);
        bridge.queryTicketStatus();
        JSONArray tickets = data("queryTicketStatus").getJSONArray("tickets");
        assertEquals(1, tickets.length());
        JSONObject ticket = tickets.getJSONObject(0);
        assertEquals("Cat pass", ticket.getString("amenityLabel"));
        assertEquals(30, ticket.getInt("validDays"));
        assertFalse(ticket.getBoolean("allowNextPurchase"));
        // The datetimes are compared as strings, which orders them only while both share one
        // fixed-width format.
        assertTrue(ticket.getString("ticketEndDatetime").compareTo(ticket.getString("ticketStartDatetime")) > 0);
    }

    @Test
    public void depositBookHoldsThePaidPurchases() throws Exception {
        // Paid fish (120) and pass (480) make 600; the cancelled tuna adds nothing.
        game.purchase("fish", true);
        game.purchase("tuna", false);
        game.purchase("pass", true);

        bridge.queryBalance(-1);
        assertEquals(600, data("queryBalance").getDouble("balance"), 0);
        // 20000101 excludes both purchases, 99991231 includes both, and -1 includes both.
        bridge.queryBalance(20000101);
        assertEquals(0, data("queryBalance").getDouble("balance"), 0);
        bridge.queryBalance(99991231);
        assertEquals(600, data("queryBalance").getDouble("balance"), 0);

        // For these arguments total_count counts both paid entries, while balances holds only one,
        // the pass's 480.
        bridge.queryBalanceList(1, 5, -1);
        JSONObject list = data("queryBalanceUntilExpireDate");
        assertEquals(2, list.getInt("total_count"));
        assertEquals(1, list.getJSONArray("balances").length());
        assertEquals(480, list.getJSONArray("balances").getJSONObject(0).getDouble("amount"), 0);

        // Only the two paid purchases are listed, the last one bought first.
        bridge.queryHistory(0, 10);
        JSONArray history = data("queryTransactionHistory").getJSONArray("history");
        assertEquals(2, history.length());
        assertEquals("pass", history.getJSONObject(0).getString("product_id"));

        bridge.queryRefundBalance();
        assertEquals(600, data("queryRefundBalance").getDouble("refund_balance"), 0);
    }
}
