/*
 * An InputStream over a byte array that reads from offset up to offset + length, moving position
 * forward one byte per read. The read methods share isAtEnd as their end test and return -1 once
 * it holds. mark stores position in markPosition and reset returns to it, so a caller can read
 * again from a marked point.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ByteBufferStream extends InputStream {

   public final int available() throws IOException {
      // Bytes left is length minus the bytes read since offset; for example, length 10, offset 0
      // and position 4 leave 6.
      return this.length - (this.position - this.offset);
   }

   public final void close() throws IOException {
      // After the buffer reference is dropped, a read that is not yet at the end dereferences a
      // null array and throws NullPointerException.
      this.buffer = null;
      System.gc();
   }

   public final synchronized void mark(int readLimit) {
      if(readLimit > this.length) {
         readLimit = this.length;
      }

      this.markPosition = this.position;
   }

   public final boolean markSupported() {
      return true;
   }

   public final int read() throws IOException {
      int result;
      if(!this.isAtEnd()) {
         ++this.position;
         // Masking with 255 turns a stored byte of -1 into 255, so -1 is returned only at end of
         // stream.
         result = this.buffer[this.position - 1 + this.offset] & 255;
      } else {
         result = -1;
      }

      return result;
   }

   public final int read(byte[] b, int off, int len) throws IOException {
      int readCount = 0;

      for(int i = 0; i < len && !this.isAtEnd(); ++i) {
         b[off + i] = this.buffer[this.position++];
         ++readCount;
      }

      // Returns -1 only when no byte was copied and the stream is at its end, so a len of 0 at the
      // end also gives -1, and a len of 0 before the end gives 0.
      if(this.isAtEnd() && readCount == 0) {
         readCount = -1;
      }

      return readCount;
   }

   public final int read(byte[] b) throws IOException {
      return this.read(b, 0, b.length);
   }

   /**
    * Moves to markPosition, which is 0 until mark records the current position.
    */
   public final synchronized void reset() throws IOException {
      this.position = this.markPosition;
   }

   public final long skip(long n) throws IOException {
      // The skip stops at length; with length 10, position 7 and n 5 the position becomes 10 and 3
      // is returned.
      if(this.position + n > this.length) {
         long skipped = this.length - this.position;
         this.position = this.length;
         return skipped;
      } else {
         this.position = (int)(this.position + n);
         return n;
      }
   }

   private boolean isAtEnd() {
      boolean result;
      if(this.position >= this.offset + this.length) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public ByteBufferStream(byte[] buf) {
      // The public constructor covers the whole array, with offset 0 and length equal to the array
      // length.
      this(buf, 0, buf.length);
   }

   private ByteBufferStream(byte[] buf, int offset, int length) {
      this.buffer = buf;
      this.offset = offset;
      this.length = length;
      this.position = offset;
      this.markPosition = 0;
   }

   public int length;
   public byte[] buffer;
   public int offset;
   public int position;
   public int markPosition;
}
