import javax.microedition.lcdui.Graphics;

/**
 * The paper ball. A y below -99 means no ball is in flight.
 */
public class Ball {
	GameCanvas canvas;
	/**
	 * Позиция и глубина
	 */
	float x, y, z;
	/**
	 * Шаги за кадр
	 */
	float vx, vy, vz;

	public Ball(GameCanvas canvas) {
		this.canvas = canvas;
	}

	void set(float x, float y, float z, float vx, float vy, float vz) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.vx = vx;
		this.vy = vy;
		this.vz = vz;
	}

	/**
	 * One frame of flight: the wind pushes the ball sideways, then it takes its steps. It lands at
	 * the bin's height, in the bin when within binSize of the mouth's centre. Leaving the screen
	 * is a miss.
	 */
	void move() {
		// A y below -99 marks an empty flight, so a landed ball is never moved again.
		if (y < -99) {
			return;
		}
		// Wind changes vx before x takes its step, so it acts in the same frame. From rest with
		// wind 3, both vx and x are 0.0006 after one move.
		vx += GameConfig.wind * 0.0002f;
		x += vx;
		y += vy;
		z += vz;
		LevelConfig level = canvas.levels[canvas.difficulty];
		// The landing test runs before the off-screen test, so a ball that reaches binY is judged
		// there even past x = ±1. Both edges of the mouth count as in.
		if (y >= level.binY) {
			land(Math.abs(x - level.binX) <= level.binSize);
		} else if (x > 1 || x < -1 || y < -1) {
			land(false);
		}
	}

	/**
	 * A ball in the bin adds one to the score. A miss ends the streak: it is saved when it beats
	 * the best, and the score starts again from zero.
	 */
	void land(boolean in) {
		GameCanvas c = canvas;
		if (in) {
			c.score++;
			c.playSound(0);
		} else {
			c.playSound(1);
			if (c.score > c.highScores[c.difficulty]) {
				c.store.saveHighScore(c.score, c.difficulty);
			}
			c.score = 0;
		}
		c.resetRound();
	}

	/**
	 * The farther the ball has flown (the smaller z), the later and smaller its frame.
	 */
	void draw(Graphics g) {
		// With 8 frames, z = 1 gives frame 0 and z = 0.5 gives frame 4. The clamps keep z outside
		// 0..1 in range.
		int frame = (int) ((1 - z) * canvas.ballFrames.length);
		if (frame < 0) {
			frame = 0;
		}
		if (frame > canvas.ballFrames.length - 1) {
			frame = canvas.ballFrames.length - 1;
		}
		g.drawImage(canvas.ballFrames[frame], canvas.fontRenderer.toScreenX(x),
				canvas.fontRenderer.toScreenY(y), Graphics.HCENTER | Graphics.VCENTER);
	}
}
