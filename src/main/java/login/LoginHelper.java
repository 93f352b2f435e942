package login;

import android.app.Activity;
import android.content.Intent;

import com.drararia.sy233.home.usercenter.LoginActivity;

/**
 * Sends a user who is not logged in to the login screen.
 */
public class LoginHelper {

    private LoginHelper() {
    }

    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
