/*
 * Adapter that wraps reader.w() in a new AtomicInteger, rethrowing a NumberFormatException as QS,
 * and writes a counter by passing its current value to writer.x().
 */
package app.notch;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import app.notch.G80;
import app.notch.QS;
import app.notch.VS;
import app.notch.ZS;

public class AtomicIntegerAdapter extends G80 {
   @Override
   public final Object b(VS reader) {
      try {
         return new AtomicInteger(reader.w());
      } catch (NumberFormatException e) {
         throw new QS(e);
      }
   }

   @Override
   public final void c(ZS writer, Object value) throws IOException {
      writer.x(((AtomicInteger) value).get());
   }
}
