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
import com.ss.android.a.a.a.i;
import com.ss.android.event.payload.c;

import java.lang.ref.WeakReference;

public class PromptHandler implements i {
    private final WeakReference<Context> contextRef;

    private String defaultMessage;

    public PromptHandler(Context context) {
        contextRef = new WeakReference<>(context);
        defaultMessage = StringDecoder.decode("");
    }

    @Override
    public void a(Context context, String message, Drawable icon, int duration) {
        String text = message;
        if (!TextUtils.isEmpty(defaultMessage) && defaultMessage.equals(message)) {
            text = StringDecoder.decode("");
        }

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog b(c promptInfo) {
        return showAlertDialog(promptInfo);
    }

    public AlertDialog showAlertDialog(final c config) {
        if (config == null) {
            return null;
        }
        
        if (config.a_4 == null || !(config.a_4 instanceof Activity)) {
            showDownloadPrompt(config);
            return null;
        }

        Activity activity = (Activity) config.a_4;
        return buildAlertDialog(activity, config);
    }

    private AlertDialog buildAlertDialog(Activity activity, final c config) {
        int themeResId = ResourceUtils.getStyleId(
                activity,
                Build.VERSION.SDK_INT >= 21 ? 
                        StringDecoder.decode("") :
                        StringDecoder.decode("")
        );
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeResId)
                .setTitle(config.b)
                .setMessage(config.c_3)
                .setPositiveButton(config.d, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.h != null) {
                            config.h.a(dialog);
                        }
                    }
                })
                .setNegativeButton(config.e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.h != null) {
                            config.h.b(dialog);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (config.h != null) {
                            config.h.c(dialog);
                        }
                    }
                });
        
        if (config.g != null) {
            builder.setIcon(config.g);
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

    private void showDownloadPrompt(final c config) {
        DialogHub.DialogCallback dialogCallback = new DialogHub.DialogCallback() {
            @Override
            public void onComplete() {
                if (config.h != null) {
                    config.h.a(new DialogHandle());
                }
            }

            @Override
            public void onCancel() {
                if (config.h != null) {
                    config.h.b(new DialogHandle());
                }
            }

            @Override
            public void onError() {
                if (config.h != null) {
                    config.h.c(new DialogHandle());
                }
            }
        };
        DialogHub.show(String.valueOf(config.hashCode()), config.b, config.c_3, dialogCallback);
    }
}
