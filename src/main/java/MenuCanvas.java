import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas implements CommandListener {

	public static int activeLevel;
	
	/**
	 * The platform check runs once, on the first call after start-up, and switches sound off on
	 * the two listed platforms. With sound off, no task is started.
	 */
	private static void launchLevel (int level) {
	
		if (AppGlobals.initialized) { 

			try {
				String platform = System.getProperty("microedition.platform");
				if (platform != null)
						if(platform.equals("GX25") || platform.equals("GX15"))
								AppGlobals.soundOn = false;
			} catch (Throwable t) {}

			AppGlobals.initialized = false;
		}

		if (AppGlobals.soundOn) {
			activeLevel = level;
			KeyTapTask tapt = new KeyTapTask(activeLevel);
			(new Thread(tapt)).start();
		}
		
	
	}
	public final synchronized void commandAction(Command c, Displayable a) {
		try {
			// OK launches the chosen difficulty, and Cancel launches the current level.
			if (c == AppGlobals.okCommand) {
				launchLevel(AppGlobals.difficulty);
			} else if (c == AppGlobals.cancelCommand) {
				launchLevel(AppGlobals.level);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

	public final void paint(Graphics g) {}

}
