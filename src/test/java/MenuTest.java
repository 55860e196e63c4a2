/*
 * Checks each main-menu action by pressing keys on the running canvas and waiting for the state,
 * screen or setting it should produce. With no level pending, choose(n) lands on menuItem index 1
 * + n, since the cursor starts on index 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends EmulatorHarness {
	@Test
	public void keysReachTheActionsAndResumeIsOfferedOnlyDuringALevel() throws Exception {
		toMenu();
		// Before a game the cursor starts on New game; up wraps to Quit and down wraps back.
		press(Canvas.KEY_NUM2);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		waitState(6);

		// Star opens the menu while a level is pending, so the cursor starts on Resume and 5
		// returns to the board.
		press(Canvas.KEY_STAR);
		waitState(4);
		press(Canvas.KEY_NUM5);
		waitState(6);
	}

	@Test
	public void musicToggleSavesTheSettingAndChangesLabelAndMusicAtOnce() throws Exception {
		toMenu();
		assertEquals(Player.STARTED, music().getState());

		// One step down from New game reaches index 2, the music item; Settings is rebuilt from
		// the store to check the saved value.
		choose(1);
		assertEquals("Music Off", ((String[]) get(game, "menuItem"))[2]);
		assertFalse(new Settings().musicOn);
		assertTrue(Player.STARTED != music().getState());

		// The cursor stays on the music item, so 5 toggles it back.
		press(Canvas.KEY_NUM5);
		assertEquals("Music On", ((String[]) get(game, "menuItem"))[2]);
		assertTrue(new Settings().musicOn);
		assertEquals(Player.STARTED, music().getState());

		// A store that can't be opened keeps the defaults, and the toggle still works.
		failStores();
		assertTrue(new Settings().musicOn);
		press(Canvas.KEY_NUM5);
		assertEquals("Music Off", ((String[]) get(game, "menuItem"))[2]);
		assertTrue(Player.STARTED != music().getState());
	}

	@Test
	public void highScoresShowsTheResultsAndFiveGoesBack() throws Exception {
		toMenu();
		choose(3);
		waitState(11);
		press(Canvas.KEY_NUM5);
		waitState(4);
	}

	@Test
	public void gameControlsShowsTheKeyTableAndFiveGoesBack() throws Exception {
		toMenu();
		choose(4);
		waitState(9);
		press(Canvas.KEY_NUM5);
		waitState(4);
	}

	@Test
	public void howToPlayShowsTheRulesUntilDismissed() throws Exception {
		toMenu();
		choose(5);
		// The Alert is shown through Display.setCurrent, which takes effect later, so the test
		// polls for it.
		for (int i = 0; (i < 250) && !(current() instanceof Alert); i++) {
			Thread.sleep(20);
		}
		Alert alert = (Alert) current();
		assertEquals(Strings.get(35), alert.getString());
		assertEquals(Alert.FOREVER, alert.getTimeout());
	}

	@Test
	public void creditsScrollAndFiveGoesToTheMenuBeforeAnyGame() throws Exception {
		toMenu();
		choose(6);
		waitState(10);
		int top = ((Integer) get(game, "creditsY")).intValue();
		Thread.sleep(200);
		// creditsY shrinking over 200 ms shows the text scrolling upward.
		assertTrue(((Integer) get(game, "creditsY")).intValue() < top);
		press(Canvas.KEY_NUM5);
		waitState(4);
	}

	@Test
	public void quitEndsTheLoopClosesTheMusicAndDestroysTheMidlet() throws Exception {
		toMenu();
		// Up from New game wraps to the last item, Quit.
		press(Canvas.KEY_NUM2);
		press(Canvas.KEY_NUM5);
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertNull(get(game.music, "player"));
		// A different current MIDlet shows this one was destroyed.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	private Player music() throws Exception {
		return (Player) get(game.music, "player");
	}
}
