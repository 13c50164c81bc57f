/*
 * Reads numbers from a resource or a byte array through DataInputStream, which reads big-endian.
 * With swapBytes set, ints and shorts are byte-reversed to give little-endian values. The resource
 * constructor always swaps, while the array constructor swaps only on request. Read errors,
 * including end of stream, are swallowed and return 0, while skip and close pass IOException on.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class StreamReader
{

    public StreamReader(String s)
    {
        input = null;
        swapBytes = false;
        setStream(new DataInputStream(ResourceHelper.openResource(getClass(), s)), true);
    }

    public StreamReader(byte bytes[], boolean swap)
    {
        input = null;
        swapBytes = false;
        setStream(new DataInputStream(new ByteArrayInputStream(bytes)), swap);
    }

    private void setStream(DataInputStream stream, boolean swap)
    {
        input = stream;
        swapBytes = swap;
    }

    public final int readInt()
    {
        int i = 0;
        try
        {
            i = input.readInt();
        }
        catch(Exception exception) { }
        if(swapBytes)
            i = (i & 0xff) << 24 | (i & 0xff00) << 8 | (i & 0xff0000) >> 8 | i >>> 24;
        return i;
    }

    public final short readShort()
    {
        short value = 0;
        try
        {
            value = input.readShort();
        }
        catch(Exception exception) { }
        if(swapBytes)
            value = (short)((value >>> 8 & 0xff) | value << 8);
        return value;
    }

    public final byte readByte()
    {
        byte value = 0;
        try
        {
            value = input.readByte();
        }
        catch(Exception exception) { }
        return value;
    }

    public final int readBytes(byte buffer[], int i, int j)
    {
        int k = 0;
        try
        {
            // Returns the count read, which may be less than j, -1 at end of stream, or 0 after an
            // exception.
            k = input.read(buffer, i, j);
        }
        catch(Exception exception) { }
        return k;
    }

    public final long skip(long l)
        throws IOException
    {
        return input.skip(l);
    }

    public final void close()
        throws IOException
    {
        input.close();
    }

    public DataInputStream input;
    public boolean swapBytes;
}
