package frame.analytics;

import com.garnovan.eotvcsb.bean.User;

/** Login-state analytics events. */
public class LoginAnalytics {

    /** The user logged out (a user registered today counts as a new user). */
    public static void onLogout(User user, boolean isNewUser) {
        if (user == null) {
            return;
        }
        Analytics.event(isNewUser ? "logout_new_user" : "logout");
    }
}
