package game;

/**
 * Consistency checks and trace output, active only while enabled.
 */
public final class Debug implements GameService {

	public static boolean enabled = false;
	public static boolean traceKeys = false;
	/** Actors on the active list, counted by spawn and release. */
	public static int activeCount;

	public static final void check(boolean condition, String message) {
		if (enabled && !condition) {
			throw new IllegalStateException(message);
		}
	}

	public static final void log(String message) {
		if (enabled) {
			System.out.println(message);
		}
	}

	public static final void logCount() {
		activeCount++;
		log(" ++ _active_actors_count " + activeCount);
	}
}
