/*
 * Cuts one font strip image into per-character glyph images at construction, then draws and
 * measures strings in a normalized coordinate space. The constructor slices the strip between
 * consecutive charOffsets entries. drawText and measureText map each character to a glyph index
 * counted from '!' and advance by that glyph's width converted through toWorldWidth. drawGlyph
 * converts positions back to pixels with toScreenX and toScreenY. These conversions read
 * GameConfig's canvas and view sizes, so those must be set before text is drawn or measured.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class FontRenderer {
	
	/**
	 * Смещения символов в картинке шрифта
	 */
	private int[] charOffsets = new int[] { 0, 5, 12, 20, 29, 42, 53, 57, 62,
			67, 74, 83, 86, 92, 96, 100, 109, 116, 125, 134, 143, 151, 160,
			168, 177, 186, 191, 195, 203, 212, 220, 228, 243, 255, 265, 276,
			287, 297, 305, 317, 328, 332, 341, 352, 360, 373, 383, 395, 404,
			416, 426, 436, 447, 457, 468, 482, 491, 501, 512, 517, 522, 528,
			536, 544, 549, 558, 566, 575, 584, 593, 599, 609, 618, 621, 626,
			635, 638, 651, 659, 668, 677, 687, 694, 702, 708, 716, 725, 737,
			746, 754, 762, 768, 771, 777, 786 };
	/**
	 * Массив изображений шрифтов
	 */
	private Image[] glyphs;

	/**
	 * Creates one glyph per offset entry. Glyph i spans from charOffsets[i] up to the next offset;
	 * for example, glyph 0 covers pixels 0 to 5, a width of 5. The last entry has no next offset,
	 * so its glyph runs to the right edge of the strip.
	 */
	public FontRenderer() {
		this.glyphs = new Image[this.charOffsets.length];
		Image image = this.loadImage("font.png");
		for (int i = 0; i < this.glyphs.length; i++) {
			if (this.charOffsets.length - 2 >= i) {
				this.glyphs[i] = Image.createImage(image, this.charOffsets[i],
						0, this.charOffsets[i + 1] - this.charOffsets[i], image
								.getHeight(), Sprite.TRANS_NONE);
			} else {
				this.glyphs[i] = Image.createImage(image, this.charOffsets[i],
						0, image.getWidth() - this.charOffsets[i], image
								.getHeight(), Sprite.TRANS_NONE);
			}
		}
	}

	/**
	 * Рисование текста
	 * @param graphics графика
	 * @param text текст
	 * @param x кордината Х
	 * @param y кордината Y
	 * @param font шрифт
	 * @param align выравнивание
	 */
	void drawText(Graphics graphics, String text, float x, float y, int font,
			int align) {
		int glyph = 0;
		font = Math.abs(font) % this.glyphs.length;
		// An align of 1 moves the start left by half the measured width, which centres the text on
		// x. An align of 2 moves it right by the same amount.
		if (align == 1) {
			x -= this.measureText(text, font) / 2;
		}
		if (align == 2) {
			x += this.measureText(text, font) / 2;
		}
		for (int i = 0; i < text.length(); i++) {
			// A space is one code below '!' and gives -1. It draws nothing but advances by glyph
			// 0's width. Characters outside the glyph range are skipped without advancing.
			glyph = (text.charAt(i) - '!');
			if (glyph == -1) {
				x += toWorldWidth(this.glyphs[0].getWidth());
			} else if (glyph >= 0 && glyph < this.glyphs.length) {
				// drawGlyph centres the image, so adding half the glyph width makes x the glyph's
				// left edge.
				this.drawGlyph(graphics, this.glyphs[glyph], x
						+ toWorldWidth(this.glyphs[glyph].getWidth() / 2), y);
				x += toWorldWidth(this.glyphs[glyph].getWidth());
			}
		}
	}

	/**
	 * Uses the same per-character rules as drawText, so the result equals drawText's total
	 * advance.
	 */
	float measureText(String text, int font) {
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			int glyph = (text.charAt(i) - '!');
			if (glyph == -1) {
				width += toWorldWidth(this.glyphs[0].getWidth());
			} else if (glyph >= 0 && glyph < this.glyphs.length) {
				width += toWorldWidth(this.glyphs[glyph].getWidth());
			}
		}
		return width;
	}

	void drawGlyph(Graphics g, Image glyph, float x, float y) {
		g.drawImage(glyph, toScreenX(x), toScreenY(y), Graphics.HCENTER
				| Graphics.VCENTER);
	}
	/**
	 * @param w ширина в пикселях
	 * @return ширина в экранных координатах
	 */
	float toWorldWidth(int w) {
		// Maps pixels to a span of 2 across the view. For example, a 12-pixel glyph on a 240-wide
		// view gives 0.1.
		return w / GameConfig.viewWidth * 2;
	}

	int toScreenX(float x) {
		// An x of -1 maps to pixel 0 and an x of 1 maps to canvasWidth.
		return (int) ((1 + x) * GameConfig.canvasWidth / 2);
	}
	
	/**
	 * @param y координата Y
	 * @return координата Y в пикселях
	 */
	int toScreenY(float y) {
		// Y is inverted: a y of 1 is the top row and a y of -1 is canvasHeight.
		return (int) ((1 - y) * GameConfig.canvasHeight / 2);
	}

	Image loadImage(String f) {
		try {
			// The leading slash resolves the name from the root of the application's resources.
			// Any failure returns null.
			return Image.createImage("/" + f);
		} catch (Exception ex) {
			return null;
		}
	}
}
