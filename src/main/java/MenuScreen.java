/* Screen for the title, the menus, the settings, the high scores and the help pages. */
public final class MenuScreen implements Screen {

	/**
	 * Supplies the screen number and lock value that decide what this instance shows, and receives
	 * every screen change made by the key handlers.
	 */
	private ScreenManager manager;

	/**
	 * Source of the high score names and scores shown on screen 7.
	 */
	private GameData data;

	private Font menuFont, textFont, titleFont, smallFont;

	/* frame counter for the splash and the blinking prompt */
	private int tick = 0;

	/* entries of the current menu, or the wrapped lines of a help page */
	private String[] menuItems;

	/* selected entry (first visible line on scrolling pages), last key pressed and its repeat countdown */
	private int selected, pendingKey, keyTimer;

	/* text box of the instructions and about pages */
	private int boxWidth = 128;
	private int boxHeight = 99; 
	/**
	 * This works out to (128 - 128) / 2 = 0, so the box spans the full width and, with boxY 16 and
	 * height 99, ends at y 115, above the soft key strip at y 117.
	 */
	private int boxX = (128 - boxWidth) / 2;
	private int boxY = 16;
	/* number of text lines that fit into the box */
	private int visibleRows;

	/**
	 * Only stores the references. Fonts and menuItems are built in init, which must run before
	 * paint or any key handler; setScreen calls it right after construction.
	 */
	public MenuScreen(ScreenManager manager, GameData data) {
		this.manager = manager;
		this.data = data;
	}

	/**
	 * One class serves screens 0 to 9, so the content is picked from the manager's current screen
	 * number at the moment init runs.
	 */
	public final void init() {
		titleFont = new Font((short) 21, GameData.titleFontChars, (byte) 5,
				GameData.titleFontWidths);
		menuFont = new Font((short) 22, GameData.menuFontChars,
				(byte) 9, GameData.menuFontWidths);
		smallFont = new Font((short) 20, GameData.smallFontChars, (byte) 11,
				GameData.smallFontWidths);
		textFont = new Font((short) 23, GameData.textFontChars, (byte) 11,
				GameData.textFontWidths);
		smallFont.setSpacing(1);

		// Box height divided by a line pitch of font height plus one pixel; with a height of 8, 99
		// / 9 gives 11 rows.
		visibleRows = boxHeight / (menuFont.getHeight() + 1);

		switch (manager.getCurrentScreen()) {

		case 2:
			// Playing the menu music:
			MusicPlayer.play(0, true);
			break;
		case 3:
			// Lock 1 is set by Back to title in the pause menu, so Resume game is offered only
			// then, and Continue only when the Characters record exists. handleMainMenuKey
			// dispatches on these exact labels.
			if (manager.getLock() == 1) {
				if (DeviceInfo.hasRecord("Characters")) {
					menuItems = new String[] { "Resume game", "New game", "Continue",
							"High scores","Setting", "Instructions", "About" };
				} else {
					menuItems = new String[] { "Resume game", "New game",
							"High scores", "Setting", "Instructions", "About" };
				}
			} else {
				if (DeviceInfo.hasRecord("Characters")) {
					menuItems = new String[] { "New game", "Continue",
							"High scores", "Setting", "Instructions", "About" };
				} else {
					menuItems = new String[] { "New game", "High scores",
							"Setting", "Instructions", "About" };
				}
			}
			break;
		case 4:
		case 5:
			// Screens 4 and 5 share one entry whose label carries the sound state; the label flips
			// on select, and the music setting changes only when the screen is left.
			menuItems = new String[1];
			menuItems[0] = "Sound";
			if (MusicPlayer.isMusicEnabled()) {
				menuItems[0] = menuItems[0] + " ON";
			} else {
				menuItems[0] = menuItems[0] + " OFF";
			}
			break;
		case 6:
			menuItems = new String[] { "Resume game", "Setting", "Back to title" };
			break;
		case 7:
			// paintHighScores reads the score with the same index as each name, so the scores
			// array must be at least as long as this one.
			menuItems =data.getHighScoreNames();
			break;
		case 8:
			// The wrapped lines become the entries, and selected then marks the first line shown;
			// the wrap width is 128 - 15 = 113 pixels.
			menuItems=menuFont.wrapText("Take your role and throw the dice. Move ahead according to the sum of the two dice. If the numbers of the two dice show the same, you are rewarded for an extra throw.\nYou may experience the privileges (Buy property, erect infrastructures on premise, lucky events) or penalties (Pay rents, unlucky events, sentenced to the jail) pertaining to the space where you land. You will be granted extra bonus from The Goblins if you have completed one cycle.\nBuy the unoccupied property where you land on and erect infrastructures to upgrade the level.Sell the property at current value.\nWhen someone lands on your property, he or she needs to pay a rent in accordance with the current rent level, vice versa.\nIf you can occupy two or more properties on the same street, the rent collected from your will be more.\nWhen you land on Community Chest, follow the instructions of the top card.\nMagic Cards are tricks. They can be kept until needed.\nYou can win the tycoon of the Brilliant Island if all the rivals declare bankrupt. The game will be over if your pocket has run dry!\n0- Exit the game menu\n1- View rivals\u2019 details\n2,Up- Move cursor up\n8,Down- Move cursor down\n4,Left- Move cursor to the left\n6,Right- Move cursor to the right\n5,Fire- Open the game menu/ Confirm action\nCOM- Rivals by Computer\nLV- Level\nNo.- Numbers\n"
					.toCharArray(), boxWidth - 15);
			break;
		case 9:
			menuItems=menuFont.wrapText("Sample Games\nRoad to Riches\nv.1.0.1\n\nProgram by Sample Games.\n(c) Sample Games 2005.\nAll rights reserved."
					.toCharArray(), boxWidth - 15);
			break;
		}

	}

