package unnamed;

/** A bundled wallpaper: its file name under the "wallpaper/" assets folder. */
public class BackgroundItem {
	private final String path;

	public BackgroundItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
