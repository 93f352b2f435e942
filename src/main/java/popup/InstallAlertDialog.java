package popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.drararia.sy233.R;

/**
 * Shown once, on the first download from the game detail (GameDetailActivityV14): the game will be
 * installed when its download finishes.
 */
public class InstallAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.install)
                .setMessage("游戏下载完成后将提示安装")
                .setPositiveButton("知道了", null)
                .create();
    }
}