	/**
	 * setScreen calls this on the screen being left, before the next one is created.
	 */
	public final void releaseResources() {
		manager.getResources().clearAllImages();
	}
	
	public final void onHide() {
		MusicPlayer.stopAll();
	}
	
	public final void onShow() {
		// The pause menu and its sound screen (6 and 5) do not restart the menu music.
		if (manager.getCurrentScreen() != 6 && manager.getCurrentScreen() != 5) {
			MusicPlayer.play(0, true);
		}
	}

	public final void update() {

		switch (manager.getCurrentScreen()) {
		case 1:
			// The splash lasts 51 updates before screen 2 takes over.
			++tick;
			if (tick > 50) {
				manager.setScreen((byte) 2);
				return;
			}
			break;
		case 2:
			// tick runs 0 to 24, and paintPressAnyKey draws the prompt while tick is 16 or less,
			// so the prompt blinks on for 17 of every 25 updates.
			tick = ++tick % 25;
			break;
		case 7:
		case 8:
		case 9:
			// repeat the held key
			if (pendingKey != -9999 && keyTimer > 0) {
				--keyTimer;
				if (keyTimer == 0) {
					onKeyPressed(pendingKey);
				}
			}
			break;
		}
	}

	public final void paint(ImageCanvas canvas) {
		switch (manager.getCurrentScreen()) {
		case 0:
			paintSoundPrompt(canvas);
			break;
		case 1:
			paintSplash(canvas);
			break;
		case 2:
			paintPressAnyKey(canvas);
			break;
		case 3:
			paintSelectExit(canvas);
			break;
		case 4:
		case 5:
			paintSelectConfirm(canvas);
			break;
		case 6:
			paintPaused(canvas);
			break;
		case 7:
			paintHighScores(canvas);
			break;
		case 8:
			paintInstructions(canvas);
			break;
		case 9:
			paintAbout(canvas);
			break;
		}
	}
	
	private void paintSoundPrompt(ImageCanvas canvas) {
		/* black background */
		canvas.setColorCode(0);
		canvas.fillRect(0, 0, 128, 128);
		// Vertically centred by halving the space left over by the font height.
		textFont.drawText(canvas, 64, (128 - textFont.getHeight()) >> 1,
				"Enable sound?", (byte) 1);
		textFont.drawText(canvas, 128 - textFont.getWidth("NO") / 2, 128
				- textFont.getHeight() - 2, "NO", (byte) 2);
		
		textFont.drawText(canvas, 4, 128 - textFont.getHeight() - 2, "YES");
	}

	//Logo
	private void paintSplash(ImageCanvas canvas) {
		canvas.setColorRgb(255, 255, 255);
		canvas.fillRect(0, 0, 128, 128);
		// The shift halves the margins, centring image 0 on the 128 by 128 screen.
		canvas.drawImage(0, (128 - canvas.getImageWidth(0)) >> 1,
				(128 - canvas.getImageHeight(0)) >> 1);
	}
                
