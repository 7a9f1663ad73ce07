// Stand-in for androidx.activity's ActivityResultLauncher: starts the request registered by AppCompatActivity.registerForActivityResult.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
