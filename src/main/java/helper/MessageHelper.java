package helper;

import android.app.Activity;

import dialogs.LoadingDialog;

public class MessageHelper {

    /** A loading dialog with the message; the caller shows and dismisses it. */
    public static LoadingDialog createLoadingDialog(Activity activity, String message) {
        return new LoadingDialog(activity, message);
    }
}
