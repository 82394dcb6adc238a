package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

/**
 * The Facebook sign-in session of the channel: logging out drops the current token, activity
 * results go to the Facebook callback manager the login button registered with.
 */
public class FacebookManager {
	public static void logout(Activity activity) {
		// Clearing the current token signs the user out of the Facebook SDK.
		AccessToken.setCurrentAccessToken(null);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The result has to reach the callback manager for the Facebook login to finish.
		AppEventsHelper.holder.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
