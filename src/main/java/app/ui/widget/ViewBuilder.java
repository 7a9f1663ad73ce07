/*
 * Builds plain Android views in code from a fixed colour palette, with no XML layouts. Every
 * creator makes its labels through the private text helper and its filled shapes through rounded,
 * and dpToPx turns each dp size into pixels for the given context. Badges take their colours from
 * StatusType through applyStatusStyle, which createCard reuses once it has matched a status word.
 * The segmented control keeps its items in one array that every click handler shares, so
 * setSelectedIndex can restyle the whole set on each tap.
 */
package app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.IntConsumer;

/** Plain views built in code: titles, rows, cards, badges and a segmented control. */
public class ViewBuilder {

    /**
     * Fixed palette, parsed once when the class loads; text and rounded take these ints directly.
     */
    private static final int TEXT_PRIMARY = Color.parseColor("#212121");
    private static final int TEXT_SECONDARY = Color.parseColor("#757575");
    private static final int ACCENT = Color.parseColor("#1565C0");
    private static final int CHIP_IDLE = Color.parseColor("#ECEFF1");
    private static final int CARD_BG = Color.parseColor("#F7F9FA");
    private static final int CARD_STROKE = Color.parseColor("#E0E4E8");

    /** Badge colours: light fill with dark text, or solid fill with white text. */
    public enum StatusType {
        SUCCESS("#E6F4EA", "#1B5E20"), ERROR("#FDECEA", "#B71C1C"), WARNING("#FFF3E0", "#8A4B00"),
        INFO("#E3F2FD", "#0D47A1"), NEUTRAL("#ECEFF1", "#455A64"),
        SUCCESS_SOLID("#2E7D32", "#FFFFFF"), ERROR_SOLID("#C62828", "#FFFFFF");

        /**
         * Colour ints are parsed once per constant when the enum loads, so applyStatusStyle does
         * no parsing.
         */
        final int background, text;

        StatusType(String background, String text) {
            this.background = Color.parseColor(background);
            this.text = Color.parseColor(text);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds rather than truncates: at density 2.625, 3 dp gives 7.875, which becomes 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int resolveColor(Context context, int colorId) {
        // Context.getColor resolves the resource against that context's theme.
        return context.getColor(colorId);
    }

    public static Typeface mediumTypeface() {
        // A new Typeface request on each call; text uses it for emphasised labels.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface regularTypeface() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /** Status and navigation bars take the theme's dark primary colour. */
    public static void tintSystemBars(Activity activity) {
        TypedValue value = new TypedValue();
        // When the theme defines no colorPrimaryDark, the method returns and both bars keep their
        // current colours.
        if (!activity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)) return;
        Window window = activity.getWindow();
        window.setStatusBarColor(value.data);
        window.setNavigationBarColor(value.data);
    }

    public static void applyStatusStyle(TextView badge, StatusType type) {
        // 12 dp corners, and stroke 0 tells rounded to draw no border.
        badge.setBackground(rounded(type.background, 0, dpToPx(badge.getContext(), 12)));
        badge.setTextColor(type.text);
        // 8 dp at the sides and 3 dp top and bottom keep the badge tight around its text.
        int h = dpToPx(badge.getContext(), 8), v = dpToPx(badge.getContext(), 3);
        badge.setPadding(h, v, h, v);
    }

    public static TextView createBadge(Context context, String text, StatusType type) {
        // Colour 0 leaves the default text colour, which applyStatusStyle then replaces with the
        // type's colour.
        TextView badge = text(context, text, 12, 0, true);
        applyStatusStyle(badge, type);
        return badge;
    }

    /** Marks the item at index as selected (filled accent); null items are skipped. */
    public static void setSelectedIndex(TextView[] items, int index) {
        // Every non-null item is restyled, not only the old and new choice, so an index outside
        // the array leaves all items idle. With index 1 of three, item 1 turns accent with white
        // text and items 0 and 2 become grey chips.
        for (int i = 0; i < items.length; i++) {
            TextView item = items[i];
            if (item == null) continue;
            boolean selected = i == index;
            item.setSelected(selected);
            item.setBackground(rounded(selected ? ACCENT : CHIP_IDLE, 0, dpToPx(item.getContext(), 16)));
            item.setTextColor(selected ? Color.WHITE : TEXT_PRIMARY);
        }
    }

    /** Equal-width segments; a tap selects one and reports its index. */
    public static View createSegmentedControl(Context context, String[] labels, int selected, IntConsumer listener) {
        LinearLayout bar = new LinearLayout(context);
        bar.setPadding(0, 0, 0, dpToPx(context, 12));
        // Each click lambda captures this array, so a tap can reach and restyle its siblings.
        TextView[] items = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            items[i] = text(context, labels[i], 14, 0, true);
            items[i].setGravity(Gravity.CENTER);
            int p = dpToPx(context, 8);
            items[i].setPadding(p, p, p, p);
            // The view is restyled before the listener runs, so the listener sees the new
            // selection already shown; tapping the current segment reports it again.
            items[i].setOnClickListener(v -> {
                setSelectedIndex(items, index);
                listener.accept(index);
            });
            // Width 0 with weight 1 splits the bar equally: with three labels, each gets a third
            // of the width left after the margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // Only the gaps between segments get the 6 dp margin, so the last segment sits flush
            // with the end.
            lp.setMarginEnd(i < labels.length - 1 ? dpToPx(context, 6) : 0);
            bar.addView(items[i], lp);
        }
        // The starting selection is styled without calling the listener.
        setSelectedIndex(items, selected);
        return bar;
    }

