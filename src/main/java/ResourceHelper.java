import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * Caches resource bytes by name and maps key codes to Canvas game actions.
 */
public final class ResourceHelper {
    /** Cache of loaded resource bytes, keyed by resource name */
    public static Hashtable resourceCache = new Hashtable();

    /**
     * Helper method to open a resource stream
     */
    public static final InputStream openResource(Class c, String name) {
        byte[] data;
        // Each call gets a new stream object over the same cached bytes.
        if ((data = (byte[])resourceCache.get(name)) != null)
            return new ByteBufferStream(data);

        ByteBufferStream result = null;
        try {
            data = AppGlobals.readResource(c, name);
            if (data != null) {
                resourceCache.put(name, data);
                result = new ByteBufferStream(data);
            }
            if (result != null)
                return result;
        }
        catch (OutOfMemoryError oome) {
            // Running out of memory drops every cached resource, and this one is streamed straight
            // from the class without being cached.
            resourceCache.clear();
            return c.getResourceAsStream(name);
        }

        // Fall back to getResourceAsStream if no bytes were read
        return c.getResourceAsStream(name);
    }

    /** When set, keys are mapped by getGameAction() only */
    public static boolean nativeKeys = false;

    /**
     * Key codes and the game actions they map to; 0 means no action.
     */
    public static final int[][] keyMap = {
        { -1, Canvas.UP },
        { -4, Canvas.RIGHT },
        { -2, Canvas.DOWN },
        { -3, Canvas.LEFT },
        { -6, 0 },
        { -7, 0 },
        { -5, Canvas.FIRE },
        { -10, Canvas.FIRE },
        { '1', 0 },
        { '2', Canvas.UP },
        { '3', 0 },
        { '4', Canvas.LEFT },
        { '5', Canvas.FIRE },
        { '6', Canvas.RIGHT },
        { '7', Canvas.GAME_A },
        { '8', Canvas.DOWN },
        { '9', Canvas.GAME_B },
        { '0', 0 },
        { '*', Canvas.GAME_C },
        { '#', Canvas.GAME_D },
    };

    /**
     * Map a key code to a Canvas game action, with fallback logic.
     */
    public static final int mapKey(Canvas c, int key) {
        if (nativeKeys) {
            // Any exception from getGameAction yields 999, the same value mapKey returns when a
            // key has no mapping.
            try { return c.getGameAction(key); } catch (Exception e) { System.out.println("invalid getGameAction key"); return 999; }
        }
        // Check explicit key map
        for (int i = 0; i < keyMap.length; i++) {
            // The table is searched first and the first match wins. A key listed with 0 therefore
            // gets no action, even where getGameAction would give one.
            if (keyMap[i][0] == key) return keyMap[i][1];
        }
        // Try standard J2ME mapping; 999 if the key has no mapping
        int action = 999;
        try { action = c.getGameAction(key); } catch (Exception e) {}
        return action;
    }
}
