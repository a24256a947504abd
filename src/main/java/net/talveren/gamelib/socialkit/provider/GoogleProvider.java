/*
 * Google sign-in provider. The constructor reads the server client id through getConfig and builds
 * a sign-in client that asks for an ID token. login saves the listener and starts the sign-in
 * activity. The outcome returns through SocialKit.onActivityResult, is matched on REQUEST_CODE,
 * and becomes either a SocialUserAccount or an error passed to the saved listener.
 */
package net.talveren.gamelib.socialkit.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import net.talveren.gamelib.socialkit.SocialListener;
import net.talveren.gamelib.socialkit.SocialUserAccount;

public class GoogleProvider extends SocialProvider {

    private static final String TAG = GoogleProvider.class.getSimpleName();
	private static final String CLIENT_ID_KEY = "google_client_id";
    private static final int REQUEST_CODE = 9001;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Only the most recent login's listener is kept, so a second login before the first returns
     * replaces the first listener.
     */
    private SocialListener<SocialUserAccount> mLoginListener = null;

    public GoogleProvider(Context context)
	{
        // If no config value, string resource or meta-data is found, this may be an empty string
        // or null, and it is passed on to requestIdToken unchanged.
        String serverClientId = getConfig(context, CLIENT_ID_KEY);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(serverClientId)
                                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

	@Override
    public void login(Activity activity, SocialListener<SocialUserAccount> listener)
	{
        mLoginListener = listener;

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, REQUEST_CODE);
    }

	@Override
    public void logout()
	{
        mGoogleSignInClient.signOut();
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        if (requestCode == REQUEST_CODE) {
            // The sign-in activity's returned Intent is turned into a result carrying either the
            // account or a failure status.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // The token slot receives the ID token requested in the constructor, not an OAuth
                // access token.
                SocialUserAccount userAccount = new SocialUserAccount(SOCIAL_PLATFORM_GOOGLE, account.getId(), account.getIdToken());
                if (mLoginListener != null) {
                    mLoginListener.onSuccess(userAccount);
                }
            }
            else {
                if (mLoginListener != null) {
                    // The status text is appended after a colon, giving "Login Failed:" followed
                    // by the status.
                    mLoginListener.onError(ERROR_CODE_LOGIN_FAILED, ERROR_MESSAGE_LOGIN_FAILED + ":" + result.getStatus().toString());
                }
            }
        }
    }
}
