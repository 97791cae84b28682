/*
 * Compresses the bitmap held by a resource into an in-memory byte array, JPEG at quality 100 by
 * default, then calls c_ on the source and wraps the bytes in a new resource.
 */
package com.bumptech.glide.load.resource.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.p;

import java.io.ByteArrayOutputStream;

public final class a
  implements d<Bitmap, byte[]>
{
  private final Bitmap.CompressFormat a;
  private final int b;
  
  public a()
  {
    this(Bitmap.CompressFormat.JPEG);
  }
  
  private a(Bitmap.CompressFormat format)
  {
    a = format;
    // compression quality
    b = 100;
  }
  
  @Override
  public final p<byte[]> a(p<Bitmap> resource)
  {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    resource.c().compress(a, b, outputStream);
    // Runs only after compress has written every byte to the stream, so the bitmap is still intact
    // while it is being encoded.
    resource.c_();
    return new com.bumptech.glide.load.resource.a.b(outputStream.toByteArray());
  }
}
