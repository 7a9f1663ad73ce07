package helper;

import android.app.Activity;

/** The screen header: the activity title, which the action bar shows. */
public class ActivityHeader {

    public static void setTitle(Activity activity, String title) {
        activity.setTitle(title);
    }
}
