import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* The start: builds the game canvas once, starts its frame loop and shows it. */
public final class GameMIDlet extends MIDlet {

	private ScreenManager manager;

	protected void startApp() {
		if (manager == null) {
			manager = new ScreenManager(this, (byte) 0, (short) 128, (short) 128);
			new Thread(manager).start();
		}
		Display.getDisplay(this).setCurrent(manager);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		manager.stop();
	}
}
