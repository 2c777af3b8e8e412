/*
 * Switches the game between screens held in a 13-slot array. setScreen releases the screen being
 * left, drops or keeps its instance according to the lock, creates a MenuScreen for numbers 0 to 9
 * or a GameScreen for 11, then calls init. setLock must come before setScreen to affect that
 * switch.
 */
import javax.microedition.midlet.MIDlet;

public final class ScreenManager extends GameCanvas {

    private GameData data;
    private byte lock = 0;

    public ScreenManager(MIDlet midlet, byte startScreen, short canvasWidth, short canvasHeight) {
        super(midlet, canvasWidth, canvasHeight);
        this.data = new GameData();
        this.screens = new Screen[13];
        this.setScreen(startScreen);
    }
    public final synchronized void setScreen(byte screenIndex) {
        // Release resources of the previous screen:
        if (screens[currentScreen] != null) {
            screens[currentScreen].releaseResources();
        }
        // lock 1 keeps the previous screen instance
        if (this.lock != 1) {
            screens[currentScreen] = null;
        }
        currentScreen = screenIndex;
        // lock 2 reuses the existing instance of the new screen
        if (this.lock != 2) {
			// With lock 2 nothing is created, so the slot's existing screen is initialised again.
			switch (screenIndex) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				screens[screenIndex] = new MenuScreen(this, this.data);
				break;
			case 11:
				screens[screenIndex] = new GameScreen(this, this.data);
				break;
			}
        }
        // Initialize the new screen:
        screens[screenIndex].init();
    }

    public final void setLock(byte lock) {
        this.lock = lock;
    }

    public final int getLock() {
        return this.lock;
    }
}
