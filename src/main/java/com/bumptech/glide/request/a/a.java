/*
 * Holds one shared instance of a and one factory whose a() returns it, each reached through an
 * unchecked cast.
 */
package com.bumptech.glide.request.a;

public final class a<R>
  implements b<R>
{
  static final a<?> a_4 = new a<>();
  private static final c<?> b = new a_2<>();
  
  public static <R> c<R> a()
  {
    return (c<R>) b;
  }
  
  public static final class a_2<R>
    implements c<R>
  {
    @Override
    public final b<R> a()
    {
      return (b<R>) a.a_4;
    }
  }
}