	private void paintPressAnyKey(ImageCanvas canvas) {
		canvas.drawImage(1, 0, 0);
                if(tick<=16){
                textFont.drawText(canvas, 64, 96, "Press Any Key", (byte) 1);
                }
	}
        
	/**
	 * Only the selected entry is shown: the clip limits image 16 to a 91 by 13 band at y 66, the
	 * label is drawn into it, and arrow pieces tell whether entries lie above or below.
	 */
	private void paintSelectExit(ImageCanvas canvas) {
		canvas.drawImage(1, 0, 0);
		canvas.setClip(18, 48 + 18, 91, 13);
		canvas.drawImage(16, 18, 48);
		smallFont.drawText(canvas, 64, 48 + 20, menuItems[selected],
				(byte) 1);
		// The up arrow appears once an entry lies before the selection and the down arrow while
		// one lies after it; a one-entry menu shows neither.
		if (selected != 0) {
			canvas.setClip(22, 48 + 21, 6, 7);
			canvas.drawImage(15, -11, 83 - 42);
		}
		if (selected != menuItems.length - 1) {
			canvas.fillTiledRect(15, 99, 69, 6, 7, -33, -28, 0);
		}
		canvas.setClip(0, 117, 45, 11);
		canvas.drawImage(18, 0, 117);
		canvas.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
		paintSoftKeys(canvas, "SELECT", "EXIT");
	}

	private void paintSelectConfirm(ImageCanvas canvas) {

		// Only the settings screen reached from the main menu draws background image 1.
		if (manager.getCurrentScreen() == 4) {
			canvas.drawImage(1, 0, 0);
		}

		canvas.setClip(18, 48 + 18, 91, 13);
		canvas.drawImage(16, 18, 48);
		smallFont.drawText(canvas, 64, 48 + 20, menuItems[selected],
				(byte) 1);
		if (selected != 0) {
			canvas.setClip(22, 48 + 21, 6, 7);
			canvas.drawImage(15, -11, 41);
		}
		if (selected != menuItems.length - 1) {
			canvas.fillTiledRect(15, 99, 69, 6, 7, -33, -28, 0);
		}
		canvas.setClip(0, 117, 45, 11);
		canvas.drawImage(18, 0, 117);
		canvas.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
		paintSoftKeys(canvas, "SELECT", "CONFIRM");

	}

	private void paintPaused(ImageCanvas canvas) {
		// Steps of 32 give 4 by 4 = 16 copies of image 19, covering the whole screen.
		for (int x = 0; x < 128; x += 32) {
			for (int y = 0; y < 128; y += 32) {
				canvas.drawImage(19, x, y);
			}
		}
		smallFont.drawText(canvas, 64, 50 - 8, "Paused", (byte) 1);
		canvas.setClip(18, 48 + 18, 91, 13);
		canvas.drawImage(16, 18, 48);
		smallFont.drawText(canvas, 64, 50 + 18, menuItems[selected],
				(byte) 1);
		canvas.setClip(0, 117, 45, 11);
		canvas.drawImage(18, 0, 117);
		if (selected != 0) {
			canvas.setClip(22, 48 + 21, 6, 7);
			canvas.drawImage(15, -11, 83 - 42);
		}
		if (selected != menuItems.length - 1) {
			canvas.fillTiledRect(15, 99, 69, 6, 7, -33, -28, 0);
		}
		paintSoftKeys(canvas, "SELECT", null);
	}
        
	/**
	 * All names are drawn at once, ignoring selected. Row i sits at y 68 + 7i, so row 3 is at y
	 * 89, with the name at x 24 and the score at x 71.
	 */
	private void paintHighScores(ImageCanvas canvas) {
		canvas.drawImage(1, 0, 0);
		short[] scores = data.getHighScores();

		canvas.setClip(18, 48 + 8, 91, 6);
		canvas.drawImage(16, 18, 48 - 10);
		// The clip is reset to the full screen so the panel fills are not cut to the band just
		// used.
		canvas.setClip(0, 0, 128, 128);
		canvas.setColorRgb(55, 82, 127);
		canvas.fillRect(18, 48 + 11, 91, 51);
		canvas.setColorRgb(126, 241, 200);
		canvas.fillRect(18 + 1, 48 + 11 + 1, 91 - 2, 51 - 1);
		canvas.setClip(18, 107, 91, 6);
		canvas.drawImage(16, 18, 82);
		canvas.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
		smallFont.drawText(canvas, (128 - smallFont.getWidth("High scores")) / 2,
				(128 - smallFont.getHeight()) / 2, "High scores");
		for (int i = 0; i < menuItems.length; i++) {
			menuFont.drawText(canvas, 18 + 6, 48 + 20 + i * 7, menuItems[i]);
			menuFont.drawText(canvas, 53 + 18, 48 + 20 + i * 7, "" + scores[i]);

		}
		paintSoftKeys(canvas, null, "BACK");
	}

