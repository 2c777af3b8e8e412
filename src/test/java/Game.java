import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/* Starts the game in MicroEmulator's headless host, as the phone starts it, and plays it by keys. */
final class Game {

	static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62,
			FIRE = -26;

	interface Condition {
		boolean holds() throws Exception;
	}

	final MIDlet midlet;
	final ScreenManager manager;
	/* the match that newMatch started */
	GameScreen screen;

	private Game(MIDlet midlet, ScreenManager manager) {
		this.midlet = midlet;
		this.manager = manager;
	}

	/* starts the MIDlet; the memory record stores of an earlier start in this JVM are kept */
	static Game start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		waitUntil(new Condition() {
			public boolean holds() {
				return Display.getDisplay(midlet).getCurrent() instanceof ScreenManager;
			}
		});
		return new Game(midlet, (ScreenManager) Display.getDisplay(midlet).getCurrent());
	}

	/* starts the MIDlet again in the same host, which keeps its record stores */
	Game restart() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof ScreenManager);
		MIDlet next = MIDletBridge.getCurrentMIDlet();
		return new Game(next, (ScreenManager) Display.getDisplay(next).getCurrent());
	}

	/* starts the MIDlet and answers the sound prompt, the splash and the prompt up to the main menu */
	static Game toMainMenu() throws Exception {
		final Game game = start();
		game.press(SOFT_LEFT);
		game.waitForScreen(2);
		game.press('5');
		return game;
	}

	/* presses and releases each key in turn, as the host's event thread does */
	void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			synchronized (manager) {
				manager.keyPressed(keys[i]);
				manager.keyReleased(keys[i]);
			}
		}
	}

	/* from the main menu: New game, skip the story, the map at mapIndex, the character at choice (1 to 4) */
	GameScreen newMatch(int mapIndex, int choice) throws Exception {
		press('5');
		waitForScreen(11);
		final GameScreen screen = game();
		waitUntil(() -> get(screen, "textLines") != null);
		press(SOFT_LEFT);
		for (int i = 0; i < mapIndex; i++) {
			press(LEFT);
		}
		press(FIRE);
		press(choice % 2 == 0 ? RIGHT : '0', choice > 2 ? DOWN : '0', FIRE);
		waitUntil(() -> screen.drawIndex == GameScreen.STATE_GAME);
		return this.screen = screen;
	}

	/* starts the MIDlet and a match on map 0; the lucky and devil markers go to cells 17 and 32 */
	static Game match(int choice) throws Exception {
		Game game = toMainMenu();
		game.waitForScreen(3);
		LevelMap map = game.newMatch(0, choice).map;
		synchronized (game.manager) {
			map.targetA[0] = map.cellPositions[17];
			map.targetB[0] = map.cellPositions[32];
		}
		return game;
	}

	/* on the human's turn: puts the piece on the cell and throws the dice with the given faces */
	void rollFrom(int cell, int diceA, int diceB) throws Exception {
		waitUntil(() -> screen.currentPlayer == 0 && screen.moveIndex == GameScreen.MOVE_NORMALIZE);
		synchronized (manager) {
			place(screen.players[0], screen.map, cell);
		}
		roll(screen, diceA, diceB);
	}

	/* waits for the human's turn, opens the action menu and throws the dice with the given faces */
	void roll(final GameScreen screen, int diceA, int diceB) throws Exception {
		waitUntil(() -> screen.currentPlayer == 0 && screen.moveIndex == GameScreen.MOVE_NORMALIZE);
		synchronized (manager) {
			press(FIRE, FIRE);
			set(screen, "diceA", diceA);
			set(screen, "diceB", diceB);
		}
	}

	/* puts the player on the cell, where a walk would leave it */
	static void place(Player2 player, LevelMap map, int cell) {
		player.cell = player.destination = cell;
		player.posX = map.cellPositions[cell] % 16 * 16;
		player.posY = map.cellPositions[cell] / 16 * 16;
	}

	int screenIndex() {
		return manager.getCurrentScreen();
	}

	Screen screen() {
		return manager.screens[manager.currentScreen];
	}

	GameScreen game() {
		return (GameScreen) manager.screens[11];
	}

	void waitForScreen(final int index) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return screenIndex() == index;
			}
		});
	}

	/* polls the condition between frames for up to 30 seconds */
	static void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = field(owner, name);
		return field.get(owner instanceof Class ? null : owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field field = field(owner, name);
		field.set(owner instanceof Class ? null : owner, value);
	}

	private static Field field(Object owner, String name) throws Exception {
		for (Class type = owner instanceof Class ? (Class) owner : owner.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
