/*
 * Fills the high-score table through the name form and submit, saves it, and reads the store back
 * into fresh tables, the second one built after stores stop opening.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class HighScoresTest extends EmulatorHarness {
	@Test
	public void knownNamesKeepOneEntryNewNamesBeatLastPlaceAndTheStoreReadsBackSorted() throws Exception {
		toMenu();
		HighScores scores = (HighScores) get(game, "highScores");
		submit(scores, "Ann", 30);
		// A name differing only in case is the same player: ANN's lower 20 leaves the one Ann 30
		// entry, and ann's 40 later replaces it, spelling included.
		submit(scores, "ANN", 20);
		assertEquals("Ann 30,Noname 0,Noname 0,Noname 0,Noname 0,Noname 0", entries(scores));
		submit(scores, "ann", 40);
		submit(scores, "Bob", 10);
		submit(scores, "Cid", 50);
		submit(scores, "Dan", 5);
		submit(scores, "Eve", 4);
		submit(scores, "Fay", 3);
		// Gus's 3 only ties last-place Fay 3 and stays out; Hal's 6 then beats it, drops Fay and
		// sits at index 3.
		submit(scores, "Gus", 3);
		submit(scores, "Hal", 6);
		scores.save();

		HighScores loaded = new HighScores((NameForm) get(game, "nameForm"), 176, 220, Font.getDefaultFont());
		assertEquals("Cid 50,ann 40,Bob 10,Hal 6,Dan 5,Eve 4", entries(loaded));
		// The form still holds Hal, the last name entered.
		assertEquals(3, loaded.findPlayerIndex());

		// A store that can't be opened gives the six empty entries, and saving leaves the game going.
		failStores();
		loaded = new HighScores((NameForm) get(game, "nameForm"), 176, 220, Font.getDefaultFont());
		assertEquals("Noname 0,Noname 0,Noname 0,Noname 0,Noname 0,Noname 0", entries(loaded));
		scores.save();
	}

	private void submit(HighScores scores, String name, int score) throws Exception {
		enterName(name);
		scores.submit(score);
	}

	private static String entries(HighScores scores) throws Exception {
		Vector list = (Vector) get(scores, "scores");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			ScoreEntry entry = (ScoreEntry) list.elementAt(i);
			text.append((i == 0) ? "" : ",").append(entry.name).append(' ').append(entry.score);
		}
		return text.toString();
	}
}
