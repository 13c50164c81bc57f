/*
 * Shows a splash image for about two seconds and then starts the game. The MIDlet constructor
 * fills a table of ints, loads the image and makes itself the current full-screen display. start2
 * runs run on a new thread, which repaints about every 50 ms and decodes one table entry per frame
 * until the time budget is used, then calls the application's onCreate and onStart. The image
 * comes from an encrypted resource: readDecrypted builds a 16-byte key, and decryptPayload derives
 * an RC4 key with SHA-1 over a salt and that key, decrypts the data, checks a SHA-1 trailer and
 * returns the image bytes. RC4 and SHA-1 state live in shared fields, so only one decryption can
 * run at a time.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends Canvas implements Runnable {
    
    private int frameDelay;
    private long maxTime;
    private long elapsed;
    public static MIDlet midlet;    
    private Image splashImage;
		
		/**
		 * Returns the display's current screen, or null when there is none or when it is a
		 * SplashCanvas, so callers only ever get a screen other than the splash.
		 */
		public static Displayable getForeground()
		{
			return Display.getDisplay(SplashCanvas.midlet).getCurrent() == null ? null : Display.getDisplay(SplashCanvas.midlet).getCurrent() instanceof SplashCanvas ? null :Display.getDisplay(SplashCanvas.midlet).getCurrent();
		}
		
	/**
	 * The MIDlet constructor must have run first, since run ends by casting the stored MIDlet.
	 */
	public final void start2()
    {
        final Thread thread = new Thread(this);
        thread.start();
    }
    
    /**
     * Sets up only the cipher fields; the MIDlet, key table, timing and image are left unset.
     */
    public SplashCanvas()
    {
        version = 2;
        sbox = new byte[256];    
    }

    
    /**
     * The order matters: midlet must be set before loadSplash, whose failure path calls
     * notifyDestroyed, and the screen is shown only after the image has loaded.
     */
    public SplashCanvas(MIDlet m)
    {
			  keys[0] = -912589319;
				keys[1] = 1252040076;
				keys[2] = 1410420484;
				keys[3] = -833384472;
				keys[4] = -439910891;
				keys[5] = 2115349305;
				keys[6] = 847409140;
				keys[7] = -1814640230;
				keys[8] = -1933055026;
				keys[9] = 363542990;
				keys[10] = 969826449;
				keys[11] = 1325670380;
				keys[12] = 1464508573;
				keys[13] = -691430659;
				keys[14] = 290391071;
				keys[15] = 714331849;
				keys[16] = 35140226;
				keys[17] = 292629929;
				keys[18] = 290391071;
				keys[19] = -1853158533;
			
        version = 2;
        sbox = new byte[256];
      
        // A 50 ms frame and a 2000 ms budget give about 40 frames.
        frameDelay = 50;
        maxTime = 2000;
        elapsed = 0;

        midlet = m;
        
        loadSplash();
        
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);    
    }

    public final void run()
    {
        // elapsed grows only by the sleep time: a frame that draws in 30 ms sleeps 20 ms and adds
        // 20, so slow drawing makes the splash last longer than maxTime; a frame of 50 ms or more
        // adds a whole frameDelay.
        while(elapsed <= maxTime)
        {    
            // While the splash is hidden, nothing is drawn and elapsed does not grow, so the
            // countdown waits until the splash is shown.
            if(!isShown())
                continue;
            
          
            long time = System.currentTimeMillis();
            nextKey();
            
            repaint();
            // serviceRepaints waits for paint to finish, so time0 includes the drawing time.
            serviceRepaints();

            int time0 = (int)(System.currentTimeMillis() - time);

            if(time0 < frameDelay)
            {
                try
                {
                    Thread.sleep(frameDelay - time0);
                }
                catch(Exception e)
                {
                }

                elapsed += frameDelay - time0;
            } 
            else
            {
                elapsed += frameDelay;
            }
        }
        
        
        onStop();
         // Exceptions from starting the game are caught and dropped.
         try {
            startGame();
        } catch (Exception ex) {
         
        }
    }
    
    private final void onStop()
    {
    }
    
    private final void loadSplash()
    {        
        try 
        {
            // The resource path comes from xorDecode and is looked up through the String class;
            // any failure, including a null from readDecrypted that makes buf.length throw, ends
            // the MIDlet.
            InputStream is = xorDecode("").getClass().getResourceAsStream(xorDecode("0mlnnwj\u007fh({kh"));
            byte[] buf = readDecrypted(is); 
            splashImage = Image.createImage(buf,0,buf.length);
        } catch (Exception ex1) {
        ex1.printStackTrace();
            midlet.notifyDestroyed();
        } 
        
    }
    
    public final byte[] readDecrypted(InputStream is) 
    {
        // The stream is read in 1024-byte chunks until read returns 0 or -1.
        byte[] stor = new byte[1024];
        int read = -1;
        
        try
        {            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            while ((read = is.read(stor)) > 0) 
                baos.write(stor, 0, read);

            // The key is the first 8 bytes of each of two decoded strings; a string shorter than 8
            // bytes makes arraycopy throw, and the method then returns null.
            byte[] key = new byte[16];
            
            System.arraycopy((xorDecode("nimkxk\u0080i")).getBytes(), 0, key, 0, 8);
            System.arraycopy((xorDecode("iaqh7bpc")).getBytes(), 0, key, 8, 8);
           
            return decryptPayload(key, baos.toByteArray());
        } 
        catch(Exception ex)
        {
            return null;
        }        
    }
    
    
    /**
     * Format byte that input[0] must match; both constructors set it to 2.
     */
    private byte version;
    /**
     * RC4 permutation shared by initRc4 and crypt.
     */
    private final byte[] sbox;
    
    /**
     * Starts from the identity permutation and swaps each slot with one chosen by a running sum of
     * key bytes; the sum uses signed bytes, but masking with 255 gives the same result mod 256 as
     * unsigned bytes. The stream position is reset at the end.
     */
    private final void initRc4(byte[] key)
    {
        for (int i = 0; i < 256; i++)
            sbox[i] = (byte)i;
        int j = 0;
        for (int i = 0; i < 256; i++) 
        {
            j = j + sbox[i] + key[i % key.length] & 255;
            byte temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Stream position kept between crypt calls, so consecutive calls continue one keystream.
     */
    private int rc4I;
    private int rc4J;

    private final void decryptInPlace(byte[] block, int offset, int len)
    {
        crypt(block, offset, block, offset, len);
    }
    
    
    /**
     * Shared table filled by the MIDlet constructor and rewritten in place by nextKey.
     */
    public static int[] keys = new int[20];
    private int keyIndex = 0;
    
    // Decodes one entry of the table per frame
    private final void nextKey()
    {                
        // The char cast keeps the low 16 bits, and for a one-character string xorDecode xors with
        // 0, so each entry becomes that 16-bit value minus one, wrapping within 16 bits; once
        // keyIndex passes 20, no entry is touched.
        if(keyIndex < 20)                    
            keys[keyIndex] = xorDecode(""+(char)keys[keyIndex]).charAt(0);
        
        keyIndex++;  
    }
    
    /**
     * onCreate runs before onStart; a MIDlet of any other class throws ClassCastException, which
     * run drops.
     */
    public final void startGame() throws Exception
    {            
        ((JeopardyApplet)midlet).onCreate();
        ((JeopardyApplet)midlet).onStart();
    }
    
    
    /**
     * Clears the canvas to black and centres the image when one has loaded.
     */
    protected final void paint(Graphics batch)
    {
        batch.setColor(0);
        batch.fillRect(0, 0, getWidth(), getHeight());
        batch.setColor(0xffffff);
                
        if(splashImage != null)
            batch.drawImage(splashImage, getWidth()/2, getHeight()/2, batch.VCENTER | batch.HCENTER);
    }
    
    /**
     * For each byte it steps i, adds the slot at i to j, swaps the two slots and xors the source
     * byte with the slot at (sbox[i] + sbox[j]) mod 256; src and dst may be the same array, as
     * decryptInPlace relies on.
     */
    private final void crypt(byte[] src, int srcOff, byte[] dst,
            int dstOff, int len) {
        int i = rc4I;
        int j = rc4J;
        for (int n = 0; n < len; n++) {
            i = i + 1 & 0xFF;
            j = j + sbox[i] & 0xFF;
            byte temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;
            dst[dstOff + n] = (byte) (src[srcOff + n] ^ sbox[sbox[i] + sbox[j] & 0xFF]);
        }
        rc4I = i;
        rc4J = j;
    }

    private int shaH0;
    private int shaH1;
    private int shaH2;
    private int shaH3;
    private int shaH4;
    /**
     * Message length in bits: processBlock adds 512 per block, and finishDigest adds the buffered
     * bytes times 8.
     */
    private long byteCount;
    private int blockLen;
    private byte[] block;
    private int[] schedule;

    /**
     * Loads the SHA-1 starting values and allocates new block and schedule buffers, which
     * finishDigest releases, so each digest needs its own reset.
     */
    private final void resetSha1() {
        shaH0 = 0x67452301;
        shaH1 = 0xefcdab89;
        shaH2 = 0x98badcfe;
        shaH3 = 0x10325476;
        shaH4 = 0xc3d2e1f0;
        byteCount = 0;
        blockLen = 0;
        shaH4 = (-1009589776);
        block = new byte[64];
        schedule = new int[80];
    }

    /**
     * Tops up a partly filled block first, hashes whole 64-byte blocks straight from buf, and
     * buffers the rest; for example, with 7 bytes buffered and 16 more added, 23 bytes stay
     * buffered and nothing is hashed.
     */
    private final void updateSha1(byte[] buf, int offset, int len) {
        if (blockLen > 0) {
            int copy = 64 - blockLen;
            if (len >= copy) {
                System.arraycopy(buf, offset, block, blockLen, copy);
                processBlock(block, 0);
                blockLen = 0;
                offset += copy;
                len -= copy;
            }
        }
        while (len >= 64) {
            processBlock(buf, offset);
            offset += 64;
            len -= 64;
        }
        System.arraycopy(buf, offset, block, blockLen, len);
        blockLen += len;
    }

    private final byte[] digest() {
        byte[] hash = new byte[20];
        finishDigest(hash, 0);
        return hash;
    }

    /**
     * Appends 0x80 and zero-fills up to byte 56, spilling into an extra block when fewer than 8
     * bytes remain, then writes the bit length big-endian into the last 8 bytes; for example, 23
     * buffered bytes give 0x80 at 23, zeros from 24 to 55 and length 184 at 56 to 63.
     */
    private final void finishDigest(byte[] dst, int offset) {
        if (block != null) {
            int len = blockLen;
            long total = byteCount + (len << 3);
            block[len++] = -128;
            if (len > 56) {
                while (len < 64)
                    block[len++] = 0;
                processBlock(block, 0);
                len = 0;
            }
            while (len < 56)
                block[len++] = 0;
            writeInt(block, 56, (int) (total >> 32));
            writeInt(block, 60, (int) total);
            processBlock(block, 0);
            // Once block is null, later calls return the same hash without padding again.
            block = null;
            schedule = null;
        }
        writeInt(dst, offset, shaH0);
        writeInt(dst, offset + 4, shaH1);
        writeInt(dst, offset + 8, shaH2);
        writeInt(dst, offset + 12, shaH3);
        writeInt(dst, offset + 16, shaH4);
    }
    
    /**
     * One SHA-1 compression: it expands 16 big-endian words to 80 with a one-bit rotate, runs four
     * rounds of 20 steps (the subtracted values are the usual round constants written as
     * negatives), then adds the result into the state.
     */
    private final void processBlock(byte[] buf, int offset) {
        int[] w = schedule;
        for (int i = 0; i < 16; i++) {
            w[i] = buf[offset] << 24 | (buf[offset + 1] & 255) << 16
                    | (buf[offset + 2] & 255) << 8 | buf[offset + 3] & 255;
            offset += 4;
        }
        for (int i = 16; i < 80; i++) {
            int x = (w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16]);
            w[i] = x << 1 | x >>> 31;
        }
        int a = shaH0;
        int b = shaH1;
        int c = shaH2;
        int d = shaH3;
        int e = shaH4;
        int i = 0;
        while (i < 20) {
            int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i]
                    + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
            i++;
        }
        while (i < 40) {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
            i++;
        }
        while (i < 60) {
            int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i]
                    - 0x70E44324;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
            i++;
        }
        while (i < 80) {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 0x359d3e2a;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
            i++;
        }
        shaH0 += a;
        shaH1 += b;
        shaH2 += c;
        shaH3 += d;
        shaH4 += e;
        byteCount += 512;
    }

    // Layout: version byte, 7 salt bytes, RC4 body ending in a 20-byte SHA-1 check
    private final byte[] decryptPayload(byte[] key, byte[] input)
    {
        int len = input.length;
        // Needs at least 36 bytes and a matching version byte; anything else throws
        // IllegalArgumentException.
        if (len < 20 + 16 || input[0] != version)
            throw new IllegalArgumentException();
        resetSha1();
        // The RC4 key is the 20-byte SHA-1 of the salt followed by the 16-byte key.
        updateSha1(input, 1, 7);
        updateSha1(key, 0, key.length);
        initRc4(digest());
        byte[] plain = new byte[len - 8];
        crypt(input, 8, plain, 0, len - 8);
        // The check hash covers the 8 clear header bytes and the decrypted body without its
        // trailer; any mismatched byte throws.
        resetSha1();
        updateSha1(input, 0, 8);
        updateSha1(plain, 0, (len - 8) - 20);
        byte[] hash = digest();
        for (int i = 0; i < 20; i++)
            if (hash[i] != plain[(len - 8) - 20 + i])
                throw new IllegalArgumentException();
        // The body starts with two big-endian ints: the first sets the size of the returned array
        // and the second must be -1. The image bytes are the len - 36 bytes that follow, up to the
        // trailer, so a 1036-byte input gives 1000 bytes; a smaller first int makes arraycopy
        // throw, and a larger one leaves trailing zeros.
        int width = readInt(plain, 0);
        int height = readInt(plain, 4);
        byte[] buf = new byte[width];
        if (height == -1) {
            System.arraycopy(plain, 8, buf, 0, (len - 8) - 28);
        } else
            throw new IllegalArgumentException();
        return buf;
    }

	private static void writeInt(byte[] buf, int offset, int value)
	{
        buf[offset] = (byte) (value >>> 24);
        buf[offset + 1] = (byte) (value >>> 16);
        buf[offset + 2] = (byte) (value >>> 8);
        buf[offset + 3] = (byte) value;
    }

    private static int readInt(byte[] buf, int offset) {
        return (buf[offset] & 255) << 24 | (buf[offset + 1] & 255) << 16
                | (buf[offset + 2] & 255) << 8 | buf[offset + 3] & 255;
    }
    
    /**
     * Maps each char c at index k to (c - 1) xor k; for example, code 0x44 at index 2 gives 0x43
     * xor 2, which is 0x41.
     */
    public static String xorDecode(String xt) {  
        final char xl[] = new char[xt.length()];  
        xt.getChars(0, xt.length(), xl, 0);  
        char xk = 0;  
        for (int xi = 0; xi < xl.length; ++xi) {  
           xl[xi] = (char) ((xl[xi] - 1) ^ xk++);  
        }  
        return new String(xl);
    }    
}
