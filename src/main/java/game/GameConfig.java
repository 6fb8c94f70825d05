package game;

/**
 * Build switches.
 */
public final class GameConfig implements GameService {

	/** Prints resource warnings while loading actors. */
	public static final boolean debug = false;
}
