package game;

/**
 * Constants shared by every class of the game; implementing classes read them without a prefix.
 */
public interface GameService {

	/** Dialog text colour by actor class. */
	public static final int[] actorColors = {
		0xf5f7d0, 0xf5f7d0, 0xf5f7d0, 0xf5f7d0, 0xffd040, 0x80ff80, 0x80ff80, 0x80ff80, 0x80ff80, 0x80ff80,
		0x80ff80, 0x80ff80, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xff6060, 0xff6060, 0xff6060, 0xc0a080
	};

	/** Row height of dialog text drawn with the system font. */
	public static final int dialogLineH = 16;

	/**
	 * Height of each loading-text character above the bottom edge. The screens read entries from
	 * index 1 up to the last, one character further back each, so the bump travels along the text.
	 */
	public static final int[] waveOffsets = {
		20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 24, 28, 32, 28, 24, 20,
		20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20
	};

	/** Horizontal step of one loading-text character. */
	public static final int charWidth = 14;
}
