/**
 * One line of the high scores: a player name and its score.
 */
public final class ScoreEntry {
	public String name;
	public int score;

	public ScoreEntry(String name, int score) {
		this.name = name;
		this.score = score;
	}
}
