/*
 * Fixed record a provider builds after a successful login. The token's form depends on the
 * platform: a Google ID token, a LINE access token, or Twitter "token,secret".
 */
package net.talveren.gamelib.socialkit;

public class SocialUserAccount
{
	private int mPlatform;
	private String mUserID;
	private String mAccessToken;

	public SocialUserAccount(int platform, String userID, String accessToken)
	{
		mPlatform = platform;
		mUserID = userID;
		mAccessToken = accessToken;
	}

	public int getPlatform()
	{
		return mPlatform;
	}

	public String getUserID()
	{
		return mUserID;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

}
