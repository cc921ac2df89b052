package idv.xunqun.navier.screen;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the later screens (screen.**): a support FragmentActivity that hosts their fragments.
 */
public class BaseActivity extends FragmentActivity {
}
