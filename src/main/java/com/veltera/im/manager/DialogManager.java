/*
 * Builds the app's dialogs. The question and confirmation methods all lead to one builder that
 * shows the dialog at once and returns it. The loading dialog is built but left for the caller to
 * show and dismiss. The pay-password dialog shows itself and reports the typed digits through
 * InputDialogOnClickListener.
 */
package com.veltera.im.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.PayPwdEditText;

/**
 * The app's dialogs: questions with two answers, confirmations and the loading dialog.
 */
public class DialogManager {

    public interface ConfirmOnClickListener {
        void onConfirm();
    }

    public interface InputDialogOnClickListener {
        void onClick(String payPwd);
    }

    /** A question answered with 确定 or 取消; the cancel listener may be null. */
    public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener negative, DialogInterface.OnCancelListener cancel) {
        // Uses fixed button texts; the overload below takes custom ones.
        return showDialog(context, message, "确定", positive, "取消", negative, cancel);
    }

    public static AlertDialog showDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positive,
                                         String negativeText, DialogInterface.OnClickListener negative, DialogInterface.OnCancelListener cancel) {
        // show() both creates and displays the dialog, so the caller gets one already on screen. A
        // button with a null listener still closes the dialog when tapped, as AlertDialog does for
        // every button.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative)
                .setOnCancelListener(cancel)
                .show();
    }

    public static AlertDialog showConfirmDialog(Context context, int messageId, ConfirmOnClickListener listener) {
        // The button texts come from string resources here, unlike the fixed texts in showDialog.
        return showConfirmDialog(context, messageId, context.getString(R.string.action_confirm), context.getString(R.string.action_cancel), listener);
    }

    public static AlertDialog showConfirmDialog(Context context, int messageId, String confirmText, String cancelText,
                                                final ConfirmOnClickListener listener) {
        return showDialog(context, context.getString(messageId), confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel has no listener and neither does a back-press cancel, so only the confirm
                // button reaches the listener, which therefore must not be null.
                listener.onConfirm();
            }
        }, cancelText, null, null);
    }

    public static AppCompatDialog createLoadingDialog(Activity activity) {
        return createLoadingDialog(activity, activity.getString(R.string.str_loading_wait));
    }

    public static AppCompatDialog createLoadingDialog(Activity activity, String message) {
        AppCompatDialog dialog = new AppCompatDialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px, at 3.0 it is 48 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        // Back presses and outside taps cannot close it, so whoever shows it must also dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    /** Asks for the 6-digit payment password for paying money; the listener gets the digits once all are typed. */
    public static void showInputDialog(Activity activity, String icon, String money, final InputDialogOnClickListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_input_pay_password, null);
        GlideLoader.LoderAvatar(activity, icon, (ImageView) view.findViewById(R.id.payIcon));
        ((TextView) view.findViewById(R.id.payMoney)).setText("¥ " + money);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).show();
        PayPwdEditText payPwd = (PayPwdEditText) view.findViewById(R.id.payPwd);
        payPwd.initStyle(R.drawable.bg_edittext_invite, 6, 1.0F, R.color.title_color, R.color.title_color, 24);
        payPwd.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                // The dialog is dismissed first, so it is gone whatever the listener goes on to
                // do.
                dialog.dismiss();
                listener.onClick(str);
            }
        });
        view.findViewById(R.id.payClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not call the listener, so the caller is not told when the payment
                // is abandoned.
                dialog.dismiss();
            }
        });
    }
}
