/*
 * A Canvas that reports a fixed width of 176 and, once full-screen mode is set through it, a
 * height of 208, so layout code sees those sizes rather than the device's. pressKey and releaseKey
 * let other code send key events through the normal key handlers, and painting does nothing here.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScreenCanvas extends Canvas {

    public final void paint(Graphics g) {
    }
    
    public final int getWidth()
    {
        return 176;
    }
	
    public final void hideNotify() {
        super.hideNotify();
    }

    public final void showNotify() {
        super.showNotify();
    }

    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
    }
	
    public final void pressKey(int keyCode) {
        keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
    }
	
    public final void releaseKey(int keyCode) {
        keyReleased(keyCode);
    }
	
    public final void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }
	
	public boolean fullScreen = false;
	public final void setFullScreenMode(boolean fullScreen) {
			this.fullScreen = fullScreen;
        super.setFullScreenMode(fullScreen);
    }
	
	public final int getHeight()
    {
        return fullScreen ? 208 : super.getHeight();
    }
}
