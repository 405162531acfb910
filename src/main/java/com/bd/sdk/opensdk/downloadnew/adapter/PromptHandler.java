package com.bd.sdk.opensdk.downloadnew.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.bd.sdk.opensdk.util.DialogHub;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.landarix.feiji.StringDecoder;
import com.ss.android.download.api.config.DownloadUiFactory;
import com.ss.android.download.api.model.DialogModel;

import java.lang.ref.WeakReference;

public class PromptHandler implements DownloadUiFactory {
    private final WeakReference<Context> contextRef;

    private String defaultMessage;

    public PromptHandler(Context context) {
        contextRef = new WeakReference<>(context);
        defaultMessage = StringDecoder.decode("");
    }

    @Override
    public void showToast(Context context, String message, Drawable icon, int duration) {
        String text = message;
        if (!TextUtils.isEmpty(defaultMessage) && defaultMessage.equals(message)) {
            text = StringDecoder.decode("");
        }

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog showDialog(DialogModel promptInfo) {
        return showAlertDialog(promptInfo);
    }

    public AlertDialog showAlertDialog(final DialogModel config) {
        if (config == null) {
            return null;
        }
        
        if (config.context == null || !(config.context instanceof Activity)) {
            showDownloadPrompt(config);
            return null;
        }

        Activity activity = (Activity) config.context;
        return buildAlertDialog(activity, config);
    }

    private AlertDialog buildAlertDialog(Activity activity, final DialogModel config) {
        int themeResId = ResourceUtils.getStyleId(
                activity,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 
                        StringDecoder.decode("") :
                        StringDecoder.decode("")
        );
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeResId)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.listener != null) {
                            config.listener.onPositiveClick(dialog);
                        }
                    }
                })
                .setNegativeButton(config.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.listener != null) {
                            config.listener.onNegativeClick(dialog);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (config.listener != null) {
                            config.listener.onCancel(dialog);
                        }
                    }
                });
        
        if (config.icon != null) {
            builder.setIcon(config.icon);
        }
        
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        
        return alertDialog;
    }

    class DialogHandle implements DialogInterface {
        @Override
        public void cancel() {
        }

        @Override
        public void dismiss() {
        }
    }

    private void showDownloadPrompt(final DialogModel config) {
        DialogHub.DialogCallback dialogCallback = new DialogHub.DialogCallback() {
            @Override
            public void onComplete() {
                if (config.listener != null) {
                    config.listener.onPositiveClick(new DialogHandle());
                }
            }

            @Override
            public void onCancel() {
                if (config.listener != null) {
                    config.listener.onNegativeClick(new DialogHandle());
                }
            }

            @Override
            public void onError() {
                if (config.listener != null) {
                    config.listener.onCancel(new DialogHandle());
                }
            }
        };
        DialogHub.show(String.valueOf(config.hashCode()), config.title, config.message, dialogCallback);
    }
}
