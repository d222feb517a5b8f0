package t5;

import android.app.Activity;

/**
 * Stand-in for the app framework's base activity that MainActivity extends: a plain Activity.
 */
public class c_2 extends Activity {

}
