import javax.microedition.rms.RecordStore;

/**
 * Best scores in RMS: records 1 to 3 hold the bests for easy, normal and hard, as text.
 */
public class SceneManager {
	/**
	 * Имя хранилища рекордов
	 */
	static final String STORE_NAME = "scores";

	/**
	 * Adds three zero records only when the store has none, so saved bests survive a restart.
	 */
	void initScores() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() == 0) {
				// Records start as text, like the ones saveHighScore writes, so parseInt reads
				// them back.
				byte[] zero = "0".getBytes();
				for (int i = 0; i < 3; i++) {
					rs.addRecord(zero, 0, zero.length);
				}
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * @param i сложность, от 0 до 2
	 * @return лучший рекорд, 0 if it can't be read
	 */
	int loadHighScore(int i) {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// Record ids start at 1, so difficulty i is record i + 1. A missing record or text
			// that is not a number falls through to 0.
			int best = Integer.parseInt(new String(rs.getRecord(i + 1)));
			rs.closeRecordStore();
			return best;
		} catch (Exception ex) {
			return 0;
		}
	}
}
