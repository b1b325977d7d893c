package ex.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Locale;

/**
 * Shows boot progress on the main looper: 1 download progress (0..1), 2 an error text, 3 the step
 * dots, 4 the progress labels.
 */
public class BootViewUiHandler extends Handler {
	final BootView view;

	BootViewUiHandler(BootView view){
		// Bound to the main looper, so updateBy may be called from any thread.
		super(Looper.getMainLooper());
		this.view = view;
	}

	public void updateBy(int what, Object obj){
		sendMessage(obtainMessage(what, obj));
	}

	@Override public void handleMessage(Message msg){
		switch(msg.what){
			case 1:
				// msg.obj must be a Double here and a String elsewhere; 0.4567 shows "45.67%",
				// with Locale.US keeping the decimal point.
				view._textPrompt.setText(String.format(Locale.US, "%.2f%%", ((Double)msg.obj) * 100));
				break;
			case 2:
				view._textError.setText((String)msg.obj);
				break;
			case 3:
				view._textStep.setText((String)msg.obj);
				break;
			case 4:
				view._textPrompt.setText((String)msg.obj);
				break;
		}
	}
}
