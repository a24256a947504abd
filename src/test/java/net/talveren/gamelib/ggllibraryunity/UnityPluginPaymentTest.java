/*
 * Covers the bridge's account side: authorization, player records, signing, migration, device
 * checks and error lookup. Each test starts uninitialized from a new GameHost and usually calls
 * initializeAndAuthorize first. The first test shows that before initialization the bridge sends
 * nothing at all. Answers are read by callback name, which can differ from the method, as with
 * queryXuid answering under queryXUserId.
 */
package net.talveren.gamelib.ggllibraryunity;

import static net.talveren.gamelib.ggllibraryunity.GameHost.assertFailure;
import static net.talveren.gamelib.ggllibraryunity.GameHost.data;
import static net.talveren.gamelib.ggllibraryunity.GameHost.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.provider.Settings;
import android.util.Base64;

import com.unity3d.player.UnityMessages;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginPaymentTest {

    private GameHost game;
    private UnityPluginPayment bridge;

    @Before
    public void launchGame() throws Exception {
        game = new GameHost();
        bridge = game.bridge;
    }

    @Test
    public void authorizesThePlayerOnlyAfterInitialize() throws Exception {
        // Before initialization, authorize and updateUserToken send no message at all, not even a
        // failure, and leave no uuid.
        bridge.authorize("onAuthorized");
        bridge.updateUserToken();
        assertEquals(0, UnityMessages.count());
        assertFalse(bridge.isAuthorized());
        assertNull(bridge.getUuid());

        game.initializeAndAuthorize();
        assertTrue(sent("payment_initialized").getBoolean("success"));
        assertTrue(bridge.isAuthorized());
        assertEquals("noraneco", bridge.getAppId());
        String uuid = bridge.getUuid();

        // resetAuthorization drops the uuid, and updateUserToken then fails with 1001; a new
        // authorize brings a different uuid.
        bridge.resetAuthorization();
        assertFalse(bridge.isAuthorized());
        assertNull(bridge.getUuid());
        bridge.updateUserToken();
        assertFailure("updateUserToken", 1001);

        bridge.authorize("onAuthorized");
        assertNotEquals(uuid, bridge.getUuid());
        bridge.updateUserToken();
        assertTrue(sent("updateUserToken").getBoolean("success"));
    }

    @Test
    public void registersAndQueriesTheXUserIdAndAge() throws Exception {
        game.initializeAndAuthorize();
        // Before registration the query fails with 1002; queryXuid(3) afterwards answers under the
        // same callback name.
        bridge.queryXuid();
        assertFailure("queryXUserId", 1002);

        bridge.registerXuid("x-2533", "x-app-9");
        assertTrue(sent("registerXUserID").getBoolean("success"));
        bridge.queryXuid(3);
        JSONObject xuid = data("queryXUserId");
        assertEquals("x-2533", xuid.getString("x_user_id"));
        assertEquals("x-app-9", xuid.getString("x_app_id"));

        // The age record comes back as given: the minor flag and the birthday string.
        bridge.registerAge(true, "2012-04-01");
        bridge.verifyAge();
        JSONObject age = data("verifyAge");
        assertTrue(age.getBoolean("is_minor"));
        assertEquals("2012-04-01", age.getString("birthday"));
    }

    @Test
    public void signsWithTheAppSecret() throws Exception {
        game.initializeAndAuthorize();
        // The expected value is an HMAC-SHA256 of the string, keyed with the app secret passed at
        // initialization. sign returns it in Base64 without line breaks, so the test decodes with
        // NO_WRAP and compares bytes.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("app-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal("uuid=1&amount=120".getBytes(StandardCharsets.UTF_8));

        assertArrayEquals(expected, Base64.decode(bridge.sign("uuid=1&amount=120"), Base64.NO_WRAP));
    }

    @Test
    public void migratesByCodeAndPassword() throws Exception {
        game.initializeAndAuthorize();
        String oldUuid = bridge.getUuid();
        // Argument 0 returns the existing code unchanged and 1 issues a new one; later, only the
        // renewed code verifies with the registered password.
        bridge.requestMigrationCode(0);
        String code = data("requestMigrationCode").getString("migration_code");
        bridge.requestMigrationCode(0);
        assertEquals(code, data("requestMigrationCode").getString("migration_code"));
        bridge.requestMigrationCode(1);
        String renewed = data("requestMigrationCode").getString("migration_code");
        assertNotEquals(code, renewed);
        bridge.registerMigrationPassword("nyan-1234");
        assertTrue(sent("registerMigrationPassword").getBoolean("success"));

        // The player moves to a new device, with a uuid of its own.
        bridge.resetAuthorization();
        bridge.authorize("onAuthorized");
        // The superseded code fails even with the right password, and the right code with a wrong
        // password fails the same way, both with 1003.
        bridge.verifyMigrationCode(code, "nyan-1234");
        assertFailure("verifyMigrationCode", 1003);
        bridge.verifyMigrationCode(renewed, "wrong");
        assertFailure("verifyMigrationCode", 1003);

        // requestMigration takes verifyMigrationCode's answer as a JSON string; malformed JSON
        // fails with 0 and "Illegal data.", as queryOrder does.
        bridge.requestMigration("{not json");
        assertFailure("requestMigration", 0);
        assertEquals("Illegal data.", sent("requestMigration").getString("error_message"));

        bridge.verifyMigrationCode(renewed, "nyan-1234");
        JSONObject verified = data("verifyMigrationCode");
        assertEquals(oldUuid, verified.getString("uuid"));
        // Passing the verified data moves the current session back to the old uuid.
        bridge.requestMigration(verified.toString());
        assertTrue(sent("requestMigration").getBoolean("success"));
        assertEquals(oldUuid, bridge.getUuid());
    }

    @Test
    public void migratesByUserAccount() throws Exception {
        game.initializeAndAuthorize();
        bridge.registerMigrationUserAccount("tama", "secret-1");
        assertTrue(sent("registerMigrationUserAccount").getBoolean("success"));

        // A wrong secret fails with 1003; the right one answers with the uuid that registered the
        // account, which here is still the current one.
        bridge.verifyMigrationUserAccount("tama", "secret-2");
        assertFailure("verifyMigrationUserAccount", 1003);
        bridge.verifyMigrationUserAccount("tama", "secret-1");
        assertEquals(bridge.getUuid(), data("verifyMigrationUserAccount").getString("uuid"));
    }

    @Test
    public void linksAndMigratesByThirdPartyAccounts() throws Exception {
        game.initializeAndAuthorize();
        String uuid = bridge.getUuid();
        // Platforms 1 and 2 use the same numbers and token forms as the Facebook and Twitter
        // logins in SocialKitWrapperTest, Twitter's being token and secret joined by a comma.
        bridge.registerMigration3rdPartyUserAccount(1, "fb-10001", "EAAtoken");
        bridge.registerMigration3rdPartyUserAccount(2, "12345", "t1,s1");
        assertTrue(sent("registerMigration3rdPartyUserAccount").getBoolean("success"));
        bridge.unregisterMigration3rdPartyUserAccount(2);
        assertTrue(sent("unregisterMigration3rdPartyUserAccount").getBoolean("success"));

        // After platform 2 is unregistered, only the platform 1 account stays listed.
        bridge.requestMigration3rdPartyUserAccount();
        JSONArray accounts = data("requestMigration3rdPartyUserAccount").getJSONArray("accounts");
        assertEquals(1, accounts.length());
        assertEquals("fb-10001", accounts.getJSONObject(0).getString("account_id"));

        bridge.verifyMigration3rdPartyUserAccount(1, "fb-10001", "EAAtoken");
        assertEquals(uuid, data("verifyMigration3rdPartyUserAccount").getString("uuid"));
        // Clearing answers with the uuid it unlinked, after which the same account no longer
        // verifies (1003).
        bridge.clearMigration3rdPartyUserAccount(1, "fb-10001", "EAAtoken");
        assertEquals(uuid, data("clearMigration3rdPartyUserAccount").getString("cleared_uuid"));
        bridge.verifyMigration3rdPartyUserAccount(1, "fb-10001", "EAAtoken");
        assertFailure("verifyMigration3rdPartyUserAccount", 1003);
    }

    @Test
    public void listsTheDevicesGoogleAccounts() throws Exception {
        AccountManager accounts = AccountManager.get(game.activity);
        // Only accounts of type com.google are listed; the account of the other type is left out.
        accounts.addAccountExplicitly(new Account("mike@gmail.com", "com.google"), null, null);
        accounts.addAccountExplicitly(new Account("mike", "jp.line"), null, null);
        game.initializeAndAuthorize();

        assertArrayEquals(new String[] {"mike@gmail.com"}, bridge.getGoogleAccountNames());
    }

    @Test
    public void checksTheDevice() throws Exception {
        // ANDROID_ID is set before initialization; changing it afterwards makes isDeviceChanged
        // true, so the comparison is against the id present at initialization.
        Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        game.initializeAndAuthorize();
        assertFalse(bridge.isDeviceChanged());
        assertFalse(bridge.isDeviceCompromised());

        bridge.verifyDevice("");
        JSONObject plain = data("verifyDevice");
        assertEquals("net.torbetec.noraneco", plain.getString("bundle_id"));
        assertFalse(plain.getBoolean("compromised"));
        assertFalse(plain.has("sf_entry"));
        // With an API key, the answer gains an sf_entry object carrying the app's package name and
        // basic_integrity.
        bridge.verifyDevice("api-key");
        JSONObject attested = data("verifyDevice").getJSONObject("sf_entry");
        assertEquals("net.torbetec.noraneco", attested.getString("apk_package_name"));
        assertTrue(attested.getBoolean("basic_integrity"));

        Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        assertTrue(bridge.isDeviceChanged());
    }

    @Test
    public void explainsAnErrorCode() throws Exception {
        // getError returns null before initialization; afterwards it returns the code's JSON with
        // its message, level and location.
        assertNull(bridge.getError(1003));
        game.initializeAndAuthorize();

        JSONObject error = new JSONObject(bridge.getError(1003));
        assertEquals(1003, error.getInt("error_code"));
        assertEquals("The code, account or password does not match.", error.getString("error_message"));
        assertEquals("warning", error.getString("error_level"));
        assertEquals("server", error.getString("error_location"));
    }
}
