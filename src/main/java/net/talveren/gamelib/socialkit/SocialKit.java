/*
 * Static entry point that routes social login calls to one provider per platform number. Call
 * initialize first, because addPlatform passes the stored context into the provider constructors.
 * Any setConfig values must also be set before addPlatform, since constructors read their keys
 * once. login and logout do nothing for a platform that was never added. The host activity must
 * forward its results to onActivityResult so that a started login can finish and call its
 * listener.
 */
package net.talveren.gamelib.socialkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import net.talveren.gamelib.socialkit.provider.SocialProvider;

public class SocialKit {
	private static final String TAG = SocialKit.class.getSimpleName();
	private static final boolean DEBUG = false;
	private static final String VERSION = "1.1.0";

    private static Context mContext;
    private static SparseArray<SocialProvider> mProviders = new SparseArray<>();

    public static void initialize(Context context)
	{
        // The application context is stored rather than the given one, so this static field does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
	}

    public static void setConfig(String key, String value)
	{
		SocialProvider.setConfig(key, value);
    }

    public static void addPlatform(int platform)
	{
		// Adding a platform twice is a no-op. If create returns null, the slot stays empty and a
		// later call tries again.
		if (mProviders.get(platform) == null) {
            SocialProvider provider = SocialProvider.create(mContext, platform);
            if (provider != null) {
                mProviders.put(platform, provider);
            }
        }
    }


    public static void login(Activity activity, int platform, SocialListener<SocialUserAccount> listener)
	{
        SocialProvider provider = mProviders.get(platform);
		if (provider != null) {
			provider.login(activity, listener);
		}
	}

    public static void logout(int platform)
	{
        SocialProvider provider = mProviders.get(platform);
		if (provider != null) {
			provider.logout();
		}
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // The same result goes to every registered provider. The Google, LINE and Twitter
        // providers act only on their own request code.
        for (int i=0; i<mProviders.size(); ++i) {
            SocialProvider provider = mProviders.valueAt(i);
            provider.onActivityResult(requestCode, resultCode, data);
        }
	}

	public static String getVersion()
	{
		return VERSION;
	}
}
