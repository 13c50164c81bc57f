/*
 * Loads resources packed in a named archive and hands them out by index. loadData reads a file, or
 * record 1 of a record store of the same name, laid out as an int count, an int total length, the
 * payload, then count offsets, and keeps the payload from the first offset on. readEntry cuts one
 * entry between consecutive offsets for openStream, getResource and the palette path of getImage,
 * which swaps that palette into a PNG through GameMidlet.embedPng. load instead fills cache with
 * encoded strings, which getResource prefers over the archive.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;


public final class ResourceArchive {

	private StreamReader reader;
	public int count;

	private byte[] data;
	private String name;
	private int totalLength;
	private int[] offsets;
	public byte[][] cache = null;


	/**
	 * For the art archive, 50 and 24 both map to entry 0, 26 and 27 to entries 1 and 2, and any
	 * other n to n - 50, so 53 reads entry 3; other archives keep indexes unchanged.
	 */
	private int mapIndex (int idx)
	{
	    if ( name.equals("jeopardy_art.rsp") ) {
	        switch (idx) {
	            case 50: return 0;
                case 24: return 0;
                case 26:
                case 27: return idx - 25;
                default:  return idx - 50;
            }
	    } else if ( name.equals("jeopardy_game.rsp") ) {
	        return idx;
	    } else {
	        return idx;
	    }
	}

	/**
	 * loadData returns true for the game archive without reading anything.
	 */
	private boolean isGameFile () 
    {
        boolean result = false;
        if ( name != null && name.equals("jeopardy_game.rsp") )
        {
            result = true;
        }
        return result;
    }

	public ResourceArchive(String resourceName) {
		super();
		name = resourceName;
	}

	/**
	 * Fills cache from a list of strings, each a two-byte big-endian length followed by that many
	 * bytes. Only the first 20000 bytes are read. Returns false only when
	 * the resource cannot be opened.
	 */
	public final boolean load(GameMidlet gMidlet)
	{
	        DataInputStream stream = null;
	        boolean retValue = false;
	       
			String ckv = null;
			// The trimmed MIDlet-Version value, when present, replaces the version text in string
			// 20.
			if ( (ckv = gMidlet.getAppProperty("MIDlet-Version")) != null ) {
				ckv = ckv.trim();
			}
	        try
	        {
					InputStream is = ResourceHelper.openResource(this.getClass(), name);
	                stream = new DataInputStream(is);

					byte [] bytes;
					int start;
				
					java.util.Vector offsets = new java.util.Vector();
					try {
						bytes = new byte[20000];
						int got = 0, n;
						// Reads until the buffer is full or the stream ends; a short resource
						// leaves the rest zero, which ends the parse below.
						while (got < bytes.length && (n = is.read(bytes, got, bytes.length - got)) > 0)
							got += n;
						
	                    start = 0;
						
	                    // length-prefixed strings, terminated by two zero bytes
	                    for (int i = start;; ++i)
	                    {
	                    if (bytes[i] == '\0' && bytes[i+1] == '\0') {
	                        break;
	                    }
	                    
	                    // Each record is a two-byte big-endian length and then the bytes; with ++i
	                    // this moves i by len + 2 to the next prefix. Bytes 00 03 'a' 'b' 'c' 00
	                    // 00 give "abc" and stop at index 5. An exception here, such as running
	                    // past the buffer, keeps the strings found so far.
	                    int len = ((bytes[i] << 8) + (bytes[i+1] & 0xff));
						String toAdd = new String(bytes, i+2, len);
	                        offsets.addElement(toAdd); 
	                        i+=len+1;
	                    }
					} catch (Exception e) {
																
					}
					
					stream.close();
	                stream = null;
	                byte[][] byteStrs = new byte[offsets.size()][];
					for (int i = 0; i < offsets.size(); ++i)
					{
						
						String s = (String)offsets.elementAt(i);

							// With language 2, string 20 is first replaced by the built-in text;
							// the 5 is the length of "1.0.2", the part cut out.
							if ((i == 20) && (ckv != null))
							{
								if(JeopardyApplet.language == 2)
								{
									String LK = 
									"\u00cbJEOPARDY!||"+ 
									"V. 1.0.2 ||"+ 
									"Copyright (c) 2004 Example Studios Ltd.|"+ 
									"(c) 2004 Sample Media Ltd.|"+ 
									"Alle Rechte vorbehalten.||"+ 
									"JEOPARDY! ist eine eingetragene Marke von Example Studios Ltd.||"+ 
									"Weitere tolle Spiele unter|www.|mobilegames.|example||"+ 
									"Produziert von|Sample Publishing|E-Mail: |help@|publisher.example||"+ 
									"Entwickelt von Demo Developer Studio||"+ 
									"Projektmanagement|Max Mustermann||"+ 
									"Produktionsleitung|Erika Musterfrau||"+ 
									"Art|Hans Beispiel||"+ 
									"Entwicklung|Jan Probe|Erika Musterfrau|Karl Test|Max Mustermann||"+ 
									"Qualit\u00e4tssicherung|Lena Muster|Paul Vorlage||"+ 
									"Besonderer Dank an|Anna Alt|Bernd Berg|Clara Corn|Dirk Dorn|Emil Eck|Frida Feld|Georg Gras|Hilde Hain|Ingo Insel|Jana Joch";	
									
									s = LK;
								}
								int a = s.indexOf("1.0.2");
								if (a != -1) {
									s = s.substring(0, a) + ckv + s.substring(a + 5);
								}
							}

								byte[] decodedBytes = this.decode(s);

								byteStrs[i] = decodedBytes;
							}


					cache = byteStrs;
					retValue = true;

	        }
	        catch (Exception e)
	        {
	                System.out.println("failed to open " + name);
	                retValue = false;
	        }
	        finally
	        {
	                try
	                {
	                        if (stream != null)
	                        {
	                                stream.close();
	                                stream = null;
	                        }
	                }
	                catch (Exception e)
	                {
	                }
	        }

	        return retValue;
	}

	/**
	 * Encodes each character as one byte: its index in decodeTable, a fixed value for backslash,
	 * tilde and bar, or else the low byte of the character itself. The output has the input's
	 * length; "A0" becomes {33, 16}.
	 */
	public static final byte[] decode(String source)
	{
		byte[] result = new byte[source.length()];
		String decodeTable = " !\"#$%&'()*+,-./0123456789:;=?@{}ABCDEFGHIJKLMNOPQRSTUVWXYZ`[]\r\n\tabcdefghijklmnopqrstuvwxyz\b<>^_";
		byte[] transMap = {(byte)0xc4, (byte)0xd6, (byte)0xdc, (byte)0xe4, (byte)0xf6, (byte)0xfc, (byte)0xdf};

		// The seven characters built from transMap extend the table after its last index.
		decodeTable += new String(transMap);

		for (int i = 0; i < source.length(); ++i)
		{
			int idx;
			char c = source.charAt(i);

			switch (c)
			{
				case '\\':
					result[i] = (byte) -5;
					break;
				case '~':
					result[i] = (byte) -67;
					break;
				case '|':
					result[i] = (byte) -3;
					break;
				default:
					if ((idx = decodeTable.indexOf(c)) != -1)
					{
						result[i] = (byte) idx;
					}
					else
					{
						result[i] = (byte) c;
					}
			}
		}

		return result;
	}
	
	public final boolean loadData(boolean fromRMS)
	{

		if(isGameFile()) {
			return true;
		}

		// Both branches read the source twice: first to reach the offset table stored after
		// totalLength bytes, then again to copy bytes offsets[0] to totalLength into data. For
		// count 3, totalLength 108 and offsets {8, 40, 108}, data holds 100 bytes and entry 0 is
		// its first 32. Any exception returns false.
		if(fromRMS)
		{
			try {
			System.out.println("************************ " + name);
			RecordStore rs = RecordStore.openRecordStore(name, false);
			System.out.println("************************after " + name);
			byte[] arch = rs.getRecord(1);

			rs.closeRecordStore();
			rs = null;

			reader = new StreamReader(arch, true);
			count = reader.readInt();
			totalLength = reader.readInt();
			reader.skip(totalLength - 8);
			offsets = new int[count];
			for (int i = 0; i < count; i++) { offsets[i] = reader.readInt(); }
			reader.close();
			reader = null;
			data = new byte[(totalLength) - offsets[0]];
			reader = new StreamReader(arch, true);
			reader.skip(offsets[0]);
			reader.readBytes(data, 0, (totalLength) - offsets[0]);
			reader.close();
			reader = null;
			} catch (Exception e) {
				return false;
			}
		}
		else
		{
			try {
			reader = new StreamReader(name);

			count = reader.readInt();
			totalLength = reader.readInt();

			long skipped = reader.skip(totalLength - 8);
			// One skip may move fewer bytes than asked, so the rest is skipped once more.
			if (skipped < totalLength - 8)
			reader.skip(totalLength - 8 - skipped);
			offsets = new int[count];
			for (int i = 0; i < count; i++) { offsets[i] = reader.readInt(); }
			reader.close();
			reader = null;
			data = new byte[(totalLength) - offsets[0]];
			reader = new StreamReader(name);
			reader.skip(offsets[0]);
			reader.readBytes(data, 0, (totalLength) - offsets[0]);
			reader.close();
			reader = null;
			} catch (Exception e) {
				return false;
			}
		}
				
		return true;
	}

	/**
	 * The last offset only marks where the previous entry ends, so mapped indexes 0 to count - 2
	 * are valid and higher ones give null. offsets[0] is subtracted because data starts at the
	 * first entry. Only the upper bound is checked, so a negative mapped index throws.
	 */
	byte[] readEntry(int idx)
	{
		int myidx = mapIndex(idx);
		int len;
		byte entry[] = null;
		if (myidx + 1 < this.count) {

			len = offsets[myidx + 1] - offsets[myidx];
			entry = new byte[len];
			try {
				System.arraycopy(data, offsets[myidx]-offsets[0], entry, 0, len);
			} catch (Exception ex) {

			}
		}
		if (entry==null) {
			System.out.println("oh noes, null resource");
		}
		return entry;
	}

	/**
	 * With resourceIdx >= 0 the entry is used as palette bytes for /pngID.png and bgColor goes to
	 * embedPng as the number of bytes to copy; otherwise the PNG loads as is, retrying once after
	 * garbage collection. Failures print a message and give null.
	 */
	public final Image getImage(int pngID, int resourceIdx, int bgColor)
	{
		Image img = null;
		if (resourceIdx >= 0) {
			byte[] bartData;
			if ((bartData = readEntry(resourceIdx)) == null)
			{
				System.out.println("ResourcePict has null palette data at resourceIdx [" + resourceIdx + "]");
				return null;
			}


			// This local shadows the archive's data field.
			byte[] data = null;
			String toLoad = "/"+ pngID + ".png";

				InputStream input = null;
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					input = ResourceHelper.openResource(this.getClass(), toLoad);
					byte[] tmpData = new byte[2048];
					int bytesRead;

					while ((bytesRead = input.read(tmpData)) != -1)
					{
						baos.write(tmpData, 0, bytesRead);
					}
					input.close();
					input = null;

					data = baos.toByteArray();
					img = GameMidlet.embedPng(data, bartData , bgColor);
					baos.close();
					baos = null;
					data = null;
					System.gc();
				}
				catch (Exception e)
				{

					System.out.println("failed to read " + pngID + ".png");
				}		
		}

		else
		{
			try {
				img = Image.createImage("/"+ pngID + ".png");
			} catch (Exception ioe) {
				try {
					System.gc();
					img = Image.createImage("/"+ pngID + ".png");
					
				} catch (Exception ioee) {
					System.out.println("cannot load /"+ pngID + ".png");
				}
			}
	}

	return img;
	}

	public final Image getImage(int imageIndex)
	{
		return getImage(imageIndex, -1, 0);
	}

	public final byte[] getResource(int idx) {
		// Once load has filled cache, idx indexes the encoded strings directly; otherwise the
		// entry holds an int length followed by that many bytes, read with swapBytes off.
		if ( cache != null ) {

			return cache[idx];
		}

		byte[] entry = null;
		StreamReader reader = null;
		if ((reader = openStream(idx)) != null) {
			reader.swapBytes = false;
			entry = new byte[reader.readInt()];
			reader.readBytes(entry, 0, entry.length);
		}
		return entry;
}

	public final StreamReader openStream(int idx)
	{
		byte[] resource;
		StreamReader stream = null;

		if ((resource = readEntry(idx)) != null)
		{
			stream = new StreamReader(resource, false);
		}

		return stream;
	}

	public final void init() 
	{
		if ( isGameFile() ) 
		{
			return;
		}
	}

}
