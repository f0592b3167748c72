package app.notch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base of every screen of the program: the main activities, the page hosts and, through
 * com.zentenix.notchscreenview.activity.BaseActivity, the older Kotlin screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** The manager that holds this screen's dialog fragments (colour pickers and the like). */
    public final FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }
}
