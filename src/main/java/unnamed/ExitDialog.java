/*
 * Shows a full-screen confirmation dialog with no title, built from the exit_dialog layout, and
 * forwards its two button presses to the ExitListener given at construction. onCreate sets the
 * window features before setting the content, then wires the confirm and cancel buttons. The
 * cancel path also dismisses the dialog itself, while the confirm path only calls the listener and
 * leaves dismissal to it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class ExitDialog extends Dialog {
	private Button confirmButton;
	private Button cancelButton;
	private Context context;
	private ExitListener listener;

	public ExitDialog(Context context, ExitListener listener) {
		super(context, R.style.ExitDialog);
		this.context = context;
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because the platform
		// rejects feature requests once content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.exit_dialog);
		// Touches outside the dialog do not close it, so the two buttons are the way out.
		this.setCanceledOnTouchOutside(false);
		// The hide-navigation and immersive-sticky flags exist only from KitKat (API 19), so older
		// devices get just the fullscreen window flag.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			Logger.debug("SdkInvoker", "SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
		}
		confirmButton = (Button) findViewById(R.id.dialog_confirm);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener hears about the cancel before the dialog is dismissed.
				listener.onCancel();
				ExitDialog.this.dismiss();
			}
		});
	}
	
	@Override  
    public void onDetachedFromWindow()  
    {  
        super.onDetachedFromWindow();  
    }  

	public interface ExitListener {
		public void onConfirm();

		public void onCancel();
	}
}
