/*
 * Builds a dialog without a layout file. The constructor makes a vertical column with icon, title
 * and message text, then a body container and a button row, all inside a scroll view. The setters
 * fill the three text views and hide any that stay empty. Options and inputs are added to the body
 * in call order, and buttons go into the row. Every public adder returns the builder for chaining
 * except addInput, which returns the field. Nothing appears until show is called, and every size
 * goes through dp so it scales with screen density.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog put together in code: an emoji icon, title, message, then options, inputs and the
 * buttons, in the order they are added.
 */
public class DialogBuilder {

    private final Activity activity;
    private final Dialog dialog;
    /**
     * All three start hidden because addText is given null; each appears only after its setter
     * gets non-empty text.
     */
    private final TextView icon, title, message;
    /**
     * The body sits between the message and the buttons, so options and inputs always come before
     * the button row.
     */
    private final LinearLayout body, buttons;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        // Drops the window's own title bar, since the title is drawn as a view in the column.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        // Sides and top get 20dp, but the bottom only 8dp, under the button row.
        root.setPadding(pad, pad, pad, dp(8));
        icon = addText(root, 32, Color.BLACK, false, null);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        title = addText(root, 18, Color.parseColor("#212121"), true, null);
        message = addText(root, 14, Color.parseColor("#616161"), false, null);
        body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        root.addView(body);
        buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        root.addView(buttons);
        // Long content, such as many options, stays reachable by scrolling inside the dialog.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);
        dialog.setContentView(scroll);
    }

    public DialogBuilder setIcon(String emoji) {
        return show(icon, emoji);
    }

    public DialogBuilder setTitle(String text) {
        return show(title, text);
    }

    public DialogBuilder setMessage(String text) {
        return show(message, text);
    }

    /** A tappable row with a label and an optional subtitle. */
    public DialogBuilder addOption(String label, String subtitle, Runnable action) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(12), dp(10), dp(12), dp(10));
        row.setBackgroundColor(Color.parseColor("#F5F5F5"));
        addText(row, 15, Color.parseColor("#212121"), true, label);
        addText(row, 13, Color.parseColor("#757575"), false, subtitle);
        // The tap only runs the action; the dialog stays open unless the action calls dismiss.
        // Buttons work the same way.
        row.setOnClickListener(v -> action.run());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        body.addView(row, lp);
        return this;
    }

    /** A single-line input with the hint and a length limit; the caller reads it. */
    public EditText addInput(String hint, int maxLength) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setSingleLine(true);
        // Replaces any other filters on the field, so the only limit is this character count.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        body.addView(input);
        return input;
    }

    public DialogBuilder setPositiveButton(String text, Runnable action) {
        // Added at the end of a row aligned to the end, so the positive button sits rightmost.
        buttons.addView(newButton(text, action));
        return this;
    }

    public DialogBuilder setNegativeButton(String text, Runnable action) {
        // The negative button sits to the left of the positive one.
        buttons.addView(newButton(text, action), 0);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private Button newButton(String text, Runnable action) {
        Button b = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        b.setText(text);
        b.setOnClickListener(v -> action.run());
        return b;
    }

    private DialogBuilder show(TextView view, String text) {
        view.setText(text);
        // Null or "" hides the view, but whitespace-only text keeps it visible.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /** A text view, hidden while it has no text. */
    private TextView addText(LinearLayout parent, int sizeSp, int color, boolean bold, String text) {
        TextView tv = new TextView(activity);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        if (bold) tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setPadding(0, dp(4), 0, dp(4));
        parent.addView(tv);
        show(tv, text);
        return tv;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and rounds: at density 2.0, dp(20) is 40
        // pixels, and at 1.5, dp(8) is 12.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
