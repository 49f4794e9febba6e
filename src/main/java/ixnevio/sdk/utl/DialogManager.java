package ixnevio.sdk.utl;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求期间的进度对话框，同一时间只有一个
 */
public class DialogManager {
    private static ProgressDialog progressDialog;

    public static synchronized void showProgress(Context context, String message, boolean cancelable) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * May be called from any thread; the dialog moves the dismissal to its own.
     */
    public static synchronized void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
