/*
 * Builds a dialog with no title that the user cannot cancel, whose content is one row of an
 * indeterminate spinner followed by the message in dark grey 15 sp text.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A progress dialog with a message; it can't be cancelled, the caller dismisses it. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, String message) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // 20 dp turned into whole pixels, e.g. 50 at density 2.5. The same value pads the row on
        // every side and keeps the text clear of the spinner.
        int pad = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextSize(15);
        text.setTextColor(Color.parseColor("#212121"));
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        setContentView(root);
    }
}
