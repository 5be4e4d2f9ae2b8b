/* Stand-in for material-dialogs 0.9.x, whose served AAR needs the old support library (not served
 * here): MaterialDialog.Builder over android.app.AlertDialog, with only the calls the app makes. */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

/**
 * A dialog with a title, a message, a positive and a negative button.
 */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Context context) {
        super(context);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(@StringRes int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder content(@StringRes int content) {
            this.content = context.getText(content);
            return this;
        }

        public Builder positiveText(@StringRes int positiveText) {
            this.positiveText = context.getText(positiveText);
            return this;
        }

        public Builder negativeText(@StringRes int negativeText) {
            this.negativeText = context.getText(negativeText);
            return this;
        }

        /** Called when the positive button is pressed; the dialog then closes. */
        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        /** Called when the dialog is cancelled (back or a touch outside). */
        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public MaterialDialog build() {
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, (d, which) -> {
                    if (onPositive != null) {
                        onPositive.onClick(dialog, DialogAction.POSITIVE);
                    }
                });
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, (d, which) -> { });
            }
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
