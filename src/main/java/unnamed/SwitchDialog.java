/*
 * Shows a two-button confirmation dialog. Confirm dismisses it and then calls the supplied
 * listener; cancel only dismisses it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SwitchDialog extends Dialog {
    public interface ConfirmListener {
        void onConfirm();
    }

    private Button confirmButton;
    private Button cancelButton;
    private Context context;
    private ConfirmListener listener;

    public SwitchDialog(Context context, ConfirmListener listener) {
        super(context, R.style.ExitDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switcha_dialog);

        // Only touch-outside cancelling is turned off; the back key can still close the dialog,
        // and then no listener runs.
        this.setCanceledOnTouchOutside(false);
        confirmButton = (Button) this.findViewById(R.id.dialog_confirm);
        cancelButton = (Button) this.findViewById(R.id.dialog_cancel);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener runs after it has
                // closed; a null listener throws here.
                SwitchDialog.this.dismiss();
                listener.onConfirm();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchDialog.this.dismiss();
            }
        });
    }
}
