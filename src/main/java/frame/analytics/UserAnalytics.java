package frame.analytics;

import com.garnovan.eotvcsb.bean.User;

import frame.net.http.HttpRequest;

/** Reports the user to the backend when the app goes to the background. */
public class UserAnalytics {

    static final int API_REPORT_USER = 9001;

    /** POSTs "reportUser.do" with userId and isNewUser; the reply is not needed. */
    public static void reportUser(User user, boolean isNewUser) {
        if (user == null) {
            return;
        }
        new HttpRequest("reportUser.do")
                .put("userId", user.getUserId())
                .put("isNewUser", isNewUser)
                .send(null, API_REPORT_USER);
    }
}
