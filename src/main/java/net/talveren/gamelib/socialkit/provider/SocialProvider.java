/*
 * Abstract base and factory for platform providers. create maps a platform number to its provider
 * and turns any constructor exception into null. A static map shared by all providers holds values
 * from setConfig. getConfig looks a key up first in that map, then in the app's string resources,
 * then in manifest meta-data. Subclasses supply login, logout and onActivityResult.
 */
package net.talveren.gamelib.socialkit.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import net.talveren.gamelib.socialkit.SocialListener;
import net.talveren.gamelib.socialkit.SocialUserAccount;

public abstract class SocialProvider {

    private static final String TAG = SocialProvider.class.getSimpleName();
    protected static final boolean DEBUG = false;
    /**
     * Static and shared by every provider, so a key set once applies to all of them. Values must
     * be set before create, because constructors read them.
     */
    protected static Map<String, String> mConfig = new HashMap<>();

	public static final int SOCIAL_PLATFORM_FACEBOOK = 1;
	public static final int SOCIAL_PLATFORM_TWITTER  = 2;
    public static final int SOCIAL_PLATFORM_GOOGLE  = 3;
    public static final int SOCIAL_PLATFORM_LINE  = 4;

	public static final int ERROR_CODE_LOGIN_FAILED     = 1100;
	public static final String ERROR_MESSAGE_LOGIN_FAILED = "Login Failed";

    public static SocialProvider create(Context context, int platform)
	{
        // Stays null for a platform number with no case, since the switch has no default.
        SocialProvider provider = null;

        // Any Exception thrown by a provider constructor, including one raised inside getConfig,
        // is printed and turned into a null return.
        try {
          switch (platform) {
            case SOCIAL_PLATFORM_FACEBOOK: {
                provider = new FacebookProvider(context);
            } break;

            case SOCIAL_PLATFORM_TWITTER: {
                provider = new TwitterProvider(context);
            } break;

            case SOCIAL_PLATFORM_GOOGLE: {
                provider = new GoogleProvider(context);
            } break;

            case SOCIAL_PLATFORM_LINE: {
                provider = new LINEProvider(context);
            } break;
          }
        }
        catch (Exception e) {
            e.printStackTrace();
            provider = null;
        }

        return provider;
    }

	public static void setConfig(String key, String value)
	{
        mConfig.put(key, value);
    }

	protected String getConfig(Context context, String key)
	{
        // Returned as is when the package lookup fails and NameNotFoundException is caught.
        String val = "";
        try {
            if (mConfig.containsKey(key)) {
                val = mConfig.get(key);
            }
            else {
                // getIdentifier returns 0 when the package has no string resource with this name,
                // which moves the lookup on to manifest meta-data.
                int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
                if (resId != 0) {
                    val = context.getResources().getString(resId);
                }
                else {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // Returns null if meta-data lacks the key. If the manifest has no meta-data at
                    // all, metaData is null and the resulting exception reaches create's catch.
                    val = appInfo.metaData.getString(key);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return val;
    }


    /**
     * Implementations report the outcome through the listener, for the activity-based ones only
     * after onActivityResult is forwarded.
     */
    public abstract void login(Activity activity, SocialListener<SocialUserAccount> listener);
	public abstract void logout();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
