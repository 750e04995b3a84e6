package unnamed;

/** Holds the image of type T that a screen is given (the pattern screens keep the wallpaper). */
public class ImageLoader<T> {
	private final Class<T> type;
	private T image;

	public ImageLoader(Class<T> type) {
		this.type = type;
	}

	public void setImage(T image) {
		this.image = type.cast(image);
	}
}
