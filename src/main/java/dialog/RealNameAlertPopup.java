/*
 * A dialog fragment built through newInstance, which puts the message into the fragment's
 * arguments. The alert reads the message from there and offers a cancel button that only closes
 * and a button that opens the real-name verification screen.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.drararia.sy233.home.usercenter.accountmanager.RealNameAuthActivity;

/**
 * Tells a user who has not verified their real name why they cannot go on, and offers to verify.
 */
public class RealNameAlertPopup extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    /**
     * Passing the message through arguments rather than a field lets it come back when the system
     * re-creates the fragment.
     */
    public static RealNameAlertPopup newInstance(String message) {
        RealNameAlertPopup popup = new RealNameAlertPopup();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        popup.setArguments(args);
        return popup;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("实名认证")
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setNegativeButton("取消", null)
                .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), RealNameAuthActivity.class));
                    }
                })
                .create();
    }
}
