// Stand-in for the maker's payment library and its server (no registry serves them): the player's
// account side, kept in memory for the life of this instance; every answer is computed from the
// calls. Calls answer at once on the caller's thread.
package net.talveren.gamelib.payment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.talveren.gamelib.core.DeviceVerifyResult;
import net.talveren.gamelib.core.migration.ThirdPartyAccountList;
import net.talveren.gamelib.payment.migration.MigrationCodeVerifyResult;
import net.talveren.gamelib.payment.migration.MigrationVerifyResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {

    private static final String PREFERENCES = "net.talveren.gamelib.payment";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/su/bin/su", "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su"};
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static Payment sInstance;

    private final Context mContext;
    private final String mAppId;
    private final String mAppSecret;
    private final String mSavedDeviceId;
    private final SecureRandom mRandom = new SecureRandom();

    private String mUuid;

    // What the payment server keeps, by uuid, code or account.
    private final Map<String, JSONObject> mXuids = new HashMap<>();
    private final Map<String, JSONObject> mAges = new HashMap<>();
    private final Map<String, MigrationCode> mMigrationCodes = new HashMap<>();
    private final Map<String, String[]> mUserAccounts = new HashMap<>();
    private final List<Link> mLinks = new ArrayList<>();

    private static class MigrationCode {
        String uuid;
        String password;
        boolean verified;
    }

    private static class Link {
        int platformType;
        String accountId;
        String uuid;
    }

    private Payment(Activity activity, String appId, String appSecret) {
        mContext = activity.getApplicationContext();
        mAppId = appId;
        mAppSecret = appSecret;
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains(KEY_DEVICE_ID)) {
            preferences.edit().putString(KEY_DEVICE_ID, deviceId()).apply();
        }
        mSavedDeviceId = preferences.getString(KEY_DEVICE_ID, null);
    }

    /** Each call starts a new instance with an empty session; params are not used here. */
    public static synchronized void initialize(Activity activity, String appId, String appSecret,
            Map<String, String> params) {
        sInstance = new Payment(activity, appId, appSecret);
    }

    /** Null until initialize has run. */
    public static synchronized Payment getInstance() {
        return sInstance;
    }

    private String deviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String newCode(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }

    /** Answers NOT_AUTHORIZED and returns false when there is no authorized player. */
    public static boolean checkAuthorized(Payment payment, PaymentListener<?> listener) {
        if (payment == null || !payment.isAuthorized()) {
            PaymentError.report(listener, PaymentError.NOT_AUTHORIZED);
            return false;
        }
        return true;
    }

    // Authorization

    /** The callback name is Unity's; the stand-in has no use for it. */
    public void authorize(String callback, PaymentListener<Void> listener) {
        if (mUuid == null) {
            mUuid = UUID.randomUUID().toString();
        }
        listener.onSuccess(null);
    }

    public boolean isAuthorized() {
        return mUuid != null;
    }

    public void resetAuthorization() {
        mUuid = null;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getAppId() {
        return mAppId;
    }

    /** The in-memory server keeps no token, so only the player's authorization is checked. */
    public void updateUserToken(PaymentListener<Void> listener) {
        if (checkAuthorized(this, listener)) {
            listener.onSuccess(null);
        }
    }

    /** HMAC-SHA256 of the message under the app secret, Base64; null when it cannot be made. */
    public String sign(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mAppSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public PaymentError getError(int errorCode) {
        return PaymentError.of(errorCode);
    }

    // X user id and age

    public void registerXuid(String xUserId, String xAppId, PaymentListener<Void> listener) {
        if (checkAuthorized(this, listener)) {
            try {
                mXuids.put(mUuid, new JSONObject().put("x_user_id", xUserId).put("x_app_id", xAppId));
                listener.onSuccess(null);
            } catch (JSONException e) {
                PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
            }
        }
    }

    public void queryXuid(PaymentListener<Xuid> listener) {
        if (checkAuthorized(this, listener)) {
            JSONObject xuid = mXuids.get(mUuid);
            if (xuid == null) {
                PaymentError.report(listener, PaymentError.NOT_FOUND);
            } else {
                listener.onSuccess(new Xuid(xuid));
            }
        }
    }

    /** The data is in memory, so no retry is ever needed. */
    public void queryXuid(int retry, PaymentListener<Xuid> listener) {
        queryXuid(listener);
    }

    public void registerAge(boolean isMinor, String birthday, PaymentListener<Void> listener) {
        if (checkAuthorized(this, listener)) {
            try {
                mAges.put(mUuid, new JSONObject().put("is_minor", isMinor).put("birthday", birthday));
                listener.onSuccess(null);
            } catch (JSONException e) {
                PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
            }
        }
    }

    public void verifyAge(PaymentListener<AgeVerification> listener) {
        if (checkAuthorized(this, listener)) {
            JSONObject age = mAges.get(mUuid);
            try {
                if (age == null) {
                    PaymentError.report(listener, PaymentError.NOT_FOUND);
                } else {
                    listener.onSuccess(new AgeVerification(new JSONObject().put("entry", age)));
                }
            } catch (JSONException e) {
                PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
            }
        }
    }

    // Migration by code

    /** The player's code; renew != 0 replaces it with a new one. */
    public void requestMigrationCode(int renew, PaymentListener<String> listener) {
        if (!checkAuthorized(this, listener)) {
            return;
        }
        String code = null;
        for (Map.Entry<String, MigrationCode> entry : mMigrationCodes.entrySet()) {
            if (entry.getValue().uuid.equals(mUuid)) {
                code = entry.getKey();
            }
        }
        if (code == null || renew != 0) {
            MigrationCode migrationCode = code == null ? new MigrationCode() : mMigrationCodes.remove(code);
            migrationCode.uuid = mUuid;
            code = newCode(10);
            mMigrationCodes.put(code, migrationCode);
        }
        listener.onSuccess(code);
    }

    public void registerMigrationPassword(String password, PaymentListener<Void> listener) {
        if (!checkAuthorized(this, listener)) {
            return;
        }
        for (MigrationCode migrationCode : mMigrationCodes.values()) {
            if (migrationCode.uuid.equals(mUuid)) {
                migrationCode.password = password;
                listener.onSuccess(null);
                return;
            }
        }
        PaymentError.report(listener, PaymentError.NOT_FOUND);
    }

    public void verifyMigrationCode(String code, String password, PaymentListener<MigrationCodeVerifyResult> listener) {
        MigrationCode migrationCode = mMigrationCodes.get(code);
        if (migrationCode == null || migrationCode.password == null || !migrationCode.password.equals(password)) {
            PaymentError.report(listener, PaymentError.VERIFY_FAILED);
            return;
        }
        try {
            migrationCode.verified = true;
            listener.onSuccess(new MigrationCodeVerifyResult(
                    new JSONObject().put("uuid", migrationCode.uuid).put("migration_code", code).toString()));
        } catch (JSONException e) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
        }
    }

    /** Moves this player to the verified code's uuid; the code is used up. */
    public void requestMigration(MigrationCodeVerifyResult result, PaymentListener<Void> listener) {
        try {
            MigrationCode migrationCode = mMigrationCodes.get(result.getMigrationCode());
            if (migrationCode == null || !migrationCode.verified || !migrationCode.uuid.equals(result.getUuid())) {
                PaymentError.report(listener, PaymentError.VERIFY_FAILED);
                return;
            }
            mMigrationCodes.remove(result.getMigrationCode());
            mUuid = migrationCode.uuid;
            listener.onSuccess(null);
        } catch (JSONException e) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
        }
    }

    // Migration by user account

    public void registerMigrationUserAccount(String account, String password, PaymentListener<Void> listener) {
        if (checkAuthorized(this, listener)) {
            mUserAccounts.put(account, new String[] {password, mUuid});
            listener.onSuccess(null);
        }
    }

    public void verifyMigrationUserAccount(String account, String password, PaymentListener<MigrationVerifyResult> listener) {
        String[] entry = mUserAccounts.get(account);
        if (entry == null || !entry[0].equals(password)) {
            PaymentError.report(listener, PaymentError.VERIFY_FAILED);
        } else {
            verified(entry[1], listener);
        }
    }

    private void verified(String uuid, PaymentListener<MigrationVerifyResult> listener) {
        try {
            listener.onSuccess(new MigrationVerifyResult(new JSONObject().put("uuid", uuid)));
        } catch (JSONException e) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
        }
    }

    // Migration by a third-party account; the token is the platform's and is not checked here.

    private Link findLink(int platformType, String accountId) {
        for (Link link : mLinks) {
            if (link.platformType == platformType && link.accountId.equals(accountId)) {
                return link;
            }
        }
        return null;
    }

    public void register3rdPartyUserAccount(int platformType, String accountId, String accessToken, PaymentListener<Void> listener) {
        if (!checkAuthorized(this, listener)) {
            return;
        }
        Link link = findLink(platformType, accountId);
        if (link == null) {
            link = new Link();
            link.platformType = platformType;
            link.accountId = accountId;
            mLinks.add(link);
        }
        link.uuid = mUuid;
        listener.onSuccess(null);
    }

    public void request3rdPartyUserAccount(PaymentListener<ThirdPartyAccountList> listener) {
        if (!checkAuthorized(this, listener)) {
            return;
        }
        try {
            JSONArray accounts = new JSONArray();
            for (Link link : mLinks) {
                if (link.uuid.equals(mUuid)) {
                    accounts.put(new JSONObject().put("platform_type", link.platformType).put("account_id", link.accountId));
                }
            }
            listener.onSuccess(new ThirdPartyAccountList(new JSONObject().put("accounts", accounts)));
        } catch (JSONException e) {
            PaymentError.report(listener, PaymentError.INVALID_ARGUMENT);
        }
    }

    public void unregister3rdPartyUserAccount(int platformType, PaymentListener<Void> listener) {
        if (!checkAuthorized(this, listener)) {
            return;
        }
        boolean removed = false;
        for (Iterator<Link> it = mLinks.iterator(); it.hasNext(); ) {
            Link link = it.next();
            if (link.platformType == platformType && link.uuid.equals(mUuid)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            listener.onSuccess(null);
        } else {
            PaymentError.report(listener, PaymentError.NOT_FOUND);
        }
    }

    /** Drops the account's link, whichever player holds it, and answers that player's uuid. */
    public void clear3rdPartyUserAccount(int platformType, String accountId, String accessToken, PaymentListener<String> listener) {
        Link link = findLink(platformType, accountId);
        if (link == null) {
            PaymentError.report(listener, PaymentError.NOT_FOUND);
        } else {
            mLinks.remove(link);
            listener.onSuccess(link.uuid);
        }
    }

    public void verify3rdPartyUserAccount(int platformType, String accountId, String accessToken, PaymentListener<MigrationVerifyResult> listener) {
        Link link = findLink(platformType, accountId);
        if (link == null) {
            PaymentError.report(listener, PaymentError.VERIFY_FAILED);
        } else {
            verified(link.uuid, listener);
        }
    }

    // The device

    public String[] getGoogleAccountNames() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    /** Whether the device's id differs from the one saved when the library first started. */
    public boolean isDeviceChanged() {
        return !Objects.equals(mSavedDeviceId, deviceId());
    }

    /** Whether an su binary stands on one of the usual paths. */
    public boolean isDeviceCompromised() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public void verifyDevice(String apiKey, PaymentListener<DeviceVerifyResult> listener) {
        PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            PaymentError.report(listener, PaymentError.NOT_FOUND);
            return;
        }
        boolean compromised = isDeviceCompromised();
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
        DeviceVerifyResult.SafetyNetResult safetyNet = null;
        if (apiKey != null && !apiKey.isEmpty()) {
            Signature[] signatures = packageInfo.signatures;
            String certificateDigest = signatures == null || signatures.length == 0
                    ? null : sha256(signatures[0].toByteArray());
            String apkDigest = null;
            try {
                apkDigest = sha256(Files.readAllBytes(new File(appInfo.sourceDir).toPath()));
            } catch (IOException e) {
                // No readable apk: its digest stays unknown.
            }
            safetyNet = new DeviceVerifyResult.SafetyNetResult(packageName, certificateDigest, apkDigest,
                    !compromised && !emulator, !compromised);
        }
        listener.onSuccess(new DeviceVerifyResult(compromised, emulator,
                (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, pm.getInstallerPackageName(packageName),
                packageName, packageInfo.versionName, Build.VERSION.RELEASE, safetyNet));
    }

    private static String sha256(byte[] data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
