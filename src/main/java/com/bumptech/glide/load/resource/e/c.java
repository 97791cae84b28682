/*
 * Turns a resource holding a d.c value into a byte-array resource by taking that value's
 * ByteBuffer from c() and converting it with a_2.a.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.g.a_2;
import com.bumptech.glide.load.engine.p;

import java.nio.ByteBuffer;

public final class c
  implements d<com.bumptech.glide.load.resource.d.c, byte[]>
{
  @Override
  public final p<byte[]> a(p<com.bumptech.glide.load.resource.d.c> resource)
  {
    ByteBuffer buffer = resource.c().c();
    return new com.bumptech.glide.load.resource.a.b(a_2.a(buffer));
  }
}