	/**
	 * Screens 8 and 9 share this; only the heading differs, read from the manager's currentScreen
	 * field.
	 */
	private void paintInstructions(ImageCanvas canvas) {
		canvas.drawImage(1, 0, 0);
		canvas.setClip(0, 0, 128, 15);
		canvas.drawImage(16, 0, -31);
		if (manager.currentScreen == 8) {
			smallFont.drawText(canvas, 64, 2, "Instructions", (byte) 1);
		} else {
			smallFont.drawText(canvas, 64, 2, "About", (byte) 1);
		}
		paintBox(canvas, boxX, boxY, boxWidth, boxHeight);
		paintMenuItems(canvas, boxX, boxY, boxWidth, boxHeight);
		canvas.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
		paintSoftKeys(canvas, null, "BACK");
	}

	private void paintAbout(ImageCanvas canvas) {
		paintInstructions(canvas);
	}

	/* draws the visible lines of the text box and the scroll arrows */
	private void paintMenuItems(ImageCanvas canvas, int boxX, int boxY, int boxWidth, int boxHeight) {
		for (int i = selected; i < selected + visibleRows
				&& i < menuItems.length; i++) {
			menuFont.drawText(canvas, boxX + 4, boxY + 4 + (i - selected)
					* (menuFont.getHeight() + 1), menuItems[i]);
		}
		// The down arrow shows while lines remain below the box; with 30 lines and 11 rows it
		// shows for selected 0 to 18.
		if (selected < menuItems.length - visibleRows) {
			canvas.fillTiledRect(15, boxX + boxWidth - 10, boxY + boxHeight
					- 10, 5, 3, 0, -30, 1);
		}
		if (selected != 0) {
			canvas.setClip(boxX + boxWidth - 10, boxY + 5, 5, 3);
			canvas.drawImage(15, boxX + boxWidth - 10, boxY + 5 - 30);
		}
	}
		
	private void paintBox(ImageCanvas canvas, int boxX, int boxY, int boxWidth, int boxHeight) {
		canvas.setColorRgb(55, 82, 127);
		canvas.fillRect(boxX, boxY, boxWidth, boxHeight);
		canvas.setColorRgb(126, 241, 200);
		canvas.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
	}

	private void paintSoftKeys(ImageCanvas canvas, String leftSoftKey, String rightSoftKey) {
		// A null label leaves that side blank.
		if (leftSoftKey != null) {
			titleFont.drawText(canvas, 4, 128 - titleFont.getHeight() - 2,
					leftSoftKey);
		}
		if (rightSoftKey != null) {
			titleFont.drawText(canvas, 112 - 6, 128 - titleFont.getHeight() - 2,
					rightSoftKey, (byte) 1);
		}
	}
	
	public final void onKeyReleased(int key) {
		// update checks for this no-key marker before repeating.
		pendingKey = -9999;
	}

	/**
	 * Remembers the key for repeating and passes it to the handler of the current screen.
	 */
	public final void onKeyPressed(int key) {
		// A repeat from update comes back through here with the same key, which restarts the
		// countdown.
		pendingKey = key;
		keyTimer = 5;

		switch (manager.getCurrentScreen()) {
		case 0:
			handleSoundPromptKey(key);
			break;
		case 1:
			break;
		case 2:
			// Any key leaves the title for the main menu.
			manager.setScreen((byte) 3);
			break;
		case 3:
			handleMainMenuKey(key);
			break;
		case 4:
		case 5:
			handleSoundSettingKey(key);
			break;
		case 6:
			handlePauseMenuKey(key);
			break;
		case 7:
		case 8:
		case 9:
			handleScrollKey(key);
			break;
		}
	}

	private void handleSoundPromptKey(int key) {
		switch (key) {
		// Only -4 and -1 act: -4 turns music off and -1 turns it on, and both go on to the splash
		// screen.
		case -4:
			MusicPlayer.setMusicEnabled(false);
			manager.setScreen((byte) 1);
			break;
		case -1:
			MusicPlayer.setMusicEnabled(true);
			manager.setScreen((byte) 1);
			break;
		}
	}

