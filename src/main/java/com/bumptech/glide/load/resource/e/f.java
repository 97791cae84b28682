/*
 * Identity transcoder: one shared, stateless instance returns its input resource unchanged, cast
 * to any type.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.engine.p;

public final class f<Z>
  implements d<Z, Z>
{
  private static final f<?> a = new f<>();
  
  public static <Z> d<Z, Z> a()
  {
    return (d<Z, Z>) a;
  }
  
  @Override
  public final p<Z> a(p<Z> resource)
  {
    return resource;
  }
}
