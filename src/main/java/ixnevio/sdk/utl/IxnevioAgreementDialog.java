/*
 * Builds a dialog with no title bar from a layout looked up by name. Its title and body are set
 * from string resource ids, and a close button dismisses it. The constructor is private, so
 * instances come only from Builder.create.
 */
package ixnevio.sdk.utl;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 用户协议和隐私政策对话框：标题、正文和一个关闭按钮
 */
public class IxnevioAgreementDialog extends Dialog {

    private IxnevioAgreementDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * String resource ids that stay 0 if never set. setText(0) then throws when create runs,
         * so set both before calling create.
         */
        private int title;
        private int message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public IxnevioAgreementDialog create() {
            // Final so that the close listener can dismiss this same instance.
            final IxnevioAgreementDialog dialog = new IxnevioAgreementDialog(context);
            // Has to come before setContentView, because window features cannot be requested once
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId(context, "ixnevio_sdk_agreement_dialog"), null);
            ((TextView) view.findViewById(ResourceUtils.getId(context, "ixnevio_tv_dialog_title"))).setText(title);
            ((TextView) view.findViewById(ResourceUtils.getId(context, "ixnevio_tv_dialog_message"))).setText(message);
            view.findViewById(ResourceUtils.getId(context, "ixnevio_b_dialog_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            // create does not show the dialog; the caller calls show() on it.
            return dialog;
        }
    }
}
