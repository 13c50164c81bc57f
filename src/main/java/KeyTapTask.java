/**
 * Simulates one tap on the shared ScreenCanvas: code 1 presses key -6 and releases it 200 ms
 * later, code 2 does the same with key -7, and any other code does nothing. run blocks its thread
 * for the sleep.
 */
public final class KeyTapTask implements Runnable {
    private int keyCode;

    public KeyTapTask(int code) {
        keyCode = code;
    }

    public final void run() {
        ScreenCanvas canvas = AppGlobals.canvas;
        if(keyCode == 1) {
            canvas.pressKey(-6);
            try {
                Thread.sleep(200L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            canvas.releaseKey(-6);
        } else
        if(keyCode == 2) {
            canvas.pressKey(-7);
            try {
                Thread.sleep(200L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            canvas.releaseKey(-7);
        }
    }
}
