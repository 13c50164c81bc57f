/*
 * Draws one rectangular element on the shared static canvas: an optional fill, then an optional
 * image, then an optional border, each switched on by a bit in flags. The image is either loaded
 * or a gradient built from the sprite's colours and size. layout aligns the image inside bounds
 * using the alignment bits and clips it to both bounds and the screen. It leaves the on-screen
 * rectangle in drawBounds and the skipped image pixels in clipOffsetX/Y for render. The alignment
 * setters do not rerun layout, so they must come before the setImage or setBounds call that does.
 */
import javax.microedition.lcdui.Image;

public class Sprite
{

    /**
     * Bounds start as the whole screen at 0,0, read from Layout when the sprite is built.
     */
    public Sprite()
    {
        flags = 0;
        image = null;
        bounds = new int[4];
        drawBounds = new int[4];
        bounds[2] = Layout.width;
        bounds[3] = Layout.height;
    }

    /**
     * Clears both image-source bits, so a caller such as loadImage sets its own bit afterwards.
     * The image must be non-null, because layout reads its size.
     */
    public final void setImage(Image newImage)
    {
        if((flags & 0x400) != 0)
            flags -= 1024;
        if((flags & 0x800) != 0)
            flags -= 2048;
        image = newImage;
        layout();
    }

