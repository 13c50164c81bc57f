/*
 * Holds application-wide static state: the shared ScreenCanvas, the sound switch, the OK/cancel
 * commands with their tap codes, and the dispatching flag that GameCanvas raises around each key
 * event. It also has two helpers: one guesses an audio MIME type from a clip's leading bytes, and
 * the other reads a whole class resource into a byte array.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class AppGlobals
{

    public AppGlobals()
    {
    }

    /**
     * Tests the header bytes in order and returns on the first match. Anything unmatched falls
     * back to "audio/midi", including a clip whose first byte is 82 but whose byte 8 matches
     * neither test. In the 77,77 branch the tag starts at 16 plus byte 15, so byte 15 = 4 means
     * bytes 20 to 22 are checked. The array must be long enough for every index read.
     */
    public static final String getMimeType(byte data[])
    {
        if(data[0] == 82)
        {
            if(data[8] == 87)
                return "audio/x-wav";
            if(data[8] == 81)
                return "audio/vnd.qcelp";
        } else
        if(data[0] == 77 && data[1] == 84)
            return "audio/midi";
        if(data[0] == 35)
            return "audio/amr";
        if(data[0] == 77 && data[1] == 77)
        {
            int i = 16 + data[15];
            if(data[i] == 65 && data[i + 1] == 84 && data[i + 2] == 82)
                return "audio/adpmc";
            if(data[i] == 77 && data[i + 1] == 84 && data[i + 2] == 82)
                return "audio/adpmc";
            if(data[i] == 77 && data[i + 1] == 77 && data[i + 2] == 77)
                return "audio/smaf-phrase";
        } else
        if((data[0] & 0xff) == 255)
            return "audio/mp3";
        return "audio/midi";
    }

    public static final byte[] readResource(Class c, String s)
    {
        byte data[] = null;
        InputStream input = c.getResourceAsStream(s);
        if(input != null)
            try
            {
                byte buffer[] = new byte[1024];
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int i;
                // Reads 1024-byte chunks until read returns 0 or -1. A missing resource or an
                // IOException leaves the result null.
                while((i = input.read(buffer)) > 0) 
                    output.write(buffer, 0, i);
                data = output.toByteArray();
                output.close();
                input.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        return data;
    }

    public static boolean platformCheckPending;
    public static ScreenCanvas canvas;
    public static boolean dispatching;
    public static boolean soundOn = true;
    public static Command okCommand;
    public static Command cancelCommand;
    /**
     * These values match the KeyTapTask codes: 2 taps key -7 and 1 taps key -6.
     */
    public static int okTapCode = 2;
    public static int cancelTapCode = 1;

    /**
     * Runs once when the class is first used, constructing a MenuCanvas before setting
     * platformCheckPending.
     */
    static
    {
        new MenuCanvas();
        platformCheckPending = true;
        dispatching = false;
        new Hashtable();
        new Hashtable();
        new Hashtable();
        new Vector();
    }

}
