import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The canvas is made once, so a resumed MIDlet keeps its game.
 */
public class PaperShot extends MIDlet {
	/**
	 * Игровой экран
	 */
	GameCanvas canvas;

	protected void startApp() {
		// startApp runs again on every resume. The null check keeps one canvas and one game
		// thread.
		if (canvas == null) {
			canvas = new GameCanvas(this);
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	/**
	 * hideNotify saves the score, so there is nothing to do here.
	 */
	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
