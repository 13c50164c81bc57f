/*
 * Full-screen canvas that keeps a stack of up to 16 GameScreen objects and routes painting and
 * keys to the top one. paint stores its Graphics in the graphics field, lets the current screen
 * draw, and overlays a wait box while loading is set. The fill, rect, line, wedge and image
 * helpers all draw through that stored Graphics, so they work only after paint has run. Key
 * presses and releases become small screen codes passed to onKey, followed by a repaint when the
 * screen sets needsRepaint. The busy flag, raised by paint and pushScreen, blocks key dispatch
 * until a paint with a current screen clears it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends FullCanvas
    implements CommandListener
{

    public GameCanvas()
    {
        midlet = null;
        screenStack = new GameScreen[16];
        stackSize = 0;
        currentScreen = null;
        font = null;
        busy = false;
        graphics = null;
        Layout.setSize(getWidth(), getHeight());
        busy = false;
    }

    public final void paint(Graphics g)
    {
        // Calls System.gc on every 101st paint: the counter climbs from 0 to 100, and the paint
        // that finds 100 resets it.
        if(frameCounter == 100)
        {
            frameCounter = 0;
            System.gc();
        } else
        {
            frameCounter++;
        }

        try
        {
            busy = true;
            graphics = g;

            if(currentScreen != null)
        	{
            	currentScreen.drawBars();
            	currentScreen.needsRepaint = false;
            	// busy is cleared only here, after a current screen has drawn. With no screen it
            	// stays true and key dispatch keeps returning early.
            	busy = false;
        	}

            // A 120x20 box centred on the screen; on a 176x208 canvas that is x 28, y 94.
            int[] rect = new int[]{getWidth() / 2 - 60, getHeight() / 2 - 10, 120, 20};
            if (loading)
            {
            	fillRect(rect, 0xF2D95);
            	drawRect(rect, 0xFFFFFF);
            	graphics.setColor(0xFFFFFF);
            	// language 1 shows the first text and any other value shows the second.
            	if (JeopardyApplet.language == 1)
            	{
	            	graphics.drawString("Please wait...", getWidth() / 2, getHeight() / 2 - 5, 
	            		Graphics.HCENTER | Graphics.TOP);
            	} else
            	{
	            	graphics.drawString("Bitte warten...", getWidth() / 2, getHeight() / 2 - 5, 
	            		Graphics.HCENTER | Graphics.TOP);            		
            	}
            }
        }
        catch(Exception exception)
        {
            // Any exception ends this paint silently, and busy stays true if drawBars threw.
            return;
        }
    }

    public final void showNotify()
    {
        if(midlet != null)
            try
            {
                midlet.startApp();
            }
            catch(MIDletStateChangeException e) { }
    }

    public final void hideNotify()
    {
        // Stops any playing sound before pausing the midlet.
        if(midlet.sound != null)
            midlet.sound.stop();
        if(midlet != null)
            midlet.pauseApp();
    }

    /**
     * Builds the screen code j in two passes, with 50 meaning none. The game action from
     * ResourceHelper.mapKey gives 13 to 17, then the raw key code overrides it: digits 0 to 9 give
     * 1 to 10, '#' 11, '*' 12, -7 19 and -6 18. So a digit that mapKey also maps to an action
     * still ends up as the digit's code, for example '2' gives 3. While drawLocked is set, key -7
     * is dropped before any mapping.
     */
    private synchronized void dispatchKeyPress(int i)
    {
        if(i == -7 && JeopardyApplet.drawLocked)
            return;
        if(busy || currentScreen == null)
            return;
        int j = 50;
        switch(ResourceHelper.mapKey(this, i))
        {
        case 1: // '\001'
            j = 13;
            break;

        case 6: // '\006'
            j = 14;
            break;

        case 2: // '\002'
            j = 15;
            break;

        case 5: // '\005'
            j = 16;
            break;

        case 8: // '\b'
            j = 17;
            break;
        }
        switch(i)
        {
        case 42: // '*'
            j = 12;
            break;

        case 35: // '#'
            j = 11;
            break;

        case 49: // '1'
            j = 2;
            break;

        case 50: // '2'
            j = 3;
            break;

        case 51: // '3'
            j = 4;
            break;

        case 52: // '4'
            j = 5;
            break;

        case 53: // '5'
            j = 6;
            break;

        case 54: // '6'
            j = 7;
            break;

        case 55: // '7'
            j = 8;
            break;

        case 56: // '8'
            j = 9;
            break;

        case 57: // '9'
            j = 10;
            break;

        case 48: // '0'
            j = 1;
            break;

        case -7: 
            j = 19;
            break;

        case -6: 
            j = 18;
            break;
        }
        if(j != 50)
            currentScreen.onKey(j);
        if(currentScreen.needsRepaint)
            repaint();
    }

    /**
     * Here j starts as the raw key code, not 50, and release codes differ from press codes: digits
     * 1 to 9 give 28 to 36, '#' 37, '*' 38, game actions 20 to 23, and game action 8 sends
     * nothing. A key matched by neither switch, such as '0' or -6 with no game action, reaches
     * onKey as its raw code (48 or -6). Raw 50 is always remapped to 29 first.
     */
    private synchronized void dispatchKeyRelease(int i)
    {
        if(busy || currentScreen == null)
            return;
        int j = i;
        switch(ResourceHelper.mapKey(this, i))
        {
        case 1: // '\001'
            j = 20;
            break;

        case 6: // '\006'
            j = 21;
            break;

        case 2: // '\002'
            j = 22;
            break;

        case 5: // '\005'
            j = 23;
            break;

        case 8: // '\b'
            return;
        }
        switch(i)
        {
        case 49: // '1'
            j = 28;
            break;

        case 50: // '2'
            j = 29;
            break;

        case 51: // '3'
            j = 30;
            break;

        case 52: // '4'
            j = 31;
            break;

        case 53: // '5'
            j = 32;
            break;

        case 54: // '6'
            j = 33;
            break;

        case 55: // '7'
            j = 34;
            break;

        case 56: // '8'
            j = 35;
            break;

        case 57: // '9'
            j = 36;
            break;

        case 42: // '*'
            j = 38;
            break;

        case 35: // '#'
            j = 37;
            break;
        }
        if(j != 50)
            currentScreen.onKey(j);
        if(currentScreen.needsRepaint)
            repaint();
    }

    public final GameScreen peekScreen()
    {
        if(stackSize > 0)
            return screenStack[stackSize - 1];
        else
            return null;
    }

    /**
     * Replaces the top screen rather than stacking on it: the old top gets onLeave and is popped,
     * so the depth does not grow. A screen that is not yet visible gets onEnter first, and a false
     * result calls midlet.quit before the push. onStart runs even when the screen was already on
     * top, and busy stays true until the next paint clears it.
     */
    public final void pushScreen(GameScreen gamescreen)
    {
        busy = true;

        if(peekScreen() != gamescreen)
        {
            if(peekScreen() != null)
            {
                peekScreen().onLeave();
                popFromStack();
            }
            if(!gamescreen.visible)
                if(gamescreen.onEnter())
                {
                    gamescreen.visible = true;
                } else
                {
                    midlet.quit();
                }
            pushToStack(gamescreen);
        }
        if(peekScreen() != null)
        {
            peekScreen().onStart();
            peekScreen().needsRepaint = true;
        }
    }

    /**
     * Unlike pushScreen, this keeps the old top on the stack so that popScreen can return to it,
     * and it ignores onEnter's result. Each call therefore deepens the stack, and a 17th entry
     * throws ArrayIndexOutOfBoundsException in pushToStack.
     */
    public final void changeScreen(GameScreen gamescreen)
    {
        if(peekScreen() != gamescreen)
        {
            if(peekScreen() != null)
                peekScreen().onLeave();
            if(!gamescreen.visible)
            {
                gamescreen.onEnter();
                gamescreen.visible = true;
            }
            pushToStack(gamescreen);
        }
        peekScreen().onStart();
        peekScreen().needsRepaint = true;
    }

    /**
     * The removed screen gets onLeave. The one revealed below gets onEnter only if its visible
     * flag is false, then it is restarted and marked for repaint. Popping the last screen leaves
     * currentScreen null, so keys are ignored.
     */
    public final void popScreen()
    {
        if(peekScreen() != null)
        {
            popFromStack().onLeave();
            if(peekScreen() != null)
            {
                if(!peekScreen().visible)
                {
                    peekScreen().onEnter();
                    peekScreen().visible = true;
                }
                peekScreen().onStart();
                peekScreen().needsRepaint = true;
            }
        }
    }

    private void pushToStack(GameScreen gamescreen)
    {
        screenStack[stackSize] = gamescreen;
        stackSize++;
        currentScreen = gamescreen;
    }

    private GameScreen popFromStack()
    {
        stackSize--;
        GameScreen gamescreen = screenStack[stackSize];
        screenStack[stackSize] = null;
        // currentScreen mirrors the new top, or null once the stack is empty.
        currentScreen = peekScreen();
        return gamescreen;
    }

    /**
     * Clearing visible makes the next push, change or pop that reaches this screen call onEnter
     * again.
     */
    public static void releaseScreen(GameScreen gamescreen)
    {
        gamescreen.onExit();
        gamescreen.visible = false;
        System.gc();
    }

    public final Image getImage(int i)
    {
        if(i >= images.length)
            return null;
        else
            return images[i];
    }

    /**
     * Draws k rows: with pointsUp, a triangle widening downward from apex (i, j); without it, a
     * triangle 2k-1 wide at row j narrowing to a point. highlighted picks white over grey.
     */
    public final void drawWedge(int i, int j, int k, boolean pointsUp, boolean highlighted)
    {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(highlighted ? 0xffffff : 0x969696);
        if(pointsUp)
        {
            for(int l = 0; l < k; l++)
                graphics.drawLine(i - l, j + l, i + l, j + l);
        } else
        {
            // Row l spans from i-(k-1)+l to i+(k-1)-l: with k 3 and i 10 it draws 8 to 12, then 9
            // to 11, then the single point 10.
            for(int l = 0; l < k; l++)
                graphics.drawLine((i - (k - 1)) + l, j + l, (i + (k - 1)) - l, j + l);
        }
    }

    public final void fillScreen(int i)
    {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(i);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    public final void drawImageClipped(int ai[], Image image, int i, int j, 
            int innerClip[])
    {
        if(image == null)
            return;
        // Places the image so that point (i, j) of the image lands on the clip's top-left corner;
        // innerClip further narrows the clip. 20 is TOP | LEFT.
        graphics.setClip(ai[0], ai[1], ai[2], ai[3]);
        if(innerClip != null)
            graphics.clipRect(innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
        graphics.drawImage(image, ai[0] - i, ai[1] - j, 20);
    }

    public final void drawRect(int ai[], int i)
    {
        // Each of these helpers resets the clip to the whole screen, because drawImageClipped
        // leaves a narrowed clip on the shared Graphics.
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(i);
        graphics.drawRect(ai[0], ai[1], ai[2], ai[3]);
    }

    public final void fillRect(int ai[], int i)
    {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(i);
        graphics.fillRect(ai[0], ai[1], ai[2], ai[3]);
    }

    public final void drawLine(int ai[], int i)
    {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(i);
        graphics.drawLine(ai[0], ai[1], ai[2], ai[3]);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
    }

    private static int translateKey(int i)
    {
        if(AppGlobals.dispatching)
            return i;
        else
            return i;
    }

    public final void keyPressed(int i)
    {
        int j = translateKey(i);
        // The dispatching flag is up only for the length of one dispatch, and translateKey reads
        // it.
        AppGlobals.dispatching = true;
        dispatchKeyPress(j);
        AppGlobals.dispatching = false;
    }

    public final void keyReleased(int i)
    {
        int j = translateKey(i);
        AppGlobals.dispatching = true;
        dispatchKeyRelease(j);
        AppGlobals.dispatching = false;
    }

    public final void keyRepeated(int i)
    {
        // Repeats only toggle the flag and dispatch nothing, so holding a key yields one press and
        // one release.
        AppGlobals.dispatching = true;
        AppGlobals.dispatching = false;
    }

    /**
     * paint draws the wait box while this is true.
     */
    public static boolean loading = false;
    public GameMidlet midlet;
    private GameScreen screenStack[];
    private int stackSize;
    private GameScreen currentScreen;
    public TileSheet font;
    private boolean busy;
    public Graphics graphics;
    public Image images[];
    public static int frameCounter = 0;
}
