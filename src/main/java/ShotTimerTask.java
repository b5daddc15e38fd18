/*
 * TimerTask that stores a PaperShot and a Display. Its run method is empty, so scheduling it does
 * nothing.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public class ShotTimerTask extends TimerTask {

	Display display;
	private final PaperShot paperShot;

	public ShotTimerTask(PaperShot paperShot, Display display) {
		super();
		this.paperShot = paperShot;
		this.display = display;
	}

	public void run() {
	}
}
