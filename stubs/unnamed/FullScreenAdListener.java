/*
 * Stand-in for the listener of the ad service's full-screen ad (not rebuilt).
 */
package unnamed;

public interface FullScreenAdListener {
	void onClosed();
}
