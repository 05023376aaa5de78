/*
 * Posted to the UI thread by EpgSingleFragment2 when the receiver profile switches; it clears the
 * list helper's data, if a helper exists, and then resets the fragment.
 */
package app.epg.single;

public final class BouquetRefreshTask implements Runnable {

	public BouquetRefreshTask(EpgSingleFragment2 epgSingleFragment) {
		this.fragment = epgSingleFragment;
	}

	public final EpgSingleFragment2 fragment;

	@Override
	public void run() {
		if (fragment.listHelper != null) {
			((EpgSingleFragment) fragment.listHelper).setData(null);
		}
		fragment.reset();
		if (fragment.getBouquet() != null) {
			String title = fragment.getBouquet().title;
		}
	}

}
