/**
 * Serves the game's user-interface texts by index from a single table of English strings; index 35
 * is the longer game description shown in the alert.
 */
public final class Strings {
	/**
	 * Indexes must stay stable, as callers such as Alerts, NameForm and HighScores fetch texts by
	 * number; new texts go at the end.
	 */
	private static final String[][] strings = new String[][] {
		new String[] {
			"Resume",																// 0
			"New game",																// 1
			"High scores",															// 2
			"Game controls",														// 3
			"How to play",															// 4
			"Credits",																// 5
			"Quit",																	// 6
			"Loading, please wait...",												// 7
			"Presents",																// 8
			"Level",																// 9
			"No More Move!",														// 10
			"You Win",																// 11
			"Level Completed",														// 12
			"Press 5 to Start",														// 13
			"Controls",																// 14
			"Keys",																	// 15
			"Actions",																// 16
			"Move up",																// 17
			"Move down",															// 18
			"Move left",															// 19
			"Move right",															// 20
			"Select or Fire",														// 21
			"Menu",																	// 22
			"Pause",																// 23
			"Paused",																// 24
			"Enter your name",														// 25
			"OK",																	// 26
			"Actions",																// 27
			"Score",																// 28
			"Sound On",																// 29
			"Sound Off",															// 30
			"Music On",																// 31
			"Music Off",															// 32
			"Highscore",															// 33
			"Move diagonally",														// 34
			"Tiles Collector is a very simple and addictive game of greed. " +		// 35
			"Try to capture as many numbers as possible without boxing yourself " +
			"in. \n" +
			"The object of the game is to eliminate as many tiles as you can " +
			"until you can no longer move the target. \n"
		}
	};
	
    /**
     * Always reads the first and only table, so an index outside 0 to 35 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String get(int id) {
    	return strings[0][id];
    }
}
