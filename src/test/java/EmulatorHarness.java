import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless emulator, one fresh MIDlet and in-memory record
 * store a test, and drives the canvas with its own key handlers as a user does.
 */
public abstract class EmulatorHarness {
	protected TCMIDlet midlet;
	protected GameCanvas game;
	protected Thread loop;

	@Before
	public void startMidlet() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TCMIDlet"});
		midlet = (TCMIDlet) MIDletBridge.getCurrentMIDlet();
		game = (GameCanvas) current();
		loop = (Thread) get(game, "gameThread");
	}

	@After
	public void quitMidlet() throws Exception {
		midlet.exitRequested = true;
		loop.join(5000);
	}

	protected static Object current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/**
	 * Display.setCurrent takes effect on the emulator's event thread, a moment later.
	 */
	protected static Object waitCurrent(Object expected) throws InterruptedException {
		for (int i = 0; (i < 250) && (current() != expected); i++) {
			Thread.sleep(20);
		}
		return current();
	}

	protected static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	protected void call(String name, Class[] types, Object[] args) throws Exception {
		Method method = GameCanvas.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(game, args);
	}

	/**
	 * From now on no record store opens, as on a phone whose storage is full.
	 */
	protected static void failStores() {
		final Common emulator = (Common) MIDletBridge.getMicroEmulator();
		final RecordStoreManager stores = emulator.getRecordStoreManager();
		emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(RecordStoreManager.class.getClassLoader(), new Class[] {RecordStoreManager.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				if (method.getName().equals("openRecordStore")) {
					throw new RecordStoreException("storage full");
				}
				return method.invoke(stores, args);
			}
		}));
	}

	protected int state() throws Exception {
		return ((Integer) get(game, "appState")).intValue();
	}

	protected void waitState(int expected) throws Exception {
		for (int i = 0; (i < 500) && (state() != expected); i++) {
			Thread.sleep(20);
		}
		assertEquals("canvas state", expected, state());
	}

	/**
	 * Holds the key for a few frames, so both the held and the released edge are seen.
	 */
	protected void press(int keyCode) throws InterruptedException {
		game.keyPressed(keyCode);
		Thread.sleep(100);
		game.keyReleased(keyCode);
		Thread.sleep(100);
	}

	protected void press(int keyCode, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/**
	 * Types the name into the name form and presses its OK.
	 */
	protected void enterName(String name) throws Exception {
		NameForm form = (NameForm) get(game, "nameForm");
		((TextField) form.get(0)).setString(name);
		form.commandAction((Command) get(form, "okCommand"), form);
	}

	/**
	 * From the start to the menu: the title, 5, and OK on the name form.
	 */
	protected void toMenu() throws Exception {
		waitState(3);
		press(Canvas.KEY_NUM5);
		enterName("");
		waitState(4);
	}

	/**
	 * Moves the cursor down from the first offered item to the action, then presses 5.
	 */
	protected void choose(int steps) throws InterruptedException {
		press(Canvas.KEY_NUM8, steps);
		press(Canvas.KEY_NUM5);
	}

	protected void newGame() throws Exception {
		toMenu();
		choose(0);
		waitState(6);
	}

	/**
	 * Pauses with #, then lays a board as startLevel does, but every tile showing the number given,
	 * with the player at column x, row y. Paused, the game loop neither moves nor ends the level
	 * while the test changes the board.
	 */
	protected void layBoard(int number, int x, int y) throws Exception {
		press(Canvas.KEY_POUND);
		for (int row = 0; row < game.TILE_ROWS; row++) {
			for (int col = 0; col < game.TILE_COLUMNS; col++) {
				game.tiles[row][col].reset();
				game.tiles[row][col].setIndex(0);
				game.tiles[row][col].setFrame(number - 1);
			}
		}
		call("selectTile", new Class[] {int.class, int.class}, new Object[] {Integer.valueOf(x), Integer.valueOf(y)});
		game.tiles[y][x].setVisible(false);
		game.moveCount = 0;
	}

	/**
	 * Works out the open directions of the laid board, as startLevel does, and resumes with #.
	 */
	protected void resumeBoard() throws Exception {
		call("updateMoves", new Class[0], new Object[0]);
		press(Canvas.KEY_POUND);
	}
}
