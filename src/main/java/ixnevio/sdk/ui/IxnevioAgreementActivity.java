/*
 * Shows the agreement layout as this activity's content, sizes the window to the dilog_width and
 * dilog_height dimens through BaseActivity.Builder, and finishes when the ixnevio_iv_back view is
 * tapped.
 */
package ixnevio.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import ixnevio.sdk.utl.CommonUtils;
import ixnevio.sdk.utl.ResourceUtils;

/**
 * 优开协议说明页面
 */
public class IxnevioAgreementActivity extends BaseActivity {
    /**
     * Hides BaseActivity's protected context; both end up set to this activity.
     */
    private Context context;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated with no parent, so the layout root's own layout params are not applied;
        // Builder.build sets the window size instead.
        contentView = factory.inflate(ResourceUtils.getLayoutId(context, "ixnevio_sdk_agreement_activity"), null);

        setContentView(contentView);
        show();
    }

    public void show() {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that CommonUtils.isFastDoubleClick reports as repeats are ignored.
                if (CommonUtils.isFastDoubleClick())
                    return;
                int id = v.getId();
                if (id == ResourceUtils.getId(context, "ixnevio_iv_back")) {
                    finish();
                }
            }
        };
        // BaseActivity ignores back, so ixnevio_iv_back is the way to close this screen. The size
        // dimens match the Builder defaults.
        Builder builder = new Builder(context);
        builder.heightDimenRes(ResourceUtils.getDimenId(context, "dilog_height"))
                .widthDimenRes(ResourceUtils.getDimenId(context, "dilog_width"))
                .setView(contentView)
                .addViewOnclick(ResourceUtils.getId(context, "ixnevio_iv_back"), listener);
        builder.build();
    }

}
