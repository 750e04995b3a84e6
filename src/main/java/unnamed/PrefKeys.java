package unnamed;

/**
 * Names of the stores and keys under which ObjectStore keeps the patterns: the lock pattern, and
 * the pattern drawn on the edit screen that the confirm screen compares against.
 */
public class PrefKeys {
	public static final String PATTERN_STORE = "pattern.store";
	public static final String PATTERN_KEY = "pattern";
	public static final String CONFIRM_STORE = "confirm.store";
	public static final String CONFIRM_KEY = "confirm";
}
