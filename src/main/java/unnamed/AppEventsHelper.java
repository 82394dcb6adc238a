package unnamed;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager: routes an activity result to the login button.
 * The login button stand-in answers at once, so no result is ever waiting here.
 */
public interface AppEventsHelper {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class holder {
        /**
         * Builds a new object on each call; its onActivityResult always returns false, meaning the
         * result was not handled.
         */
        public static AppEventsHelper getInstance() {
            return new AppEventsHelper() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
