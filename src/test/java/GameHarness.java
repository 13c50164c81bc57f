/*
 * Runs the game MIDlet in MicroEmulator's headless device and drives it from the test thread. The
 * first start takes the emulator core out of Headless by reflection, replaces the bridge's context
 * map with one that never removes an entry, and installs Host, which forwards to the core but only
 * counts notifyDestroyed and never destroys a context. Every key and host call runs on the
 * display's event thread through whenSettled, which retries until settled holds: the canvas is not
 * busy and no GameScreen timer thread is inside a tick, judged from all live thread stacks.
 * waitFor polls every 20 ms and ends the test with an AssertionError at its deadline.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet through startApp in MicroEmulator's headless device, behind its splash. The
 * splash image is not shipped, so its failed load calls notifyDestroyed; this host only counts
 * that call and keeps the MIDlet's context, so the splash's own thread goes on to start the game.
 * Keys go in through GameCanvas.keyPressed/keyReleased with the phone's key codes, on the display's
 * event thread as the host sends them, so that no paint runs in between.
 */
public final class GameHarness {

    /**
     * Navigation and soft keys use negative codes; star and pound use their characters, as do the
     * digit keys tests pass as '1' and so on.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, STAR = '*', POUND = '#';

    /** notifyDestroyed calls since the last start, the splash's own included. */
    public static int destroyed;

    /**
     * The emulator core from the first start, reused by every later start.
     */
    private static Common common;
    private static Headless headless;
    /**
     * The MIDlet that was running when the current start began; its own notifyDestroyed is not
     * counted, and start waits until instance differs from it.
     */
    private static JeopardyApplet replaced;

