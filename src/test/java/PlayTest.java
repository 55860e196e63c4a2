/*
 * Plays levels on the running canvas: each test pauses, lays a board of known numbers, resumes,
 * presses direction keys and checks the player's tile, the move count, the taken tiles and how a
 * stuck board ends the game. Frame n shows number n + 1, as layBoard sets it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Test;

public class PlayTest extends EmulatorHarness {
	@Test
	public void newGameLaysNumberedTilesWithThePlayerOnAHiddenTile() throws Exception {
		newGame();
		assertEquals(17, game.tiles.length);
		int numbers = 0;
		for (int y = 0; y < 17; y++) {
			assertEquals(16, game.tiles[y].length);
			for (int x = 0; x < 16; x++) {
				int span = game.tiles[y][x].getSpan();
				assertTrue(span >= 0 && span < 9);
				// Each span sets one bit, so more than one set bit proves the board holds at least
				// two different numbers.
				numbers |= 1 << span;
				assertEquals((x == game.posInTiles.x) && (y == game.posInTiles.y), !game.tiles[y][x].isVisible());
			}
		}
		assertTrue("one number everywhere", Integer.bitCount(numbers) > 1);
		assertEquals(0, game.moveCount);
	}

	@Test
	public void eachDirectionJumpsTheNeighboursNumberAndTakesTheTiles() throws Exception {
		int[][] moves = {{Canvas.KEY_NUM4, -1, 0}, {Canvas.KEY_NUM6, 1, 0}, {Canvas.KEY_NUM2, 0, -1}, {Canvas.KEY_NUM8, 0, 1},
			{Canvas.KEY_NUM1, -1, -1}, {Canvas.KEY_NUM3, 1, -1}, {Canvas.KEY_NUM7, -1, 1}, {Canvas.KEY_NUM9, 1, 1}};
		newGame();
		for (int i = 0; i < moves.length; i++) {
			int dx = moves[i][1];
			int dy = moves[i][2];
			layBoard(1, 8, 8);
			// Frame 2 makes the neighbour a 3, so for key 4 the player lands on column 5, columns
			// 7, 6 and 5 are taken and column 4 stays untaken.
			game.tiles[8 + dy][8 + dx].setFrame(2);
			resumeBoard();

			press(moves[i][0]);
			assertEquals("column after key " + (char) moves[i][0], 8 + 3 * dx, game.posInTiles.x);
			assertEquals("row after key " + (char) moves[i][0], 8 + 3 * dy, game.posInTiles.y);
			assertEquals(3, game.moveCount);
			for (int step = 1; step <= 4; step++) {
				assertEquals(step == 4, game.tiles[8 + step * dy][8 + step * dx].isUntaken());
			}
		}
	}

	@Test
	public void aMoveOffTheBoardOrAcrossATakenTileDoesNothing() throws Exception {
		newGame();
		layBoard(1, 0, 8);
		resumeBoard();
		press(Canvas.KEY_NUM4);
		assertEquals(0, game.posInTiles.x);

		layBoard(1, 2, 8);
		// A 3 to the left would land on column -1, so the move is refused.
		game.tiles[8][1].setFrame(2);
		resumeBoard();
		press(Canvas.KEY_NUM4);
		assertEquals(2, game.posInTiles.x);

		layBoard(1, 8, 8);
		resumeBoard();
		press(Canvas.KEY_NUM4, 2);
		// Two left steps reach column 6; the right step would land on taken column 7, so it is
		// ignored and the count stays 2.
		press(Canvas.KEY_NUM6);
		assertEquals(6, game.posInTiles.x);
		assertEquals(2, game.moveCount);
	}

	@Test
	public void noOpenDirectionEndsTheGameSavesTheScoreAndShowsTheResults() throws Exception {
		newGame();
		layBoard(9, 8, 8);
		// Every other tile shows 9, so a left step of 1 is the only open move; from column 7 every
		// 9-tile jump leaves the 16-column, 17-row board, so the game ends.
		game.tiles[8][7].setFrame(0);
		resumeBoard();
		press(Canvas.KEY_NUM4);
		waitState(7);
		assertEquals(1, game.moveCount);

		HighScores saved = new HighScores((NameForm) get(game, "nameForm"), 176, 220, Font.getDefaultFont());
		// The player's 1 point now heads the saved table.
		assertEquals(0, saved.findPlayerIndex());
		waitState(11);

		press(Canvas.KEY_NUM5);
		waitState(4);
		// No level is pending now: the cursor starts on New game, so 6 steps down reach Credits.
		choose(6);
		waitState(10);
		press(Canvas.KEY_NUM5);
		// After a listed score, leaving the credits returns to the results.
		waitState(11);
	}

	@Test
	public void aGameOverWithTheScoreUnlistedGoesToTheMenu() throws Exception {
		newGame();
		layBoard(9, 8, 8);
		// With no open move at all the game ends with 0 points, which the table doesn't list, so
		// it goes straight to the menu.
		resumeBoard();
		waitState(7);
		waitState(4);
		choose(6);
		waitState(10);
		press(Canvas.KEY_NUM5);
		waitState(4);
	}

	@Test
	public void poundPausesMovesAndMusicAndStarOpensTheMenuWhoseResumeKeepsTheBoard() throws Exception {
		newGame();
		Player music = (Player) get(game.music, "player");
		layBoard(1, 8, 8);
		resumeBoard();
		press(Canvas.KEY_POUND);
		// Paused, the music stops and a left key leaves the player on column 8.
		assertTrue(Player.STARTED != music.getState());
		press(Canvas.KEY_NUM4);
		assertEquals(8, game.posInTiles.x);

		press(Canvas.KEY_POUND);
		assertEquals(Player.STARTED, music.getState());
		// A move down leaves its released edge, which the menu must not take as a cursor move.
		press(Canvas.KEY_NUM8);
		assertEquals(9, game.posInTiles.y);

		press(Canvas.KEY_STAR);
		waitState(4);
		press(Canvas.KEY_NUM5);
		waitState(6);
		// Resume keeps the board as it was left: position, count and taken tiles.
		assertEquals(9, game.posInTiles.y);
		assertEquals(1, game.moveCount);
		assertFalse(game.tiles[9][8].isUntaken());
		assertTrue(game.tiles[10][8].isUntaken());
	}

	@Test
	public void soundOnPlaysTheTileSoundOnAMoveAndIsSaved() throws Exception {
		final int[] plays = new int[1];
		toMenu();
		choose(2);
		assertEquals("Sound On", ((String[]) get(game, "menuItem"))[3]);
		assertTrue(new Settings().soundOn);
		press(Canvas.KEY_NUM2, 2);
		press(Canvas.KEY_NUM5);
		waitState(6);

		// A proxy Player counts start calls, answering 0 where a long is returned and null
		// otherwise.
		game.soundPlayer = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("start")) {
					plays[0]++;
				}
				return (method.getReturnType() == long.class) ? (Object) Long.valueOf(0) : null;
			}
		});
		layBoard(1, 8, 8);
		resumeBoard();
		press(Canvas.KEY_NUM4);
		assertEquals(1, plays[0]);

		// Sound Off from the in-play menu, whose cursor starts on Resume, then back to the board.
		press(Canvas.KEY_STAR);
		// With a level pending the cursor starts on Resume, so three steps reach the sound item;
		// three steps up then return to Resume.
		choose(3);
		assertFalse(new Settings().soundOn);
		press(Canvas.KEY_NUM2, 3);
		press(Canvas.KEY_NUM5);
		waitState(6);
		press(Canvas.KEY_NUM4);
		assertEquals(6, game.posInTiles.x);
		assertEquals(1, plays[0]);
	}
}