    public final void loadImage(ResourceArchive archive, int i)
    {
        try
        {
            clearImage();
            Image loaded;
            // Index 3 is loaded from "/3.png" rather than from the archive, falling back to the
            // applet's splash image when that load fails.
            if(i == 3)
                try
                {
                    loaded = Image.createImage("/3.png");
                }
                catch(Exception exception)
                {
                    System.out.println((new StringBuffer()).append("Error loading 3.png; freeMem = ").append(Runtime.getRuntime().freeMemory()).toString());
                    loaded = JeopardyApplet.splashImage;
                }
            else
                loaded = archive.getImage(i);
            setImage(loaded);
            // Set after setImage, which would otherwise clear it. An exception, such as a null
            // image reaching layout, skips this step and only prints a message.
            flags |= 0x800;
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("Except:").append(e).toString());
        }
    }

    public final void clearImage()
    {
        if((flags & 0x400) != 0)
            flags -= 1024;
        if((flags & 0x800) != 0)
            flags -= 2048;
        // drawBounds and the clip offsets keep their old values, and render skips the image while
        // it is null.
        image = null;
    }

    public void render()
    {
        // Fill is drawn first, the image over it, and the border last on top.
        if((flags & 0x200) != 0)
            canvas.fillRect(bounds, fillColor);
        if(image != null)
            canvas.drawImageClipped(drawBounds, image, clipOffsetX, clipOffsetY, null);
        if((flags & 0x100) != 0)
            canvas.drawRect(bounds, borderColor);
    }

    public void setBounds(int i, int j, int k, int l)
    {
        bounds[0] = i;
        bounds[1] = j;
        bounds[2] = k;
        bounds[3] = l;
        // A generated image has to be rebuilt for the new size
        if((flags & 0x400) != 0)
        {
            // A generated image is rebuilt at the new size; mode bit 2 picks whether endColor or 0
            // is passed.
            image = null;
            drawBounds[0] = bounds[0];
            drawBounds[1] = bounds[1];
            drawBounds[2] = bounds[2];
            drawBounds[3] = bounds[3];
            boolean horizontal = false;
            if((mode & 1) != 0)
                horizontal = true;
            if((mode & 2) != 0)
                image = GameMidlet.createGradientImage(bounds[2], bounds[3], fillColor, midColor, endColor, horizontal, true);
            else
                image = GameMidlet.createGradientImage(bounds[2], bounds[3], fillColor, midColor, 0, horizontal, false);
        }
        // After a gradient rebuild the image matches bounds, so layout yields drawBounds equal to
        // bounds, clipped to the screen.
        if(image != null)
            layout();
    }

    public final void setBorderColor(int i)
    {
        borderColor = i;
        flags |= 0x100;
    }

    public final void setFillColor(int i)
    {
        fillColor = i;
        flags |= 0x200;
    }

    public final void setGradient(int i, int j, int k, boolean horizontal)
    {
        // Any previous image, loaded or generated, is dropped along with its bit before the
        // gradient takes over.
        if((flags & 0x400) != 0 || (flags & 0x800) != 0)
        {
            image = null;
            if((flags & 0x400) != 0)
                flags -= 1024;
            if((flags & 0x800) != 0)
                flags -= 2048;
        }
        // Mode bit 1 records the direction so that setBounds can rebuild the same gradient.
        if(horizontal)
            mode |= 1;
        else
        if((mode & 1) != 0)
            mode--;
        mode |= 2;
        flags |= 0x400;
        fillColor = i;
        midColor = j;
        endColor = k;
        // With zero width or height nothing is built yet; the 0x400 bit makes the next setBounds
        // build the image.
        if(bounds[2] != 0 && bounds[3] != 0)
        {
            image = GameMidlet.createGradientImage(bounds[2], bounds[3], fillColor, midColor, endColor, horizontal, true);
            drawBounds[0] = bounds[0];
            drawBounds[1] = bounds[1];
            drawBounds[2] = bounds[2];
            drawBounds[3] = bounds[3];
        }
    }

    // Aligns the image inside the bounds and clips it to the bounds and the screen
    private void layout()
    {
        // Example: bounds 0,0,100,50 with a 120x40 image centred both ways gives x (100-120)/2 =
        // -10 and y 5. The bounds clip then moves x to 0 with clipOffsetX 10 and trims the width
        // to 100, so image columns 10 to 109 show.
        drawBounds[2] = image.getWidth();
        drawBounds[3] = image.getHeight();
        // Fit is handled exactly like centre, and there is no right alignment, so any other
        // horizontal setting aligns left.
        if(isHorizontalCenter() || isHorizontalFit())
            drawBounds[0] = bounds[0] + (bounds[2] - drawBounds[2]) / 2;
        else
            drawBounds[0] = bounds[0];
        if(isVerticalCenter() || isVerticalFit())
            drawBounds[1] = bounds[1] + (bounds[3] - drawBounds[3]) / 2;
        else
        if(isBottomAlign())
            drawBounds[1] = (bounds[1] + bounds[3]) - drawBounds[3];
        else
            drawBounds[1] = bounds[1];
        clipOffsetX = 0;
        clipOffsetY = 0;
        if(drawBounds[0] < bounds[0])
        {
            clipOffsetX = clipOffsetX + (bounds[0] - drawBounds[0]);
            drawBounds[0] = bounds[0];
        }
        if(drawBounds[0] + drawBounds[2] > bounds[0] + bounds[2])
            drawBounds[2] = (bounds[0] + bounds[2]) - drawBounds[0];
        // Screen clipping runs after bounds clipping, so a sprite that is partly off screen adds
        // that overflow to the same offset.
        if(drawBounds[0] < 0)
        {
            clipOffsetX = clipOffsetX + -drawBounds[0];
            drawBounds[0] = 0;
        }
        if(drawBounds[0] + drawBounds[2] > Layout.width)
            drawBounds[2] = Layout.width - drawBounds[0];
        if(drawBounds[1] < bounds[1])
        {
            clipOffsetY = clipOffsetY + (bounds[1] - drawBounds[1]);
            drawBounds[1] = bounds[1];
        }
        if(drawBounds[1] + drawBounds[3] > bounds[1] + bounds[3])
            drawBounds[3] = bounds[1] + bounds[3] - drawBounds[1];
        if(drawBounds[1] < 0)
        {
            clipOffsetY = clipOffsetY + -drawBounds[1];
            drawBounds[1] = 0;
        }
        if(drawBounds[1] + drawBounds[3] > Layout.height)
            drawBounds[3] = Layout.height - drawBounds[1];
    }

    /**
     * Bits 0x1, 0x2, 0x4 and 0x8 form one exclusive group: each of these four setters turns its
     * bit on, and its mask clears the other three (-15 clears 0x2, 0x4 and 0x8).
     */
    public final void setVisible()
    {
        flags |= 1;
        flags &= -15;
    }

    public final void setHorizontalCenter()
    {
        flags |= 2;
        flags &= -14;
    }

    public final void setHorizontalFit()
    {
        flags |= 8;
        flags &= -8;
    }

    /**
     * Bits 0x10, 0x20, 0x40 and 0x80 form a second exclusive group that works the same way; -225
     * clears 0x20, 0x40 and 0x80.
     */
    public final void setVerticalCenter()
    {
        flags |= 0x10;
        flags &= -225;
    }

    public final void setVerticalFit()
    {
        flags |= 0x20;
        flags &= -209;
    }

    public final void setMirroredX()
    {
        flags |= 0x40;
        flags &= -177;
    }

    public final void setBottomAlign()
    {
        flags |= 0x80;
        flags &= -113;
    }

    public final boolean isVisible()
    {
        return (flags & 1) != 0;
    }

    public final boolean isHorizontalCenter()
    {
        return (flags & 2) != 0;
    }

    public final boolean isHorizontalFit()
    {
        return (flags & 8) != 0;
    }

    public final boolean isVerticalCenter()
    {
        return (flags & 0x10) != 0;
    }

    public final boolean isBottomAlign()
    {
        return (flags & 0x80) != 0;
    }

    public final boolean isVerticalFit()
    {
        return (flags & 0x20) != 0;
    }

    public final int getHeight()
    {
        return bounds[3];
    }

    /**
     * Shared by every sprite and must be set before render, which draws through it.
     */
    public static GameCanvas canvas;
    // 0x100: border, 0x200: fill, 0x400: generated image, 0x800: loaded image
    public int flags;
    public int borderColor;
    public int fillColor;
    public int midColor;
    public int endColor;
    /**
     * Bit 1 is the flag passed to the gradient builder; bit 2 selects the variant that uses
     * endColor.
     */
    public byte mode;
    private Image image;
    public int bounds[];
    public int drawBounds[];
    /**
     * Image pixels skipped at the left and top when layout clipped the image; render passes them
     * to drawImageClipped.
     */
    public int clipOffsetX;
    public int clipOffsetY;
}
