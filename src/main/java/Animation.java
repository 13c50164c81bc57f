/*
 * Plays an animation from one strip image cut into equal-width frames, driven by a byte table that
 * gives the frame for each step, where a negative entry means a blank step. setAnimation or
 * setFrame picks a table entry and setOffset places it on screen. Each of these recomputes sourceX
 * and the clip through updateBounds. nextFrame steps through the table in a loop and reports
 * whether the visible frame changed, and draw hands the stored values to
 * GameCanvas.drawImageClipped.
 */
import javax.microedition.lcdui.Image;

public final class Animation
{

    /**
     * i is the frame count, and each frame is the strip width divided by it, so 0 throws
     * ArithmeticException. A null strip leaves both frame sizes at 0.
     */
    public Animation(Image strip, int i)
    {
        image = strip;
        hasImage = image != null;
        if(hasImage && strip != null)
        {
            frameHeight = strip.getHeight();
            frameWidth = strip.getWidth() / i;
        }
    }

    public final boolean isActive()
    {
        return hasImage && frameIndex != -1;
    }

    /**
     * Builds clipBounds {x, y, w, h} on screen and drawX/drawY, the strip point placed at the
     * clip's corner. A negative offset smaller than a frame trims the frame's left or top:
     * frameWidth 16, offsetX -4 and sourceX 32 give clip x 0, width 12 and drawX 36, so strip
     * column 36 lands at screen x 0. Blank steps (sourceX -1) leave the previous values untouched.
     */
    private void updateBounds()
    {
        if(clipBounds == null)
            clipBounds = new int[4];
        if(sourceX >= 0)
        {
            if(offsetX < 0 && Math.abs(offsetX) < frameWidth)
            {
                clipBounds[0] = 0;
                clipBounds[2] = frameWidth + offsetX;
                drawX = sourceX + Math.abs(offsetX);
            } else
            {
                clipBounds[0] = offsetX;
                clipBounds[2] = frameWidth;
                drawX = sourceX;
            }
            if(offsetY < 0 && Math.abs(offsetY) < frameHeight)
            {
                clipBounds[1] = 0;
                clipBounds[3] = frameHeight + offsetY;
                drawY = sourceY + Math.abs(offsetY);
            } else
            {
                clipBounds[1] = offsetY;
                clipBounds[3] = frameHeight;
                drawY = sourceY;
            }
        }
    }

    public final void setFrame(int i)
    {
        frameIndex = i;
        // Table entry 2 with frameWidth 16 gives sourceX 32, while a negative entry gives -1,
        // which draw skips.
        sourceX = frameTable[frameIndex] >= 0 ? frameTable[frameIndex] * frameWidth : -1;
        updateBounds();
    }

    public final void setOffset(int i, int j)
    {
        offsetX = i;
        offsetY = j;
        updateBounds();
    }

    public final void setAnimation(byte mode, byte frames[])
    {
        frameIndex = 0;
        playMode = mode;
        frameTable = frames;
        sourceX = frameTable[frameIndex] >= 0 ? frameTable[frameIndex] * frameWidth : -1;
        updateBounds();
    }

    public final boolean nextFrame()
    {
        if(frameTable == null)
            return false;
        int i = sourceX;
        // Wraps to 0 after the last entry, so a 3-entry table plays 0, 1, 2, 0, and so on.
        frameIndex = frameIndex == frameTable.length - 1 ? 0 : frameIndex + 1;
        sourceX = frameTable[frameIndex] >= 0 ? frameTable[frameIndex] * frameWidth : -1;
        updateBounds();
        // Reports true only when the strip x changed, so a repeated entry or two blank steps in a
        // row count as no change.
        if(hasImage && i != sourceX)
            return true;
        else
            return false;
    }

    public final void draw(GameCanvas canvas)
    {
        if(isActive() && sourceX >= 0 && image != null)
            canvas.drawImageClipped(clipBounds, image, drawX, drawY, null);
    }

    public int offsetX;
    public int offsetY;
    public int drawX;
    public int drawY;
    public int sourceX;
    public int sourceY;
    public int frameWidth;
    public int frameHeight;
    public Image image;
    public int playMode;
    public int frameIndex;
    public byte frameTable[];
    public boolean hasImage;
    public Animation next;
    public int clipBounds[];
}
