// Part of the stand-in for the maker's payment library: what verifyDevice found on the device,
// with the attestation of the installed apk when an api key was given.
package net.talveren.gamelib.core;

public class DeviceVerifyResult {

    public static final int VERIFY_OK = 0;
    public static final int VERIFY_NG = 1;

    private final boolean mCompromised;
    private final boolean mEmulator;
    private final boolean mDebug;
    private final String mInstaller;
    private final String mPackageName;
    private final String mAppVersion;
    private final String mOsVersion;
    private final SafetyNetResult mSafetyNetResult;

    public DeviceVerifyResult(boolean compromised, boolean emulator, boolean debug, String installer,
            String packageName, String appVersion, String osVersion, SafetyNetResult safetyNetResult) {
        mCompromised = compromised;
        mEmulator = emulator;
        mDebug = debug;
        mInstaller = installer;
        mPackageName = packageName;
        mAppVersion = appVersion;
        mOsVersion = osVersion;
        mSafetyNetResult = safetyNetResult;
    }

    /** NG on a compromised device or an emulator. */
    public int getVerifyResultCode() {
        return mCompromised || mEmulator ? VERIFY_NG : VERIFY_OK;
    }

    public boolean isCompromised() {
        return mCompromised;
    }

    public boolean isEmulator() {
        return mEmulator;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public String getInstaller() {
        return mInstaller;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public SafetyNetResult getSafetyNetResult() {
        return mSafetyNetResult;
    }

    public static class SafetyNetResult {

        private final String mApkPackageName;
        private final String mApkCertificateDigest;
        private final String mApkDigest;
        private final boolean mCtsProfileMatch;
        private final boolean mBasicIntegrity;

        public SafetyNetResult(String apkPackageName, String apkCertificateDigest, String apkDigest,
                boolean ctsProfileMatch, boolean basicIntegrity) {
            mApkPackageName = apkPackageName;
            mApkCertificateDigest = apkCertificateDigest;
            mApkDigest = apkDigest;
            mCtsProfileMatch = ctsProfileMatch;
            mBasicIntegrity = basicIntegrity;
        }

        /** NG unless the device keeps both its integrity and its profile. */
        public int getVerifyResultCode() {
            return mCtsProfileMatch && mBasicIntegrity ? VERIFY_OK : VERIFY_NG;
        }

        public String getApkPackageName() {
            return mApkPackageName;
        }

        public String getApkCertificateDigest() {
            return mApkCertificateDigest;
        }

        public String getApkDigest() {
            return mApkDigest;
        }

        public boolean isCtsProfileMatch() {
            return mCtsProfileMatch;
        }

        public boolean isBasicIntegrity() {
            return mBasicIntegrity;
        }
    }
}
