/*
 * Declares an image source that decodes a Bitmap with the given BitmapFactory options, reports
 * orientation and Glide image type, and can stop growing its buffers.
 */
package app.notch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import java.io.IOException;

public interface BitmapDecodeSource {
  Bitmap decodeBitmap(BitmapFactory.Options options)
      throws IOException;

  int getImageOrientation()
      throws IOException;

  ImageType getImageType()
      throws IOException;

  void stopGrowingBuffers();
}
