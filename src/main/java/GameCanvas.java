/*
 * Drives the game. run loops on its own thread, calling update on the current screen, then repaint
 * and serviceRepaints, then sleeping FRAME_TIME, until stop clears running. paint and the key and
 * hide/show callbacks are synchronized on the same object as the update block, so none of them
 * runs in the middle of a screen's update. Subclasses must fill screens and set currentScreen
 * before the loop or any event starts, since every call indexes screens[currentScreen].
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/* The lcdui canvas under every screen: runs the frame loop, paints through the ImageCanvas and
 * hands the keys and the hide and show notices to the current screen. */
public abstract class GameCanvas extends Canvas implements Runnable {

	private static final Random RANDOM = new Random();

	/* milliseconds between two calls of update */
	private static final int FRAME_TIME = 80;

	protected Screen[] screens;
	protected byte currentScreen;

	private MIDlet midlet;
	private ImageCanvas resources;
	private short canvasWidth, canvasHeight;
	/**
	 * volatile so that a stop called from another thread is seen by the loop thread on its next
	 * check.
	 */
	private volatile boolean running = true;

	protected GameCanvas(MIDlet midlet, short canvasWidth, short canvasHeight) {
		this.midlet = midlet;
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		setFullScreenMode(true);
		resources = new ImageCanvas((short) 29);
		new MusicPlayer((short) 13, Display.getDisplay(midlet));
	}

	/* 0 to n - 1 */
	public static final int random(int n) {
		// n must be positive; Random.nextInt throws for zero or below.
		return RANDOM.nextInt(n);
	}

	public final byte getCurrentScreen() {
		return currentScreen;
	}

	public final ImageCanvas getResources() {
		return resources;
	}

	public final GameCanvas getCanvas() {
		return this;
	}

	public final void playSound(int track) {
		MusicPlayer.play(track, false);
	}

	/* ends the frame loop */
	public final void stop() {
		running = false;
	}

	public final void exitGame() {
		stop();
		MusicPlayer.releaseAll();
		midlet.notifyDestroyed();
	}

	public final void run() {
		while (running) {
			synchronized (this) {
				screens[currentScreen].update();
			}
			// Called outside the synchronized block because paint runs on the event thread and
			// needs this same lock; serviceRepaints waits for that paint, so each frame is drawn
			// before the sleep.
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final synchronized void paint(Graphics g) {
		resources.setGraphics(g);
		// The clip is reset to the whole canvas before each paint so a screen starts from a known
		// clip.
		g.setClip(0, 0, canvasWidth, canvasHeight);
		screens[currentScreen].paint(resources);
	}

	protected final synchronized void keyPressed(int keyCode) {
		screens[currentScreen].onKeyPressed(keyCode);
	}

	protected final synchronized void keyReleased(int keyCode) {
		screens[currentScreen].onKeyReleased(keyCode);
	}

	protected final synchronized void hideNotify() {
		screens[currentScreen].onHide();
	}

	protected final synchronized void showNotify() {
		screens[currentScreen].onShow();
	}
}
