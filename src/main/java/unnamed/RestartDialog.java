/*
 * Shows a modal message dialog saying a restart is needed. The close icon is hidden, so the
 * confirm button is the only way out; it dismisses the dialog and then calls the supplied
 * listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RestartDialog extends Dialog {
    private Context context;
    private RestartListener listener;
    private TextView messageText;
    private Button confirmButton;
    private ImageView closeIcon;

    /**
     * Callback for the confirm button; the dialog itself restarts nothing.
     */
    public interface RestartListener {
        void onConfirm();
    }

    public RestartDialog(Context context, RestartListener listener) {
        super(context, R.style.ExitDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_sdk_include_message);

        // Both touch-outside and back-key cancellation are turned off, so only the confirm button
        // closes the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        closeIcon = (ImageView) this.findViewById(R.id.iv_message_close);
        closeIcon.setVisibility(View.GONE);
        messageText = (TextView) this.findViewById(R.id.tv_message_content);
        messageText.setText("        游戏中有重大更新需要重启后才能生效,谢谢你的支持，祝你游戏愉快！");

        confirmButton = (Button) this.findViewById(R.id.button_message_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is not null-checked; a null listener throws on click after the
                // dialog has been dismissed.
                listener.onConfirm();
            }
        });
    }
}
