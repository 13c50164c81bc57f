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
     * Picks a MIME type from leading bytes, reading bytes 0, 1, 8 and a computed offset, so short
     * arrays throw. Anything unmatched falls back to audio/midi.
     */
    public static final String getMimeType(byte abyte0[])
    {
        if(abyte0[0] == 82)
        {
            if(abyte0[8] == 87)
                return "audio/x-wav";
            if(abyte0[8] == 81)
                return "audio/vnd.qcelp";
        } else
        if(abyte0[0] == 77 && abyte0[1] == 84)
            return "audio/midi";
        if(abyte0[0] == 35)
            return "audio/amr";
        if(abyte0[0] == 77 && abyte0[1] == 77)
        {
            // The check position is byte 15 plus 16, e.g. 4 gives index 20; the byte is signed, so
            // values above 127 give a smaller index.
            int i = 16 + abyte0[15];
            if(abyte0[i] == 65 && abyte0[i + 1] == 84 && abyte0[i + 2] == 82)
                return "audio/adpmc";
            if(abyte0[i] == 77 && abyte0[i + 1] == 84 && abyte0[i + 2] == 82)
                return "audio/adpmc";
            if(abyte0[i] == 77 && abyte0[i + 1] == 77 && abyte0[i + 2] == 77)
                return "audio/smaf-phrase";
        } else
        if((abyte0[0] & 0xff) == 255)
            return "audio/mp3";
        return "audio/midi";
    }

    /**
     * Returns null when the resource is missing or reading fails; copies in 1024-byte chunks until
     * read stops returning data.
     */
    public static final byte[] readResource(Class class1, String s)
    {
        byte abyte0[] = null;
        InputStream inputstream = class1.getResourceAsStream(s);
        if(inputstream != null)
            try
            {
                byte abyte1[] = new byte[1024];
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                int i;
                while((i = inputstream.read(abyte1)) > 0) 
                    bytearrayoutputstream.write(abyte1, 0, i);
                abyte0 = bytearrayoutputstream.toByteArray();
                bytearrayoutputstream.close();
                inputstream.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        return abyte0;
    }

    public static boolean platformCheckPending;
    public static ScreenCanvas canvas;
    public static boolean dispatching;
    public static boolean soundOn = true;
    public static Command okCommand;
    public static Command cancelCommand;
    public static int okTapCode = 2;
    public static int cancelTapCode = 1;

    /**
     * Runs once when the class is first used, constructing a MenuCanvas before marking the globals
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
