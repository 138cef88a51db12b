/*
 * Wraps another stream and XORs each byte read with a fixed constant, passing the end-of-stream
 * value -1 through unchanged; close errors are printed, not thrown.
 */
package src;

import java.io.IOException;
import java.io.InputStream;

public final class XorInputStream extends InputStream {
   private InputStream source;

   public XorInputStream(InputStream source) {
      this.source = source;
   }

   public final int read() throws IOException {
      int value = this.source.read();
      return value == -1?-1:value ^ 279;
   }

   public final void close() {
      try {
         this.source.close();
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("Close error: ").append(e).toString());
      }
   }
}
