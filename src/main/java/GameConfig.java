import java.util.Random;

/**
 * Shared static state. GameCanvas sets the sizes in its constructor, and both key handling and
 * drawing read gameState.
 */
public class GameConfig {
	/** Вкл/выкл звук */
	public static boolean soundEnabled = true;
	/** Boolean включить или отключить музыку */
	public static boolean musicEnabled = true;
	/**
	 * ширина
	 */
	static int canvasWidth;
	/**
	 * высота
	 */
	static int canvasHeight;
	/**
	 * ширина draw
	 */
	static float viewWidth;
	/**
	 * высота draw
	 */
	static float viewHeight;
	/** Генератор случайных чисел */
	public static Random random = new Random();
	/**
	 * Control game state
	 */
	public static int gameState;
	/**
	 * Сила ветра
	 */
	public static float wind = 0.0f;
}
