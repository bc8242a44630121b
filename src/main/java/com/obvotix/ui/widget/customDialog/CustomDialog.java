/*
 * A dialog made from dialog_normal_layout with a title and two buttons. Its content is filled in
 * only by Builder. Builder keeps the title, the button texts and the listeners, and create
 * inflates the layout and sets its texts. It also wires each button to call its listener with the
 * dialog and that button's DialogInterface constant. The dialog does not dismiss itself, so a
 * listener must call dismiss to close it.
 */
package com.obvotix.ui.widget.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvotix.app.R;

/**
 * A dialog with a title and two buttons, built with {@link Builder}. A button click calls its
 * listener with the dialog; the listener decides whether to dismiss it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            // The dialog uses the R.style.Dialog theme.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // The layout is inflated with no parent and then set as the dialog's content view.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // Each button passes BUTTON_POSITIVE or BUTTON_NEGATIVE as which, so one listener can
            // serve both buttons and tell them apart.
            bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is forwarded as the dialog plus which.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
