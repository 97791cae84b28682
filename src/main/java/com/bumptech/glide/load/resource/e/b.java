/*
 * Turns a bitmap resource into a BitmapDrawable resource by handing the stored Resources, the
 * stored pool and the source bitmap to o.a; both constructor arguments first pass through h.a.
 */
package com.bumptech.glide.load.resource.e;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.g.h;
import com.bumptech.glide.load.engine.p;
import com.bumptech.glide.load.resource.bitmap.o;

public final class b
  implements d<Bitmap, BitmapDrawable>
{
  private final Resources a;
  private final com.bumptech.glide.load.engine.a.e b;
  
  public b(Resources resources, com.bumptech.glide.load.engine.a.e bitmapPool)
  {
    a = h.a(resources, "Argument must not be null");
    b = h.a(bitmapPool, "Argument must not be null");
  }
  
  @Override
  public final p<BitmapDrawable> a(p<Bitmap> resource)
  {
    // The result comes straight from o.a.
    return o.a(a, b, resource.c());
  }
}
