/*
 * Stand-in for the ad service's banner listener (not rebuilt). The banner stand-in never loads an
 * ad, so these are never called.
 */
package unnamed;

public class AdListener {
	public void a() {
	}

	public void b() {
	}

	public void d() {
	}
}
