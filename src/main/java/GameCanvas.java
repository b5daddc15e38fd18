/*
 * Full-screen canvas that loads the game's images, sounds and level settings, runs key input as a
 * state machine over GameConfig.gameState, and repaints from a background loop. The constructor
 * copies the screen size into GameConfig, with the view size equal to the canvas size, creates
 * ScoreStore and SceneManager, then loads images and sounds. Key presses are routed by state: 2 to
 * onMenuKey, 3 to onLevelKey, 5 to onGameKey, and 10 to onOptionsKey. Pointer events and drawing
 * go to ScoreStore. run repaints every 25 ms without end, so it must be started on a thread of its
 * own.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Родительский МИДлет
	 */
	MIDlet midlet;
	/**
	 * Звуки
	 */
	protected Player[] sounds;
	
	/**
	 * Receives pointer events, painting, aim-angle computation and high-score saving.
	 */
	ScoreStore store = null;
	SceneManager scene;
	boolean loaded = false;
	/**
	 * При нажатии на экран
	 */
	boolean pressed;
	/**
	 * Позиция меню
	 */
	int menuIndex = 1;
	

	/** Лучший рекорд для уровней № 1, 2 и 3 (легко, нормально, тяжело) */
	int[] highScores;
	/**
	 * Шрифты
	 */
	FontRenderer fontRenderer;
	/**
	 * Вентилятор
	 */
	Image[] fanFrames;
	/**
	 * Вентилятор отражённый
	 */
	Image[] fanFramesMirrored;
	/**
	 * Картинка шрифта
	 */
	Image[] fontImages;
	/**
	 * Картинка стола
	 */
	Image[] tableImages;
	/**
	 * Картинка превью уровня
	 */
	Image[] levelPreviews;
	/**
	 * Иконы уровней
	 */
	Image[] levelIcons;
	/**
	 * Картинка стрелки
	 */
	Image[] arrowFrames;
	/**
	 * Картинка фона
	 */
	Image[] backgrounds;
	
	Image[] ballFrames;
	
	Image helpImage;
	Image menuBackground;
	Image menuButtonDeselected;
	Image menuButtonSelected;
	Image popupImage;
	Image scoreboardImage;
	Image logoImage;
	Image soundOnImage;
	Image soundOffImage;
	Image pauseImage;
	Image arrowImage;
	Image arrowImageFlipped;
	Image backButtonImage; // Картинка кнопки назад
	/**
	 * Мяч
	 */
	Ball ball;
	/**
	 * Счёт
	 */
	int score = 0;
	/** Лучший рекорд для лёгкого уровня */
	int easyBest = 0;
	/** Лучший рекорд для среднего уровня */
	int mediumBest = 0;
	/** Лучший рекорд для сложного уровня */
	int hardBest = 0;
	/** установить уровень сложности легко = 0, средне = 1, сложно = 2 */
	int difficulty = 0;
	/**
	 * Уровень, установить уровень для игры, от 0 до 3
	 */
	int levelIndex = 0;
	/**
	 * Позиция стрелки
	 */
	int arrowIndex = 0;
	/**
	 * Смещение по оси х
	 */
	float offsetX;
	/**
	 * Смещение по оси у
	 */
	float offsetY;
	/**
	 * Начать игру
	 * 
	 */
	boolean ready = true;
	/*
	 * Конфигурация уровней
	 * */
	LevelConfig[] levels;

	public GameCanvas(MIDlet app) {

		midlet = app;
		setFullScreenMode(true);
		// Sizes must be in GameConfig before loadImages, because resetRound and FontRenderer read
		// them.
		GameConfig.canvasWidth = getWidth();
		GameConfig.canvasHeight = getHeight();
		GameConfig.viewWidth = GameConfig.canvasWidth;
		GameConfig.viewHeight = GameConfig.canvasHeight;
		GameConfig.gameState = 0;

		// An exception at any step skips the steps after it. For example, if ScoreStore throws, no
		// images or sounds are loaded.
		try {
			store = new ScoreStore(this);
			scene = new SceneManager();
			this.loadImages();
			this.loadSounds();
		} catch (Exception e) {
		}
	}

	/**
	 * The order matters: ball and arrowFrames must exist before resetRound, which uses both. Any
	 * exception stops loading at that point.
	 */
	void loadImages() {
		try {
			this.logoImage = this.loadImage("mano.png");
			this.fontRenderer = new FontRenderer();

			this.menuBackground = this.loadImage("menu.jpg");
			logoImage = this.loadImage("hututugames.png");

			backgrounds = new Image[4];
			backgrounds[0] = this.loadImage("hall.png");
			backgrounds[1] = this.loadImage("office.png");
			backgrounds[2] = this.loadImage("drawing.png");
			backgrounds[3] = this.loadImage("road.png");

			tableImages = new Image[2];
			tableImages[0] = this.loadImage("office_table.png");
			tableImages[1] = this.loadImage("drawing_table.png");

			levelPreviews = new Image[3];
			levelIcons = new Image[3];
			
			levelPreviews[0] = this.loadImage("easy0.png");
			levelPreviews[1] = this.loadImage("medi0.png");
			levelPreviews[2] = this.loadImage("hard0.png");
			
			levelIcons[0] = this.loadImage("easy1.png");
			levelIcons[1] = this.loadImage("medi1.png");
			levelIcons[2] = this.loadImage("hard1.png");

			helpImage = this.loadImage("help.jpg");
			menuButtonDeselected = this.loadImage("menu_button_de.png");
			menuButtonSelected = this.loadImage("menu_button_se.png");
			popupImage = this.loadImage("popup.png");
			scoreboardImage = this.loadImage("scoreboard.png");
			soundOnImage = this.loadImage("smalsoundon.png");
			soundOffImage = this.loadImage("sondoff.png");
			pauseImage = this.loadImage("Pause.png");
			arrowImage = this.loadImage("arrow.png");
			arrowImageFlipped = transformImage(arrowImage, Sprite.TRANS_MIRROR); 
			backButtonImage = this.loadImage("backbutton.png");

			Image fanImage = this.loadImage("fan.png");
			this.fanFrames = new Image[2];
			// Splits fan.png into a left and a right half, used as two frames. With an odd width,
			// one pixel column is dropped.
			this.fanFrames[0] = Image.createImage(fanImage, 0, 0,
					fanImage.getWidth() / 2, fanImage.getHeight(),
					Sprite.TRANS_NONE);
			this.fanFrames[1] = Image.createImage(fanImage,
					fanImage.getWidth() / 2, 0, fanImage.getWidth() / 2,
					fanImage.getHeight(), Sprite.TRANS_NONE);

			this.fanFramesMirrored = new Image[2];
			this.fanFramesMirrored[0] = this.transformImage(fanFrames[0],
					Sprite.TRANS_MIRROR);
			this.fanFramesMirrored[1] = this.transformImage(fanFrames[1],
					Sprite.TRANS_MIRROR);

			// Loads ball0.png through ball11.png. arrowFrames below loads arrow0.png through
			// arrow29.png in the same way.
			this.ballFrames = new Image[12];
			for (int i = 0; i < this.ballFrames.length; i++) {
				this.ballFrames[i] = this.loadImage("ball" + i
						+ ".png");
			}
			
			this.arrowFrames = new Image[30];
			for (int i = 0; i < this.arrowFrames.length; i++) {
				this.arrowFrames[i] = this.loadImage("arrow" + i
						+ ".png");
			}
			this.loadFontImages();
			this.ball = new Ball(this);

			this.levels = new LevelConfig[3];
			// One entry per difficulty index, 0 to 2. onGameKey reads speed from
			// levels[difficulty].
			this.levels[0] = new LevelConfig(0.2f, 0.1f, -0.18f, 0.1f);
			this.levels[1] = new LevelConfig(0.14f, 0.4f, 0.15f, 0.11f);
			this.levels[2] = new LevelConfig(0.08f, 0.62f, 0.5f, 0.12f);

			this.highScores = new int[3];
			// A newly allocated int array holds zeros, so initScores always runs before the stored
			// scores are read.
			if (this.highScores[0] == 0) {
				scene.initScores();
			}
			this.loadHighScores();
			
			// Defaults used until a choice from the menu overwrites them.
			this.difficulty = 2;
			this.levelIndex = 1;
			this.resetRound();
		} catch (Exception ex) {

		}
	}

	void loadFontImages() {
		this.fontImages = new Image[11];
		Image fontImage = this.loadImage("fontstrip.png");
		for (int n = 0; n < this.fontImages.length; n++) {
			// Splits the strip into 11 equal cells. Multiplying before dividing keeps the start
			// points accurate: with a width of 220, cell 3 starts at 60.
			this.fontImages[n] = Image.createImage(fontImage, (n
					* fontImage.getWidth() / this.fontImages.length), 0,
					fontImage.getWidth() / this.fontImages.length, fontImage
							.getHeight(), Sprite.TRANS_NONE);
		}
	}

	void resetRound() {
		// Parking the ball at y = -100 is what lets the FIRE key in onGameKey launch a new shot.
		this.ball.set(-100.0f, -100.0f, 1.0f, 0.0f, 0.0f, 0.0f);
		// The remainder keeps the sign of nextInt, so wind ranges from -4.99 to 4.99. For example,
		// -1234 gives -234 and then -2.34.
		GameConfig.wind = GameConfig.random.nextInt() % 500 / 100.0f;
		offsetX = GameConfig.viewWidth / 2.0f;
		this.offsetY = GameConfig.viewHeight / 2.0f;
		// Starts the arrow on the middle frame, index 15 of 30.
		arrowIndex = this.arrowFrames.length / 2;
	}

	/**
	 * IOException from createPlayer propagates. A MediaException on the first player also leaves
	 * the second uncreated.
	 */
	public void loadSounds() throws IOException {
		try {
			this.sounds = new Player[2];
			// MediaException is swallowed here, so a failed player stays null and playSound skips it.
			sounds[0] = Manager.createPlayer(getClass().getResourceAsStream(
					"/sound1.mp3"), "audio/mpeg");
			sounds[1] = Manager.createPlayer(getClass().getResourceAsStream(
					"/sound2.mp3"), "audio/mpeg");
			for (int i = 0; i < this.sounds.length; i++) {
				sounds[i].prefetch();
				sounds[i].realize();
			}
		} catch (MediaException ex) {
		}
	}

	/**
	 * n must be 0 or 1. Only MediaException is caught, so an out-of-range index throws.
	 */
	public void playSound(int n) {
		System.gc();
		try {
			if (GameConfig.soundEnabled && sounds[n] != null) {
				sounds[n].start();
			}
		} catch (MediaException ex) {
		}
	}

	public void pointerPressed(int x, int y) {
		// Set on pointer presses and cleared in keyPressed, so it records which kind of input came
		// last.
		this.pressed = true;
		// The first argument is 0 for press, 1 for drag and 2 for release.
		store.handlePointer(0, x, y);
	}

	protected void pointerDragged(int x, int y) {
		store.handlePointer(1, x, y);
	}

	public void pointerReleased(int x, int y) {
		store.handlePointer(2, x, y);
	}

	protected void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		// Repeats only steer during play, so holding left or right keeps turning the arrow.
		if (GameConfig.gameState == 5) {
			this.onGameKey(action);
		}
	}

	protected void keyReleased(int keyCode) {
			getGameAction(keyCode);
	}

	protected void keyPressed(int keyCode) {
		this.pressed = false;
		int action = getGameAction(keyCode);
		// The raw codes are handled before game-action dispatch. A -6 in state 5 toggles sound. A
		// -7 exits from state 2, moves state 5 to 10, and returns states 3, 4, 7 and 9 to state 2.
		switch (keyCode) {
		case -6:
			
			switch (GameConfig.gameState) {
			case 5:
				GameConfig.soundEnabled = !GameConfig.soundEnabled;
				break;
			}
			break;
		case -7:
			switch (GameConfig.gameState) {
			case 2:
				this.exitGame();
				break;
			case 5:
				GameConfig.gameState = 10;
				break;
			case 3:
			case 4:
			case 7:
			case 9:
				GameConfig.gameState = 2;
				break;
			}
			this.menuIndex = 1;
			break;
		}
		// This runs after the state change above, so the same press also reaches the new state's
		// handler. For example, -7 in state 5 sets state 10 and then calls onOptionsKey.
		switch (GameConfig.gameState) {
		case 2:
			this.onMenuKey(action);
			break;
		case 3:
			this.onLevelKey(action);
			break;
		case 5:
			this.onGameKey(action);
			break;
		case 10:
			this.onOptionsKey(action);
			break;
		}
	}

	void onGameKey(int action) {
		switch (action) {
		case Canvas.LEFT:
			arrowIndex++;
			// Counting from the start frame 15, LEFT moves offsetX by -4 only for indices 16 to
			// 28, a total of -52. Further presses are clamped at 29 and leave offsetX unchanged.
			if (arrowIndex < this.arrowFrames.length - 1) {
				offsetX -= 4;
			}
			if (arrowIndex > this.arrowFrames.length - 1) {
				arrowIndex = this.arrowFrames.length - 1;
			}
			break;
		case Canvas.RIGHT:
			arrowIndex--;
			if (arrowIndex > 0) {
				offsetX += 4;
			}
			if (arrowIndex < 0) {
				arrowIndex = 0;
			}
			break;
		case Canvas.FIRE:
			// Fires only while the ball is parked by resetRound, so a ball in flight cannot be
			// relaunched.
			if (ball.y < -99) {
				// The aim angle comes from the offsets between the aim point and a point at the
				// horizontal centre, 95 percent down the view. Its sine and cosine, scaled by the
				// current difficulty's speed, become the launch components.
				double a = store.angle(-(GameConfig.viewHeight * 0.95f - offsetY),
						-(GameConfig.viewWidth/2 - offsetX));
				float sin = (float) Math.sin(a);
				float cos = (float) Math.cos(a);
				ball.set(0, -0.9f, 1, sin * this.levels[this.difficulty].speed, -cos
						* this.levels[this.difficulty].speed, -0.018f);
			}
			break;
		}
	}

	void onMenuKey(int action) {
		switch (action) {
		case Canvas.UP:
			--menuIndex;
			if (menuIndex < 1) {
				menuIndex = 6;
			}
			break;
		case Canvas.DOWN:
			++menuIndex;
			if (menuIndex > 6) {
				menuIndex = 1;
			}
			break;
		case Canvas.FIRE:
			// Items 1 to 3 pick difficulty 0 to 2, reset score and round, and open state 3. Items
			// 4, 5 and 6 open states 9, 7 and 4.
			switch (menuIndex) {
			case 1:
			case 2:
			case 3:
				GameConfig.gameState = 3;
				this.difficulty = this.menuIndex - 1;
				this.score = 0;
				this.resetRound();
				break;
			case 4:
				GameConfig.gameState = 9;
				break;
			case 5:
				GameConfig.gameState = 7;
				break;
			case 6:
				GameConfig.gameState = 4;
				break;
			}
			// Resetting the index makes the next screen start on its first item.
			this.menuIndex = 1;
			break;
		}
	}

	void onLevelKey(int action) {
		switch (action) {
		case Canvas.UP:
			--menuIndex;
			if (menuIndex < 1) {
				menuIndex = 4;
			}
			break;
		case Canvas.DOWN:
			++menuIndex;
			if (menuIndex > 4) {
				menuIndex = 1;
			}
			break;
		case Canvas.FIRE:
			// Every reachable index, 1 to 4, starts play with levelIndex 0 to 3.
			switch (menuIndex) {
			case 1:
			case 2:
			case 3:
			case 4:
				GameConfig.gameState = 5;
				levelIndex = this.menuIndex - 1;
				break;
			}
			this.menuIndex = 1;
			break;
		}
	}

	void onOptionsKey(int action) {
		switch (action) {
		case Canvas.UP:
			--menuIndex;
			if (menuIndex < 1) {
				menuIndex = 3;
			}
			break;
		case Canvas.DOWN:
			++menuIndex;
			if (menuIndex > 3) {
				menuIndex = 1;
			}
			break;
		case Canvas.FIRE:
			switch (menuIndex) {
			case 1:
				GameConfig.gameState = 2;
				break;
			case 2:
				GameConfig.gameState = 5;
				break;
			// Resumes play with the score cleared. The ball and wind are not reset here.
			case 3:
				GameConfig.gameState = 5;
				this.score = 0;
				break;
			}
			this.menuIndex = 1;
			break;
		}
	}

	public void paint(Graphics g) {
		g.setColor(0, 0, 0);
		// Clears to black before ScoreStore draws over the whole frame.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		store.draw(g);
		System.gc();
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(25);
				this.repaint();
				System.gc();
			} catch (InterruptedException ex) {

			}
		}
	}

	Image loadImage(String f) {
		try {
			return Image.createImage("/" + f);
		} catch (Exception ex) {
			return null;
		}
	}

	Image transformImage(Image i, int m) {
		try {
			// A null or failing image returns null, because the resulting exception is caught
			// here.
			return Image.createImage(i, 0, 0, i.getWidth(), i.getHeight(), m);
		} catch (Exception ex) {
			return null;
		}
	}

	protected void hideNotify() {
		// Leaving the screen during play switches to state 10, and a score above this difficulty's
		// best is saved.
		if (GameConfig.gameState == 5) {
			GameConfig.gameState = 10;
			if (this.score > this.highScores[this.difficulty]) {
				
				store.saveHighScore(this.score, this.difficulty);
			}
		}
	}

	protected void showNotify() {

	}
	
	void exitGame() {
		this.midlet.notifyDestroyed();
	}

	void loadHighScores() {
		for (int i = 0; i < this.highScores.length; i++) {
			this.highScores[i] = scene.loadHighScore(i);
		}
		
		// Copies the three loaded values, indexed 0 to 2, into the named per-difficulty fields.
		this.easyBest = highScores[0];
		this.mediumBest = highScores[1];
		this.hardBest = highScores[2];
	}

}
