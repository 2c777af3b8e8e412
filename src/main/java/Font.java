import java.util.Vector;

/* A bitmap font: glyph k of chars sits in the strip image at the sum of the widths before it. */
public final class Font {

	private short image;
	private String chars;
	private byte height;
	private byte[] widths;
	/* x of each glyph in the strip */
	private int[] offsets;
	private int spacing = 0;

	public Font(short image, String chars, byte height, byte[] widths) {
		this.image = image;
		this.chars = chars;
		this.height = height;
		this.widths = widths;
		this.offsets = new int[widths.length];
		for (int i = 1; i < widths.length; i++) {
			offsets[i] = offsets[i - 1] + widths[i - 1];
		}
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public final int getHeight() {
		return height;
	}

	/* advance of one character; characters missing from the strip advance like a space */
	private int charWidth(char c) {
		int k = chars.indexOf(c);
		return widths[k < 0 ? 0 : k] + spacing;
	}

	public final int getWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			width += charWidth(s.charAt(i));
		}
		return width;
	}

	/* anchor 1 centres the text on x, 2 puts its right edge at x, anything else its left edge */
	public final void drawText(ImageCanvas canvas, int x, int y, String s, byte anchor) {
		if (anchor == 1) {
			x -= getWidth(s) / 2;
		} else if (anchor == 2) {
			x -= getWidth(s);
		}
		for (int i = 0; i < s.length(); i++) {
			int k = chars.indexOf(s.charAt(i));
			if (k >= 0) {
				canvas.drawImageClipped(image, x, y, widths[k], height, -offsets[k], 0);
			}
			x += charWidth(s.charAt(i));
		}
		canvas.setClip(0, 0, 128, 128);
	}

	public final void drawText(ImageCanvas canvas, int x, int y, String s) {
		drawText(canvas, x, y, s, (byte) 0);
	}

	/**
	 * Breaks the text into lines no wider than pixels: at the last space that fits, at every
	 * '\n', and inside a word that is wider than a whole line.
	 */
	public final String[] wrapText(char[] text, int pixels) {
		Vector lines = new Vector();
		int start = 0, width = 0, lastSpace = -1;
		for (int i = 0; i < text.length; i++) {
			if (text[i] == '\n') {
				lines.addElement(new String(text, start, i - start));
				start = i + 1;
				width = 0;
				lastSpace = -1;
				continue;
			}
			if (text[i] == ' ') {
				lastSpace = i;
			}
			width += charWidth(text[i]);
			if (width > pixels && i > start) {
				if (lastSpace > start) {
					lines.addElement(new String(text, start, lastSpace - start));
					start = lastSpace + 1;
				} else {
					lines.addElement(new String(text, start, i - start));
					start = i;
				}
				lastSpace = -1;
				width = getWidth(new String(text, start, i + 1 - start));
			}
		}
		if (start < text.length || lines.size() == 0) {
			lines.addElement(new String(text, start, text.length - start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
