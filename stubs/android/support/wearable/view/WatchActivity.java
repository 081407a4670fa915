// Stand-in for the Wear preview support library's WatchActivity: the watch app's activity base,
// here a plain Activity.
package android.support.wearable.view;

import android.app.Activity;

public class WatchActivity extends Activity {
}