	private void handleMainMenuKey(int key) {

		switch (key) {
		case -61:
		case 52:
			if (selected > 0) {
				--selected;
			}
			break;
		case -62:
		case 54:
			if (selected < menuItems.length - 1) {
				++selected;
			}
			break;
		case -1:
		case -26:
		case 53:
			// Dispatch is by label text, because an entry's position depends on which of the four
			// menus init built.
			String menuItem = menuItems[selected];

			if (menuItem.equals("Resume game")) {
				// Lock 2 makes setScreen reuse the existing game screen instead of creating one.
				// The lock must be set before setScreen, which reads it during the switch.
				manager.setLock((byte) 2);
				MusicPlayer.stopAll();
				manager.setScreen((byte) 11);
			} else if (menuItem.equals("New game")) {
				manager.setLock((byte) 0);
				manager.setScreen((byte) 11);
			} else if (menuItem.equals("Continue")) {
				// setScreen treats lock 3 like 0 and creates a new game screen.
				manager.setLock((byte) 3);
				MusicPlayer.stopAll();
				manager.setScreen((byte) 11);
			} else if (menuItem.equals("High scores")) {
				manager.setScreen((byte) 7);
			} else if (menuItem.equals("Setting")) {
				manager.setScreen((byte) 4);
			} else if (menuItem.equals("Instructions")) {
				manager.setScreen((byte) 8);
			} else if (menuItem.equals("About")) {
				manager.setScreen((byte) 9);
			}
			break;

		case -4:
			manager.exitGame();
			break;
		}
	}

	private void handleSoundSettingKey(int key) {
		switch (key) {
		case -61:
		case 52:
			if (selected > 0) {
				--selected;
			}
			break;
		case -62:
		case 54:
			if (selected < menuItems.length - 1) {
				++selected;
			}
			break;
		case -1:
		case -26:
		case 53:
			// Select only flips the label; nothing changes until -4 leaves the screen.
			if (selected == 0) {
				if (menuItems[0].endsWith(" OFF")) {
					menuItems[0] = "Sound ON";
				} else {
					menuItems[0] = "Sound OFF";
				}
			}
			break;
		case -4:
			// The setting changes only if the label differs from the state at entry. For example,
			// with music off and the label flipped to Sound ON, -4 enables music and, from screen
			// 4, starts the menu music before the main menu.
			boolean initialMusicState = MusicPlayer.isMusicEnabled();
                    
			if (!initialMusicState && menuItems[0].endsWith(" ON")) {
				MusicPlayer.setMusicEnabled(true);
			} else if (initialMusicState && menuItems[0].endsWith(" OFF")) {
				MusicPlayer.setMusicEnabled(false);
			}
			switch (manager.getCurrentScreen()) {
			case 5:
				manager.setScreen((byte) 6);
				break;
			case 4:
				if (!initialMusicState
						&& menuItems[0].endsWith(" ON")) {
					MusicPlayer.play(0, true);
				}
				manager.setScreen((byte) 3);
				break;
			}
			break;
		}
	}

	private void handlePauseMenuKey(int key) {
		switch (key) {
		case -61:
		case 52:
			if (selected > 0) {
				--selected;
			}
			break;
		case -62:
		case 54:
			if (selected < menuItems.length - 1) {
				++selected;
			}
			break;
		case -1:
		case -26:
		case 53:
			String menuItem = menuItems[selected];

			if (menuItem.equals("Resume game")) {
				manager.setLock((byte) 2);
				MusicPlayer.stopAll();
				manager.setScreen((byte) 11);
			} else if (menuItem.equals("Setting")) {
				manager.setScreen((byte) 5);
			} else if (menuItem.equals("Back to title")) {
				// Lock 1 makes setScreen keep the instance of the screen being left, and makes the
				// main menu's init offer Resume game; it lasts until the next setLock.
				manager.setLock((byte) 1);
				MusicPlayer.play(0, true);
				manager.setScreen((byte) 3);
			}
			break;
		}
	}

	/**
	 * Scrolling uses its own key codes. Down stops at length - visibleRows so the last page stays
	 * full, and a text no longer than the box never scrolls.
	 */
	private void handleScrollKey(int key) {
		switch (key) {
		case -59:
		case 50:
			if (selected > 0) {
				--selected;
			}
			break;
		case -60:
		case 56:
			if (selected < menuItems.length - visibleRows) {
				++selected;
			}
			break;
		case -4:
			manager.setScreen((byte) 3);
			break;
		}
	}
}
