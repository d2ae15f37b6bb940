package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AppCompat's AppCompatActivity, which can't be linked here (../shared/NOTES.md): a
 * plain Activity, since the app calls none of AppCompat's own members.
 */
public class AppCompatActivity extends Activity {
}
