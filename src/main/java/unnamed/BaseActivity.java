package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's activities share the support library's action bar and fragment manager through this
 * base.
 */
public class BaseActivity extends AppCompatActivity {
}
