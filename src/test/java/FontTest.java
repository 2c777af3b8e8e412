/*
 * Checks Font's line wrapping and alignment with the text font tables, recording the clip
 * rectangles that drawing sets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/* In the font tables 'a' is 4 pixels wide and a space 3. */
public class FontTest {

	private final Font font = new Font((short) 22, GameData.textFontChars, (byte) 9, GameData.textFontWidths);

	private String[] wrap(String text, int pixels) {
		return font.wrapText(text.toCharArray(), pixels);
	}

	@Test
	public void wrapsAtTheLastSpaceThatFitsAndAtNewLines() {
		// With 'a' 4 pixels wide and a space 3, "aaa aaa" is 12 + 3 + 12 = 27 pixels and fits
		// exactly.
		assertArrayEquals(new String[] { "aaa aaa", "aaa" }, wrap("aaa aaa aaa", 27));
		assertArrayEquals(new String[] { "aa", "", "b b" }, wrap("aa\n\nb b\n", 100));
		assertArrayEquals(new String[] { "aaaa", "aaaa", "aa" }, wrap("aaaaaaaaaa", 16));
		// "aaaaaa" does not fit after "a", so it starts a new line and is cut at 16 pixels, which
		// is four glyphs.
		assertArrayEquals(new String[] { "a", "aaaa", "aa" }, wrap("a aaaaaa", 16));
		font.setSpacing(1);
		// Spacing 1 adds a pixel to each glyph: 2 × (4 + 1) = 10.
		assertEquals(10, font.getWidth("aa"));
		assertArrayEquals(new String[] { "aaa", "aaa" }, wrap("aaa aaa", 24));
	}

	@Test
	public void anchorsCentreAndRightAlign() {
		final Vector clips = new Vector();
		ImageCanvas canvas = new ImageCanvas((short) 29);
		canvas.setGraphics(new Graphics() {
			public void setClip(int x, int y, int width, int height) {
				clips.addElement(new int[] { x, y, width });
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}
		});
		font.drawText(canvas, 64, 10, "aa");
		font.drawText(canvas, 64, 10, "aa", (byte) 1);
		// At x 64, alignment 1 centres the 8-pixel string (start 60) and alignment 2 right-aligns
		// it (start 56).
		font.drawText(canvas, 64, 10, "aa", (byte) 2);
		int[] glyphX = { 64, 68, 60, 64, 56, 60 };
		for (int i = 0; i < glyphX.length; i++) {
			// Each string sets one clip per glyph and then a third, so i + i / 2 picks indices 0,
			// 1, 3, 4, 6 and 7 to skip the third.
			int[] clip = (int[]) clips.elementAt(i + i / 2);
			assertArrayEquals(new int[] { glyphX[i], 10, 4 }, clip);
		}
		assertArrayEquals(new int[] { 0, 0, 128 }, (int[]) clips.lastElement());
	}
}
