/*
 * These tests drive a new GameCanvas per test through key codes, pointer events and painted pixels
 * inside the headless emulator, checking screen states, menus, stored bests, touch aiming, landing
 * and the angle search. The GameConfig statics (gameState, wind, soundEnabled) are shared by all
 * tests and are not reset, so each test sets the ones it depends on. startHost must run first,
 * because every canvas is built on the MIDlet it fetches.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in the headless MicroEmulator (176x220). The emulator loads PaperShot through its
 * own class loader; the canvases made here are a second copy with GameConfig statics of their own.
 */
public class GameTest {
	static MIDlet midlet;
	GameCanvas canvas;
	/**
	 * The number of the last sound requested, or -1 when none was since the canvas was made.
	 */
	int played;

	@BeforeClass
	public static void startHost() {
		Headless.main(new String[] { "PaperShot" });
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	@Before
	public void newCanvas() {
		// Records the sound number, then still plays it, so a null player is exercised too.
		canvas = new GameCanvas(midlet) {
			public void playSound(int n) {
				played = n;
				super.playSound(n);
			}
		};
		played = -1;
	}

	/** Paints a frame and reads the colour at (x, y). */
	int paint(int x, int y) {
		// Paints one frame off screen at the canvas's size, then masks off the alpha byte so the
		// result compares as 0xRRGGBB.
		Image screen = Image.createImage(GameConfig.canvasWidth, GameConfig.canvasHeight);
		canvas.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xffffff;
	}

	/** The colour at the left end of row i of n. */
	int paintRow(int i, int n) {
		return paint(GameConfig.canvasWidth / 2 - 60, canvas.store.rowY(i, n));
	}

	void keys(int... actions) {
		for (int i = 0; i < actions.length; i++) {
			// Negative values are raw key codes such as the soft keys -6 and -7 and pass through
			// unchanged; game actions are mapped through getKeyCode.
			canvas.keyPressed(actions[i] < 0 ? actions[i] : canvas.getKeyCode(actions[i]));
		}
	}

	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
			FIRE = Canvas.FIRE;

	/** Throws with the wind at 0 after steps of aim (RIGHT when positive) and flies to landing. */
	void throwBall(int steps) {
		GameConfig.gameState = 5;
		canvas.resetRound();
		for (int i = 0; i < Math.abs(steps); i++) {
			keys(steps > 0 ? RIGHT : LEFT);
		}
		// The wind is set to zero just before FIRE, so the flight has no sideways push from the
		// wind.
		GameConfig.wind = 0;
		keys(FIRE);
		// Stops after 200 frames in case the ball never lands.
		for (int i = 0; i < 200 && canvas.ball.y >= -99; i++) {
			canvas.ball.move();
		}
	}

	@Test
	public void startsOnSplashThenMenu() throws Exception {
		Object started = Display.getDisplay(midlet).getCurrent();
		assertNotNull(canvas.levels);
		assertEquals(0, GameConfig.gameState);
		assertEquals(0xff8c00, paint(GameConfig.canvasWidth / 2, GameConfig.canvasHeight / 2));
		// Waits past the 2000 ms splash; the paint that follows runs draw, which switches to the
		// menu.
		Thread.sleep(2100);
		paint(0, 0);
		assertEquals(2, GameConfig.gameState);
		// The host's own copy, started by PaperShot, got there by itself too.
		Class config = started.getClass().getClassLoader().loadClass("GameConfig");
		// The field is static, so getInt takes null.
		assertEquals(2, config.getField("gameState").getInt(null));
	}

	@Test
	public void menusAndPause() {
		GameConfig.gameState = 2;
		keys(DOWN);
		assertEquals(0x5a5aa0, paintRow(0, 6));
		assertEquals(0xe6c83c, paintRow(1, 6));
		keys(DOWN, FIRE);
		assertEquals(3, GameConfig.gameState);
		assertEquals(2, canvas.difficulty);
		keys(UP, FIRE);
		assertEquals(5, GameConfig.gameState);
		assertEquals(3, canvas.levelIndex);
		paint(0, 0);
		// -7 is the right soft key, which pauses play.
		keys(-7);
		assertEquals(10, GameConfig.gameState);
		assertEquals(0xe6c83c, paintRow(0, 3));
		keys(DOWN, FIRE);
		assertEquals(5, GameConfig.gameState);
		canvas.score = 4;
		// UP from the pause menu's first row reaches the row that restarts: play goes on with the
		// score back at 0.
		keys(-7, UP, FIRE);
		assertEquals(5, GameConfig.gameState);
		assertEquals(0, canvas.score);
		keys(-7, FIRE);
		assertEquals(2, GameConfig.gameState);
		// Each row lists the keys pressed from the menu, then the state they must reach; -7 then
		// brings back the menu.
		int[][] info = { { UP, FIRE, 4 }, { UP, UP, FIRE, 7 }, { DOWN, DOWN, DOWN, FIRE, 9 } };
		for (int i = 0; i < info.length; i++) {
			for (int k = 0; k < info[i].length - 1; k++) {
				keys(info[i][k]);
			}
			assertEquals(info[i][info[i].length - 1], GameConfig.gameState);
			paint(0, 0);
			keys(-7);
			assertEquals(2, GameConfig.gameState);
		}
	}

	@Test
	public void bestKeptInStoreAndNotLowered() {
		int best = canvas.mediumBest;
		int hard = canvas.hardBest;
		canvas.difficulty = 1;
		canvas.score = best + 2;
		GameConfig.gameState = 5;
		// hideNotify during play saves a score that beats the best, and a new canvas reads it
		// back, with the hard best untouched.
		canvas.hideNotify();
		newCanvas();
		assertEquals(best + 2, canvas.mediumBest);
		assertEquals(hard, canvas.hardBest);
		// A streak ended by a miss saves only when it beats the best.
		canvas.difficulty = 1;
		// best + 1 is below the stored best + 2, and a straight throw misses on normal, so the
		// save is skipped.
		canvas.score = best + 1;
		throwBall(0);
		newCanvas();
		assertEquals(best + 2, canvas.mediumBest);
	}

	@Test
	public void touchChoosesAimsAndThrows() {
		GameConfig.gameState = 2;
		int x = GameConfig.canvasWidth / 2;
		int row2 = canvas.store.rowY(1, 6);
		// Press highlights row 2, and release on the same row fires it, choosing NORMAL.
		canvas.pointerPressed(x, row2);
		assertEquals(2, canvas.menuIndex);
		canvas.pointerReleased(x, row2);
		assertEquals(3, GameConfig.gameState);
		assertEquals(1, canvas.difficulty);
		int row1 = canvas.store.rowY(0, 4);
		canvas.pointerPressed(x, row1);
		canvas.pointerReleased(x, row1);
		assertEquals(5, GameConfig.gameState);
		canvas.pointerPressed(x, 50);
		canvas.pointerDragged(x - 40, 60);
		assertEquals(25, canvas.arrowIndex);
		canvas.pointerReleased(x - 40, 60);
		assertTrue(canvas.ball.vx < 0);
		boolean sound = GameConfig.soundEnabled;
		// The bottom-left pixel lies on the sound image, and releasing there toggles sound as -6
		// does.
		canvas.pointerReleased(0, GameConfig.canvasHeight - 1);
		assertEquals(!sound, GameConfig.soundEnabled);
		canvas.pointerReleased(GameConfig.canvasWidth - 1, GameConfig.canvasHeight - 1);
		assertEquals(10, GameConfig.gameState);
		GameConfig.gameState = 9;
		canvas.pointerReleased(GameConfig.canvasWidth - 1, GameConfig.canvasHeight - 1);
		assertEquals(2, GameConfig.gameState);
	}

	@Test
	public void throwsScoreAndMiss() {
		GameConfig.soundEnabled = true;
		GameConfig.gameState = 2;
		keys(FIRE, FIRE);
		assertEquals(5, GameConfig.gameState);
		throwBall(3);
		assertEquals(1, canvas.score);
		assertEquals(0, played);
		assertTrue(canvas.ball.y < -99);
		paint(0, 0);
		int streak = canvas.easyBest + 1;
		canvas.score = streak;
		throwBall(-10);
		assertEquals(0, canvas.score);
		assertEquals(1, played);
		assertEquals(streak, canvas.easyBest);
		// Must return without throwing.
		canvas.sounds[0] = null; // a device that could not make the player
		canvas.playSound(0);
	}

	@Test
	public void everyDifficultyWinnableAndStraightMissesTheHarder() {
		for (int d = 0; d < 3; d++) {
			canvas.difficulty = d;
			canvas.score = 0;
			throwBall(0);
			// A straight throw goes in only on easy; the sweep then looks for any aim from -14 to
			// 14 that scores.
			assertEquals(d == 0 ? 1 : 0, canvas.score);
			boolean won = false;
			for (int steps = -14; steps <= 14 && !won; steps++) {
				canvas.score = 0;
				throwBall(steps);
				won = canvas.score > 0;
			}
			assertTrue(won);
		}
	}

	@Test
	public void angleQuadrants() {
		ScoreStore s = canvas.store;
		assertEquals(Math.PI, s.angle(-1, 0), 1e-6);
		assertEquals(0, s.angle(1, 0), 1e-6);
		assertEquals(Math.PI / 2, s.angle(0, 1), 1e-6);
		assertEquals(-Math.PI * 3 / 4, s.angle(-1, -1), 1e-6);
		assertEquals(Math.PI / 4, s.angle(1, 1), 1e-6);
		// With r = 0, cos(mid) * r > 0 never holds, so high halves down to 0 and the result is 0.
		assertEquals(0, s.angle(0, 0), 1e-6);
	}

	@Test
	public void landingEdgesAndWind() {
		canvas.difficulty = 0;
		LevelConfig level = canvas.levels[0];
		// x, y and vx of a ball one step from landing, and whether it goes in
		float[][] flights = { { level.binX + level.binSize, level.binY, 0, 1 },
				{ level.binX - level.binSize, level.binY, 0, 1 },
				{ level.binX + level.binSize + 0.01f, level.binY, 0, 0 },
				{ -0.95f, -0.5f, -0.1f, 0 }, { 0, -0.995f, 0, 0 } };
		for (int i = 0; i < flights.length; i++) {
			canvas.score = 5;
			GameConfig.wind = 0;
			// Starting 0.01 above y and stepping 0.01 towards it puts the ball on that height
			// after one move.
			canvas.ball.set(flights[i][0], flights[i][1] - 0.01f, 1, flights[i][2],
					flights[i][1] < -0.99f ? -0.01f : 0.01f, -0.018f);
			canvas.ball.move();
			assertEquals(flights[i][3] == 1 ? 6 : 0, canvas.score);
			assertTrue(canvas.ball.y < -99);
		}
		GameConfig.wind = 3;
		canvas.ball.set(0, -0.9f, 1, 0, 0.01f, 0);
		canvas.ball.move();
		// 3 * 0.0002 = 0.0006 is added to vx before x moves, so x also ends at 0.0006.
		assertEquals(0.0006f, canvas.ball.vx, 1e-6);
		assertEquals(0.0006f, canvas.ball.x, 1e-6);
	}
}