    public static View createTitle(Context context, String title) {
        TextView tv = text(context, title, 16, TEXT_PRIMARY, true);
        tv.setPadding(0, 0, 0, dpToPx(context, 6));
        return tv;
    }

    /** Key on the left in grey, value on the right. */
    public static View createKeyValueRow(Context context, String key, String value) {
        LinearLayout row = new LinearLayout(context);
        int v = dpToPx(context, 4);
        row.setPadding(0, v, 0, v);
        // The key takes weight 1 and fills the spare width, which pushes the wrap-content value to
        // the end.
        row.addView(text(context, key, 14, TEXT_SECONDARY, false),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView val = text(context, value, 14, TEXT_PRIMARY, true);
        val.setGravity(Gravity.END);
        row.addView(val);
        return row;
    }

    /** A small card: title and subtitle, with the status as a badge coloured by its meaning. */
    public static View createCard(Context context, String title, String subtitle, String status) {
        LinearLayout card = new LinearLayout(context);
        card.setGravity(Gravity.CENTER_VERTICAL);
        int p = dpToPx(context, 10);
        card.setPadding(p, p, p, p);
        card.setBackground(rounded(CARD_BG, CARD_STROKE, dpToPx(context, 8)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(context, title, 14, TEXT_PRIMARY, true));
        texts.addView(text(context, subtitle, 13, TEXT_SECONDARY, false));
        card.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // Root locale keeps the matching independent of the device language; a null status becomes
        // "" and falls to NEUTRAL.
        String s = status == null ? "" : status.toLowerCase(java.util.Locale.ROOT);
        // "Overdue" lowers to "overdue" and maps to ERROR; any other word, such as "cancelled",
        // gets NEUTRAL.
        StatusType type = s.equals("paid") ? StatusType.SUCCESS : s.equals("overdue") ? StatusType.ERROR
                : s.equals("partial") ? StatusType.WARNING : s.equals("upcoming") ? StatusType.INFO : StatusType.NEUTRAL;
        // The badge shows the status as given, not the lowered form.
        card.addView(createBadge(context, status, type));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dpToPx(context, 6);
        // The params are set on the card itself, so a caller's plain addView keeps the full width
        // and the 6 dp top gap.
        card.setLayoutParams(lp);
        return card;
    }

    /** The trailing chevron of a tappable row. */
    public static View createIcon(Context context) {
        // The chevron is drawn as a text character, not an image.
        return text(context, "\u203A", 22, TEXT_SECONDARY, false);
    }

    /** Icon, label filling the width, then the trailing view. */
    public static LinearLayout createRow(Context context, int iconRes, String label, View trailing) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int v = dpToPx(context, 12);
        row.setPadding(0, v, 0, v);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        int size = dpToPx(context, 24);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(size, size);
        ip.setMarginEnd(dpToPx(context, 14));
        row.addView(icon, ip);
        row.addView(text(context, label, 15, TEXT_PRIMARY, false),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // trailing is added as it is; a view that already has a parent makes addView throw.
        row.addView(trailing);
        return row;
    }

    /** A centred empty-state: icon, title and message. */
    public static View createIconMessage(Context context, int iconRes, String title, String message) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int p = dpToPx(context, 32);
        box.setPadding(p, p, p, p);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        // The icon is tinted in the secondary text grey.
        icon.setColorFilter(TEXT_SECONDARY);
        int size = dpToPx(context, 48);
        box.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView t = text(context, title, 16, TEXT_PRIMARY, true);
        t.setPadding(0, dpToPx(context, 12), 0, dpToPx(context, 4));
        box.addView(t);
        TextView m = text(context, message, 14, TEXT_SECONDARY, false);
        m.setGravity(Gravity.CENTER);
        box.addView(m);
        return box;
    }

    /**
     * Builds every text view here: the size is in sp, colour 0 keeps the default colour, and
     * medium picks the medium sans family.
     */
    private static TextView text(Context context, String text, int sizeSp, int color, boolean medium) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(sizeSp);
        // 0 is the skip marker, so fully transparent black cannot be asked for here.
        if (color != 0) tv.setTextColor(color);
        tv.setTypeface(medium ? mediumTypeface() : regularTypeface());
        return tv;
    }

    private static GradientDrawable rounded(int fill, int stroke, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(radius);
        // The border is 1 px and is not scaled by density.
        if (stroke != 0) d.setStroke(1, stroke);
        return d;
    }
}
