/*
 * Carries a provider's outcome to its caller, as SocialUserAccount for logins.
 */
package net.talveren.gamelib.socialkit;

/**
 * Receives the outcome of a SocialKit call: the result, or an error code with its message.
 */
public interface SocialListener<T>
{
	void onSuccess(T result);

	void onError(int statusCode, String message);
}
