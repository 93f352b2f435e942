/*
 * Fetches the contact list through AccountManager, then builds an item dialog from it. Each
 * contact gives one line per non-empty QQ number and telephone, so it may give two lines or none,
 * and a matching intent is kept at the same index. Choosing a line starts its intent; if no app
 * can take it, the line's text is shown as a toast instead.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.drararia.sy233.home.usercenter.model.QQParser;
import com.drararia.sy233.home.usercenter.model.ServiceQQModel;

import java.util.ArrayList;
import java.util.List;

import app.account.AccountManager;
import app.http.ApiResponse;
import app.http.ResultListener;

/**
 * The customer-service contacts the server lists, in a dialog: a QQ contact opens a QQ chat, a
 * telephone one the dialer.
 */
public class ServiceDialog {

    private final Activity activity;

    public ServiceDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the server for the contacts and shows them once they arrive.
     */
    public void showDialog() {
        AccountManager.getInstance(activity).getCustomerService(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                // A failure message is shown as a toast only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResult(int code, ApiResponse result) {
                QQParser parser = (QQParser) result.parsedData;
                // Nothing is shown for a finishing activity or for a reply with no list.
                if (!activity.isFinishing() && parser != null && parser.itemList != null) {
                    show(parser.itemList);
                }
            }
        });
    }

    private void show(final List<ServiceQQModel> contacts) {
        final List<String> lines = new ArrayList<>();
        // Kept in step with lines: each add to one is paired with an add to the other, so the
        // chosen index finds the intent for that line.
        final List<Intent> actions = new ArrayList<>();
        for (ServiceQQModel contact : contacts) {
            // A non-empty service time is added in full-width brackets to each line of that
            // contact.
            String time = TextUtils.isEmpty(contact.getCTime()) ? "" : "（" + contact.getCTime() + "）";
            if (!TextUtils.isEmpty(contact.getCQQ())) {
                // The contact's own QQ link is used first; without one, a chat link is built from
                // the QQ number.
                String url = !TextUtils.isEmpty(contact.getQqUrl()) ? contact.getQqUrl()
                        : "mqqwpa://im/chat?chat_type=wpa&uin=" + contact.getCQQ();
                lines.add("客服QQ：" + contact.getCQQ() + time);
                actions.add(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            if (!TextUtils.isEmpty(contact.getTel())) {
                lines.add("客服电话：" + contact.getTel() + time);
                // ACTION_DIAL only fills the dialer with the number; the user still places the
                // call.
                actions.add(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getTel())));
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("联系客服")
                .setItems(lines.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(actions.get(which));
                        } catch (ActivityNotFoundException e) {
                            // Showing the line still gives the user the number when no QQ or
                            // dialer app is there.
                            Toast.makeText(activity, lines.get(which), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
