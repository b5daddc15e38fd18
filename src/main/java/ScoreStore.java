import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Draws the screen of GameConfig.gameState, passes touches to the canvas's own key handling, and
 * writes best scores.
 */
public class ScoreStore {
	GameCanvas canvas;
	/**
	 * Время начала заставки
	 */
	long splashStart = 0;
	/**
	 * Счётчик кадров
	 */
	int frame = 0;
	/**
	 * Пункты меню (2), экрана уровней (3) и паузы (10)
	 */
	String[] menuLabels = { "EASY", "NORMAL", "HARD", "RECORDS", "HELP", "ABOUT" };
	String[] levelLabels = { "HALL", "OFFICE", "DRAWING", "ROAD" };
	String[] pauseLabels = { "MENU", "RESUME", "RESTART" };

	public ScoreStore(GameCanvas canvas) {
		this.canvas = canvas;
	}

	void draw(Graphics g) {
		GameCanvas c = canvas;
		int w = GameConfig.canvasWidth;
		int h = GameConfig.canvasHeight;
		int center = Graphics.HCENTER | Graphics.VCENTER;
		frame++;
		switch (GameConfig.gameState) {
		case 0:
			// The splash stays about two seconds, then the menu opens by itself.
			if (splashStart == 0) {
				splashStart = System.currentTimeMillis();
			}
			g.drawImage(c.logoImage, w / 2, h / 2, center);
			// A splashStart of 0 means the splash has not been drawn yet.
			if (System.currentTimeMillis() - splashStart > 2000) {
				GameConfig.gameState = 2;
			}
			break;
		case 2:
			g.drawImage(c.menuBackground, w / 2, h / 2, center);
			drawList(g, menuLabels);
			for (int i = 0; i < c.levelIcons.length; i++) {
				// Each icon is right-aligned 2 pixels left of its button, on the same row as the
				// button.
				g.drawImage(c.levelIcons[i], w / 2 - c.menuButtonDeselected.getWidth() / 2 - 2,
						rowY(i, menuLabels.length), Graphics.RIGHT | Graphics.VCENTER);
			}
			break;
		case 3:
			g.drawImage(c.levelPreviews[c.difficulty], w / 2, 4, Graphics.HCENTER
					| Graphics.TOP);
			drawList(g, levelLabels);
			break;
		case 9:
			g.drawImage(c.scoreboardImage, w / 2, h / 2, center);
			c.fontRenderer.drawText(g, "EASY " + c.easyBest, 0, 0.2f, 0, 1);
			c.fontRenderer.drawText(g, "NORMAL " + c.mediumBest, 0, 0, 0, 1);
			c.fontRenderer.drawText(g, "HARD " + c.hardBest, 0, -0.2f, 0, 1);
			break;
		case 7:
			g.drawImage(c.helpImage, w / 2, h / 2, center);
			break;
		case 4:
			g.drawImage(c.logoImage, w / 2, h / 2, center);
			c.fontRenderer.drawText(g, c.midlet.getClass().getName(), 0, -0.4f, 0, 1);
			break;
		case 5:
			c.ball.move();
			drawPlay(g);
			break;
		case 10:
			drawPlay(g);
			g.drawImage(c.popupImage, w / 2, h / 2, center);
			drawList(g, pauseLabels);
			break;
		}
		if (showsBackButton()) {
			g.drawImage(c.backButtonImage, w, h, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * @return whether the current screen shows backButtonImage in the right soft key's corner
	 */
	boolean showsBackButton() {
		switch (GameConfig.gameState) {
		case 2:
		case 3:
		case 4:
		case 7:
		case 9:
			return true;
		}
		return false;
	}

	/**
	 * The play scene: background, table, fan, bin, the arrow or the ball, then the HUD.
	 */
	void drawPlay(Graphics g) {
		GameCanvas c = canvas;
		FontRenderer f = c.fontRenderer;
		LevelConfig level = c.levels[c.difficulty];
		int w = GameConfig.canvasWidth;
		int h = GameConfig.canvasHeight;
		g.drawImage(c.backgrounds[c.levelIndex], w / 2, h / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		if (c.levelIndex == 1 || c.levelIndex == 2) {
			g.drawImage(c.tableImages[c.levelIndex - 1], w / 2, h, Graphics.HCENTER
					| Graphics.BOTTOM);
		}
		// The fan stands on the side the wind blows from.
		if (GameConfig.wind > 0) {
			// The fan image alternates every 4 drawn frames.
			g.drawImage(c.fanFrames[frame / 4 % 2], 0, h / 2, Graphics.LEFT
					| Graphics.VCENTER);
		} else if (GameConfig.wind < 0) {
			g.drawImage(c.fanFramesMirrored[frame / 4 % 2], w, h / 2, Graphics.RIGHT
					| Graphics.VCENTER);
		}
		// The bin: its mouth at binY, binSize either side of binX.
		int left = f.toScreenX(level.binX - level.binSize);
		int right = f.toScreenX(level.binX + level.binSize);
		g.setColor(255, 255, 0);
		// The bin is drawn as a square whose side is the mouth's width.
		g.drawRect(left, f.toScreenY(level.binY), right - left, right - left);
		if (c.ball.y < -99) {
			g.drawImage(c.arrowFrames[c.arrowIndex], f.toScreenX(0), f.toScreenY(-0.9f),
					Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			c.ball.draw(g);
		}

		String score = String.valueOf(c.score);
		for (int i = 0; i < score.length(); i++) {
			// The score only counts up from 0, so every character is a digit that can index
			// fontImages.
			Image digit = c.fontImages[score.charAt(i) - '0'];
			g.drawImage(digit, 4 + i * digit.getWidth(), 4, Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(GameConfig.wind < 0 ? c.arrowImageFlipped : c.arrowImage, w - 4, 4,
				Graphics.RIGHT | Graphics.TOP);
		f.drawText(g, String.valueOf(Math.abs(GameConfig.wind)), 0.5f, 0.95f, 0, 1);
		g.drawImage(GameConfig.soundEnabled ? c.soundOnImage : c.soundOffImage, 0, h,
				Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(c.pauseImage, w, h, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Rows are centred on the screen. Row menuIndex (from 1) is highlighted.
	 */
	void drawList(Graphics g, String[] labels) {
		for (int i = 0; i < labels.length; i++) {
			int y = rowY(i, labels.length);
			g.drawImage(i + 1 == canvas.menuIndex ? canvas.menuButtonSelected
					: canvas.menuButtonDeselected, GameConfig.canvasWidth / 2, y,
					Graphics.HCENTER | Graphics.VCENTER);
			// This maps the pixel row to a text height: y = 0 gives 1, and y = canvasHeight gives
			// -1. With a height of 220, y = 110 gives 0.
			canvas.fontRenderer.drawText(g, labels[i], 0, 1 - (float) y * 2
					/ GameConfig.canvasHeight, 0, 1);
		}
	}

	/**
	 * @return the centre in pixels of row i of n
	 */
	int rowY(int i, int n) {
		// Rows are symmetric about the middle. With n = 6, a 30 pixel row and a height of 220, row
		// 0 is at 110 + (-5 * 30) / 2 = 35.
		return GameConfig.canvasHeight / 2 + (2 * i + 1 - n) * rowHeight() / 2;
	}

	/**
	 * @return a list row's height: the button and a 4 pixel gap
	 */
	int rowHeight() {
		return canvas.menuButtonDeselected.getHeight() + 4;
	}

	/**
	 * Touch does what the keys do: a row highlights on press and fires on release, the corner
	 * images act as the soft keys, and in play the finger aims and the release throws.
	 */
	void handlePointer(int phase, int x, int y) {
		GameCanvas c = canvas;
		int fire = c.getKeyCode(Canvas.FIRE);
		switch (GameConfig.gameState) {
		case 2:
		case 3:
		case 10:
			// n must match the list that draw shows in the same state, or touches land on the
			// wrong row.
			int n = GameConfig.gameState == 2 ? menuLabels.length
					: GameConfig.gameState == 3 ? levelLabels.length : pauseLabels.length;
			int rowHeight = rowHeight();
			// The result is 1-based to match menuIndex. Division truncates toward zero, so a touch
			// up to a row above the list would also give 1. The y test below rules that out.
			int row = (y - rowY(0, n) + rowHeight / 2) / rowHeight + 1;
			if (y >= rowY(0, n) - rowHeight / 2 && row <= n
					&& Math.abs(x - GameConfig.canvasWidth / 2) <= c.menuButtonDeselected
							.getWidth() / 2) {
				if (phase == 0) {
					c.menuIndex = row;
				} else if (phase == 2 && row == c.menuIndex) {
					c.keyPressed(fire);
				}
				return;
			}
			break;
		case 5:
			if (inCorner(c.pauseImage, x, y, true)) {
				if (phase == 2) {
					// pauseImage sits in the same right corner as the back image and sends the
					// same -7 code.
					c.keyPressed(-7);
				}
			} else if (inCorner(c.soundOnImage, x, y, false)) {
				if (phase == 2) {
					c.keyPressed(-6);
				}
			} else {
				// As LEFT and RIGHT do, each 4 pixels of aim move the arrow one frame.
				c.offsetX = x;
				c.offsetY = y;
				// Each 4 pixels left of viewWidth / 2 moves the arrow one frame up from the middle
				// frame. 40 pixels gives ten frames past the middle.
				c.arrowIndex = c.arrowFrames.length / 2
						+ (int) (GameConfig.viewWidth / 2 - x) / 4;
				if (c.arrowIndex < 0) {
					c.arrowIndex = 0;
				}
				if (c.arrowIndex > c.arrowFrames.length - 1) {
					c.arrowIndex = c.arrowFrames.length - 1;
				}
				if (phase == 2) {
					c.keyPressed(fire);
				}
			}
			return;
		}
		// The back button acts only on release, and only on screens that draw it.
		if (phase == 2 && showsBackButton() && inCorner(c.backButtonImage, x, y, true)) {
			c.keyPressed(-7);
		}
	}

	/**
	 * @return whether (x, y) is on image i in a bottom corner of the screen
	 */
	boolean inCorner(Image i, int x, int y, boolean right) {
		// The right corner includes its left edge. The left corner excludes x equal to the image
		// width.
		return y >= GameConfig.canvasHeight - i.getHeight()
				&& (right ? x >= GameConfig.canvasWidth - i.getWidth() : x < i.getWidth());
	}

	/**
	 * The angle whose cosine is a / r and whose sine is b / r. CLDC has no atan2: the angle in
	 * 0..pi with that cosine is found by halving, as cos falls over that range, and a negative b
	 * turns it below zero.
	 */
	double angle(float a, float b) {
		// When a and b are both 0, r is 0, the test is always false, and the angle comes out as 0.
		double r = Math.sqrt(a * a + b * b);
		double low = 0;
		double high = Math.PI;
		for (int i = 0; i < 40; i++) {
			double mid = (low + high) / 2;
			// Cos still above a / r means the angle lies further on, so the low end moves up.
			// After 40 halvings of pi the angle is within about 3e-12 of the answer.
			if (Math.cos(mid) * r > a) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return b < 0 ? -low : low;
	}

	/**
	 * Writes difficulty's best to the store that SceneManager reads, then refreshes the canvas.
	 */
	void saveHighScore(int score, int difficulty) {
		try {
			RecordStore rs = RecordStore.openRecordStore(SceneManager.STORE_NAME, true);
			byte[] data = String.valueOf(score).getBytes();
			rs.setRecord(difficulty + 1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
		// Store errors are swallowed, so the canvas shows whatever the store now holds.
		canvas.loadHighScores();
	}
}
