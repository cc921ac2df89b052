package idv.xunqun.navier.v2;

/**
 * A tab of HomeActivity.
 */
public interface HomeFragment {
	void onRefreschClicked();
}