    /** Starts the MIDlet; with fresh, every record store is deleted before the game reads them. */
    public static JeopardyApplet start(boolean fresh) throws Exception {
        // Headless AWT, so the emulator runs without a window.
        System.setProperty("java.awt.headless", "true");
        // The old game's timers must stop before the new game starts, or they keep ticking screens
        // the tests no longer watch.
        stopScreens();
        if (common == null) {
            headless = new Headless();
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            common = (Common) field.get(headless);
            // Swapping in a map whose remove returns null without removing keeps every MIDlet
            // context after the splash calls notifyDestroyed.
            Field contexts = MIDletBridge.class.getDeclaredField("midletContexts");
            contexts.setAccessible(true);
            contexts.set(null, new HashMap() {
                public Object remove(Object key) {
                    return null;
                }
            });
            // Record stores are kept in memory, classes come from the system class loader, and the
            // app properties come from the built manifest.
            common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--appclassloader",
                "system", "JeopardyApplet", "--propertiesjad",
                "target/classes/META-INF/MANIFEST.MF"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                    true), J2SEDevice.class);
            MIDletBridge.setMicroEmulator(new Host(common));
        }
        replaced = JeopardyApplet.instance;
        // Both counters are reset before the MIDlet starts, so they count only this start.
        destroyed = 0;
        GameMidlet.launchCount = 0;
        // The host destroys the game started before, which saves as on exit, then starts this one.
        common.initMIDlet(true);
        if (fresh) {
            // before the splash has ended and init reads record "P"
            String[] stores = RecordStore.listRecordStores();
            // listRecordStores returns null when no store exists, so the loop then deletes
            // nothing.
            for (int i = 0; stores != null && i < stores.length; i++) {
                RecordStore.deleteRecordStore(stores[i]);
            }
        }
        // Done only when a new instance exists and its canvas shows a screen.
        waitFor(new Condition() {
            public boolean holds() {
                return JeopardyApplet.instance != replaced && canvas() != null
                    && canvas().peekScreen() != null;
            }
        }, 15000);
        return JeopardyApplet.instance;
    }

    /** Stops the timer threads of a game started before, so they leave the new one alone. */
    private static void stopScreens() throws InterruptedException {
        if (JeopardyApplet.instance == null) {
            return;
        }
        GameScreen[] screens = screens();
        for (int i = 0; i < screens.length; i++) {
            // Screens not created yet are null, and a screen whose timer never started has a null
            // thread; both are skipped.
            Thread timer = screens[i] == null ? null : (Thread) field(GameScreen.class, "thread", screens[i]);
            if (timer != null) {
                screens[i].stopTimer();
                // Waits up to 10 s for the old timer to leave its loop.
                timer.join(10000);
            }
        }
    }

    /** Writes what the headless device's screen shows now to a PNG file, for a person to look at. */
    public static void screenshot(String file) throws Exception {
        Field field = Headless.class.getDeclaredField("context");
        field.setAccessible(true);
        EmulatorContext context = (EmulatorContext) field.get(headless);
        J2SEMutableImage image = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        ImageIO.write((BufferedImage) image.getImage(), "png", new File(file));
    }

    public static GameCanvas canvas() {
        // Null before any MIDlet has started.
        return JeopardyApplet.instance == null ? null : JeopardyApplet.instance.display;
    }

    public static GameScreen screen() {
        return canvas().peekScreen();
    }

    /**
     * Presses and releases a key, as the phone does: each goes in once the canvas takes it (no paint
     * or screen change has left it busy) and no screen's tick is under way; the release follows
     * the press at once unless the press changed the screen. Then waits until a tick of the screen
     * has taken the key's flags.
     */
    public static void key(final int code) {
        final GameCanvas canvas = canvas();
        final GameScreen screen = screen();
        // A one-slot array so the lambda can report whether the release already went in.
        final boolean[] released = {false};
        whenSettled(() -> {
            canvas.keyPressed(code);
            // A press that left the canvas busy, such as one that changed the screen, gets its
            // release in a later settled run.
            if (!busy(canvas)) {
                canvas.keyReleased(code);
                released[0] = true;
            }
        });
        // If the canvas changed, the key ended the MIDlet and there is no one to release it to.
        if (!released[0] && canvas() == canvas) { // else the key ended the MIDlet
            whenSettled(() -> canvas.keyReleased(code));
        }
        // The screen captured before the press must clear both flag words, which shows a tick has
        // taken the key.
        waitFor(() -> screen.flagsLow == 0 && screen.flagsHigh == 0, 10000);
    }

    /** Runs the action on the display's event thread once the game is settled, as the host would. */
    public static void whenSettled(final Runnable action) {
        final boolean[] ran = {false};
        // Each try posts the action to the event thread; if the game is not settled there, the try
        // returns false and waitFor tries again after 20 ms, for up to 10 s.
        waitFor(() -> {
            final CountDownLatch done = new CountDownLatch(1);
            final Throwable[] thrown = {null};
            Display.getDisplay(JeopardyApplet.instance).callSerially(() -> {
                try {
                    if (settled()) {
                        action.run();
                        ran[0] = true;
                    }
                } catch (Throwable t) {
                    thrown[0] = t;
                } finally {
                    done.countDown();
                }
            });
            try {
                // Guards against an event thread that never runs the posted action.
                if (!done.await(10, TimeUnit.SECONDS)) {
                    throw new AssertionError("the event thread did not run");
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // An exception from the action is rethrown on the test thread, so the test fails
            // there.
            if (thrown[0] != null) {
                throw new IllegalStateException(thrown[0]);
            }
            return ran[0];
        }, 10000);
    }

    /**
     * True while the canvas takes keys and no screen's timer is in its tick or wakes into one:
     * each is sleeping before a wake that finds its next tick not yet due, or repainting after one.
     */
    public static boolean settled() {
        if (canvas() == null || busy(canvas())) {
            return false;
        }
        GameScreen[] screens = screens();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = entry.getValue();
            for (int i = 0; i < stack.length; i++) {
                // A frame of GameScreen.run marks a timer thread; the frame just above it tells
                // where in the loop the thread is.
                if (stack[i].getClassName().equals("GameScreen") && stack[i].getMethodName().equals("run")) {
                    // When run is the top frame, the thread is working inside the loop and counts
                    // as in a tick.
                    String in = i == 0 ? "run" : stack[i - 1].getMethodName();
                    if (in.equals("sleep")) {
                        // a timer no screen holds any more leaves its loop when it wakes
                        for (int s = 0; s < screens.length; s++) {
                            if (screens[s] != null && field(GameScreen.class, "thread", screens[s]) == entry.getKey()
                                && screens[s].now >= screens[s].nextTime) {
                                return false;
                            }
                        }
                    } else if (!in.equals("repaint") && !in.equals("serviceRepaints")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static GameScreen[] screens() {
        JeopardyApplet app = JeopardyApplet.instance;
        // A fixed list of the applet's screens; entries that are not created yet are null.
        return new GameScreen[] {app.startScreen, app.mainPanel, app.menuPanel, app.introScreen,
            app.dialogScreen, app.boardPanel};
    }

    /** Waits until the screen's timer has begun another tick. */
    public static void tick(final GameScreen screen) {
        // A new nextTime shows the timer has started its next tick.
        final long due = screen.nextTime;
        waitFor(() -> screen.nextTime != due, 10000);
    }

    private static boolean busy(GameCanvas canvas) {
        // The canvas's private busy flag, set while a paint or screen change is under way.
        return ((Boolean) field(GameCanvas.class, "busy", canvas)).booleanValue();
    }

    /** A private field of the game's own classes. */
    public static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits until the condition holds; fails the test when it does not within the time. */
    public static void waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Polls every 20 ms until the condition holds or the deadline passes.
            pause(20);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The emulator, but notifyDestroyed is only counted and the context is kept. */
    private static final class Host implements MicroEmulator {
        private final Common emulator;

        Host(Common emulator) {
            this.emulator = emulator;
        }

        public RecordStoreManager getRecordStoreManager() {
            return emulator.getRecordStoreManager();
        }

        public Launcher getLauncher() {
            return emulator.getLauncher();
        }

        public String getAppProperty(String key) {
            return emulator.getAppProperty(key);
        }

        public InputStream getResourceAsStream(String name) {
            return emulator.getResourceAsStream(name);
        }

        public void notifyDestroyed(MIDletContext context) {
            // Every call is counted except one for the MIDlet being replaced; a null context is
            // counted too.
            if (context == null || context.getMIDlet() != replaced) {
                destroyed++;
            }
        }

        /**
         * Left empty, so no context is ever torn down.
         */
        public void destroyMIDletContext(MIDletContext context) {
        }

        public int checkPermission(String permission) {
            return emulator.checkPermission(permission);
        }

        public boolean platformRequest(String url) {
            return emulator.platformRequest(url);
        }
    }
}
