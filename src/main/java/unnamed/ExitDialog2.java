/*
 * Confirm/cancel dialog that inflates its own layout and forwards each button press to the
 * ConfirmListener given at construction.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ExitDialog2 extends Dialog {
	private Context context;
	private ConfirmListener listener;
	private Button confirmButton, cancelButton;
	
	public ExitDialog2(Context context, ConfirmListener listener) {
		// The second argument is a theme resource id passed straight to Dialog.
		super(context, 2131755210);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unnamed_exit_dialog);
		// Touching outside the dialog does not close it, so it closes through its buttons.
		setCanceledOnTouchOutside(false);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it still sees the dialog showing.
				listener.onConfirm();
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only notifies the listener and, unlike confirm, does not dismiss the
				// dialog.
				listener.onCancel();
			}
		});
	}
	
	public interface ConfirmListener {
		public void onConfirm();
		public void onCancel();
	}
}
