/*
 * Keeps a cache of images by index and wraps one MIDP Graphics that draws them and basic shapes.
 * getImage fills an empty slot through loadImage, which reads either a standalone PNG resource or
 * a slice of a packed archive. clearImage and clearAllImages empty slots so the next use reloads.
 * setGraphics must be called before any drawing method, because every draw goes through the stored
 * Graphics.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCanvas {

    private Image[] images;
    private Graphics graphics = null;

    protected ImageCanvas(short imageCount) {
        this.images = new Image[imageCount];
    }

    public final void loadImage(int imageIndex) {
        DataInputStream dis = null;
        try {
            // The standalone resource is tried first; any failure, including a missing file, falls
            // through to the archive.
            this.images[imageIndex] = Image.createImage("/" + imageIndex + ".png");
        } catch (Exception e) {
            // fall back to the packed image archive: a count, then offsets, then image data
            try {
                dis = DeviceInfo.openResource("/image.dat");
                // The header count n is followed by n+1 offsets, so entry k spans offsets[k] to
                // offsets[k+1]; with n=3 there are four offsets, and an index of 3 or more is
                // skipped, leaving the slot null.
                int[] offsets = new int[dis.readInt() + 1];
                if (imageIndex < offsets.length - 1) {
                    for (int i = 0; i < offsets.length; i++) {
                        offsets[i] = dis.readInt();
                    }
                    byte[] data = new byte[offsets[imageIndex + 1] - offsets[imageIndex]];
                    // Offsets count from the end of the offset table, so reading offsets[k] bytes
                    // into a throwaway buffer positions the stream at entry k.
                    dis.readFully(new byte[offsets[imageIndex]]);
                    dis.readFully(data);
                    this.images[imageIndex] = Image.createImage(data, 0, data.length);
                }
            } catch (Exception e2) {
            } finally {
                try {
                    dis.close();
                } catch (Exception e3) {
                }
            }
        }
    }

    private Image getImage(int index) {
        if (this.images[index] == null) {
            // A slot whose load failed stays null, so each later call tries again.
            loadImage(index);
        }
        return this.images[index];
    }

    public final int getImageWidth(int index) {
        return getImage(index).getWidth();
    }

    public final int getImageHeight(int index) {
        return getImage(index).getHeight();
    }

    public final void clearImage(int index) {
        this.images[index] = null;
    }

    public final void clearAllImages() {
        for (int i = 0; i < this.images.length; i++) {
            this.images[i] = null;
        }
    }

    protected final void setGraphics(Graphics g) {
        this.graphics = g;
    }

    public final void drawImage(int index, int x, int y) {
        // Anchor 0 places the image's top-left corner at (x, y).
        this.graphics.drawImage(getImage(index), x, y, 0);
    }

    public final void drawImageClipped(int index, int clipX, int clipY, int clipW, int clipH, int offsetX, int offsetY) {
        // The image's top-left sits at the clip origin plus the offset, so negative offsets pick a
        // region of a sprite sheet: offset (-16, 0) shows the sheet's second 16-pixel column.
        setClip(clipX, clipY, clipW, clipH);
        drawImage(index, clipX + offsetX, clipY + offsetY);
    }

    public final void drawRect(int x, int y, int w, int h) {
        this.graphics.drawRect(x, y, w, h);
    }

    public final void fillRect(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    public final void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        this.graphics.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    public final void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public final void setColorRgb(int r, int g, int b) {
        this.graphics.setColor(r, g, b);
    }

    public final void setColorCode(int c) {
        this.graphics.setColor(c);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void translate(int x, int y) {
        this.graphics.translate(x, y);
    }

    public final void fillTiledRect(int index, int x, int y, int w, int h, int tileWidth, int tileHeight, int direction) {
        if (direction == 1) {
            for (int i = 0; i < h; i++) {
                // Each row is one pixel high, and screen row i shows image row h-1-i-tileHeight,
                // so the rows come out flipped: for h=3 and tileHeight=0, screen rows 0,1,2 show
                // image rows 2,1,0.
                drawImageClipped(index, x, y + i, w, 1, tileWidth, (i - h) + 1 + tileHeight);
            }
        } else {
            for (int i2 = 0; i2 < w; i2++) {
                // Columns work the same way, mirrored horizontally: column i2 shows image column
                // w-1-i2-tileWidth.
                drawImageClipped(index, x + i2, y, 1, h, (i2 - w) + 1 + tileWidth, tileHeight);
            }
        }
        // Leaves the clip set to the whole filled area.
        setClip(x, y, w, h);
    }

    public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        this.graphics.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public final void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        this.graphics.drawRoundRect(x, y, w, h, arcW, arcH);
    }
}
