// Stand-in for androidx.appcompat's AppCompatActivity: an Activity whose back presses go through its
// OnBackPressedDispatcher, and which has ProcessLifecycleOwner watch the app's activities.
package androidx.appcompat.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.ProcessLifecycleOwner;

public class AppCompatActivity extends Activity {
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(super::onBackPressed);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProcessLifecycleOwner.attach(getApplication());
        super.onCreate(savedInstanceState);
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }
}
