/**
 * One difficulty: the launch speed, and the bin's mouth in world coordinates, its centre and
 * half-width.
 */
public class LevelConfig {
	/**
	 * Скорость броска
	 */
	float speed;
	float binX;
	float binY;
	/**
	 * Ball.move counts a landing as in when |x - binX| <= binSize.
	 */
	float binSize;

	public LevelConfig(float speed, float binX, float binY, float binSize) {
		this.speed = speed;
		this.binX = binX;
		this.binY = binY;
		this.binSize = binSize;
	}
}
