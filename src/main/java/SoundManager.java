/*
 * Plays '.ott' resources through a single SoundPlayer slot. Each play or playLoop stops the slot,
 * reads the resource again and builds a new player, while stop and release free it. Playback
 * happens only when the Default-Sound application property is "ON". initPlayers must run first to
 * create the slot; before that, every call fails inside its try blocks and plays nothing.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class SoundManager {

    public SoundManager(GameMidlet midlet) {
        currentSound = -1;
        loopingSound = -1;
        String s = midlet.getAppProperty("Default-Sound");
        soundEnabled = s != null && s.trim().equals("ON");
    }

    public final boolean initPlayers() {
        players = new SoundPlayer[1];
        return true;
    }

    public final void release() {
        if(players == null)
            return;
        if(players[0] != null)
            try {
                players[0].stop();
                players[0].release();
                players[0] = null;
            } catch(Exception exception) {
            }
        currentSound = -1;
        loopingSound = -1;
    }

    public final void play(int i) {
        stop();
        // Sound 8 reuses sound 6's file, and every other index maps to itself plus one, so 2 loads
        // "/3.ott" and 8 loads "/7.ott".
        int j = i == 8 ? 6 : i;
        String s = (new StringBuffer()).append("/").append(j + 1).append(".ott").toString();
        try
        {
            players[0] = new SoundPlayer(readResource(s), 1);
        }
        catch(Exception exception) { }
        // The player is built even when sound is off; only playing it and recording currentSound
        // depend on the switch.
        if(soundEnabled)
        {
            currentSound = i;
            try
            {
                players[0].play(1);
            }
            catch(Exception exception) { }
        }
    }

    public final void playLoop(int i) {
        if(JeopardyApplet.drawLocked) {
            stop();
            return;
        }
        // While loopingSound holds a value, further calls return at once, so a running loop is not
        // restarted. The resource is always "/7.ott" whatever i is.
        if(!soundEnabled || loopingSound != -1)
            return;
        stop();
        try
        {
            players[0] = new SoundPlayer(readResource("/7.ott"), 1);
        }
        catch(Exception exception) { }
        currentSound = i;
        loopingSound = i;
        try
        {
            players[0].play(0);
        }
        catch(Exception exception) { }
    }

    public final void stop() {
        try
        {
            if(players[0] != null)
            {
                players[0].stop();
                players[0].release();
            }
        }
        catch(Exception exception) { }
        // The stopped player stays in the slot until the next play replaces it or release clears
        // it.
        currentSound = -1;
        loopingSound = -1;
    }

    private byte[] readResource(String s) {
        byte data[] = null;
        try {
            InputStream input = ResourceHelper.openResource(getClass(), s);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int i = 0;
            // Copies one byte at a time. Any failure returns null, which is then passed to the
            // SoundPlayer constructor.
            while((i = input.read()) >= 0)
                output.write(i);
            input.close();
            data = output.toByteArray();
        } catch(Exception exception) {
        }
        return data;
    }

    public boolean soundEnabled;
    public int currentSound;
    public int loopingSound;
    public SoundPlayer players[];
}
