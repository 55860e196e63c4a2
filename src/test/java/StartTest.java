/*
 * Follows the canvas from launch to the menu: the states it passes through, the name form opened
 * by 5, and the name stored on OK.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends EmulatorHarness {
	@Test
	public void startShowsLogoThenPresentsThenTitleAndFiveOpensNameForm() throws Exception {
		StringBuffer seen = new StringBuffer();
		for (int i = 0; (i < 500) && (state() != 3); i++) {
			// A state is recorded only when it differs from the last one seen, so the string lists
			// each change once.
			if ((seen.length() == 0) || (seen.charAt(seen.length() - 1) != (char) ('0' + state()))) {
				seen.append(state());
			}
			Thread.sleep(10);
		}
		assertTrue("states " + seen, seen.toString().endsWith("12"));

		waitState(3);
		press(Canvas.KEY_NUM5);
		Object form = get(game, "nameForm");
		assertSame(form, waitCurrent(form));
	}

	@Test
	public void okStoresTheNameOrPlayerWhenEmptyAndShowsTheMenu() throws Exception {
		waitState(3);
		press(Canvas.KEY_NUM5);
		NameForm form = (NameForm) current();

		enterName("");
		// An empty name is stored as Player.
		assertEquals("Player", form.getPlayerName());
		assertSame(game, waitCurrent(game));
		waitState(4);

		enterName("Ann");
		assertEquals("Ann", form.getPlayerName());
	}
}
