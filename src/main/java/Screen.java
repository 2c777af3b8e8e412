/* One screen of the game: GameCanvas runs, paints and feeds keys to the current one. */
public interface Screen {

	/* called by ScreenManager.setScreen each time the screen becomes current */
	void init();

	/* called by ScreenManager.setScreen when another screen takes over */
	void releaseResources();

	/* called by GameCanvas when the canvas is hidden */
	void onHide();

	/* called by GameCanvas when the canvas is shown again */
	void onShow();

	void update();

	void paint(ImageCanvas canvas);

	void onKeyPressed(int key);

	void onKeyReleased(int key);
}
