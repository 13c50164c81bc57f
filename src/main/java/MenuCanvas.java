/*
 * Turns the OK and Cancel commands into soft-key taps, each handed to a KeyTapTask on a new thread
 * while sound is on; paint draws nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas implements CommandListener {

	public static int tapCode;
	
	private static void tapSoftKey (int code) {
	
		// The platform check runs once; on two listed platform names it switches sound off, and
		// errors reading the property are ignored.
		if (AppGlobals.platformCheckPending) { 

			try {
				String platform = System.getProperty("microedition.platform");
				if (platform != null)
						if(platform.equals("GX25") || platform.equals("GX15"))
								AppGlobals.soundOn = false;
			} catch (Throwable t) {}

			AppGlobals.platformCheckPending = false;
		}

		if (AppGlobals.soundOn) {
			tapCode = code;
			(new Thread(new KeyTapTask(tapCode))).start();
		}
		
	
	}
	public final synchronized void commandAction(Command c, Displayable a) {
		try {
			// OK taps okTapCode, and Cancel taps cancelTapCode.
			if (c == AppGlobals.okCommand) {
				tapSoftKey(AppGlobals.okTapCode);
			} else if (c == AppGlobals.cancelCommand) {
				tapSoftKey(AppGlobals.cancelTapCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

	public final void paint(Graphics g) {}

}
