/*
 * A dialog fragment that shows "+" followed by a number from its arguments, and closes on a tap
 * anywhere on its view. newInstance stores the number in the argument bundle. onDismiss runs the
 * base handling and then notifies an optional listener.
 */
package popup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.sy233.R;
import dialogs.BaseDialogFragment;

public class SuccessDialogFragment extends BaseDialogFragment {
    private TextView tv_dis;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popu_300success, container);


        tv_dis = (TextView) view.findViewById(R.id.tv_dis);

            // Expects the arguments set by newInstance; a bundle without "num" would show "+0",
            // and num 300 shows "+300".
            tv_dis.setText("+" + getArguments().getInt("num"));



        setView(view);

        // The listener is on the root view, so a tap anywhere on the content closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             SuccessDialogFragment.this.dismiss();
            }
        });


        return view;
    }


    private static Context appContext;

    public static SuccessDialogFragment newInstance(Context context, int num) {
        // Keeps only the application context, or null when none is given.
        appContext = context == null ? null : context.getApplicationContext();
        SuccessDialogFragment f = new SuccessDialogFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }


    private DismissListener dismissListener;

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the base dismissal handling, and only if one was set.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public interface DismissListener {
        public void onDismissed();
    }
}
