/*
 * Thread that gets an e from f.a with its owner's d and b(), or a new e from d if that is null;
 * when V() holds it hands the e to the owner, otherwise it logs. Exceptions are logged, not
 * thrown.
 */
package com.huawei.android.pushagent.b.b;

import com.huawei.android.pushagent.a.e;
import com.huawei.android.pushagent.c.c.f;

class b extends Thread
{
  final a a_4;
  
  b(a owner, String name)
  {
    super(name);
    a_4 = owner;
  }
  
  @Override
  public void run()
  {
    try
    {
      e info = f.a(a_4.d, a_4.b());
      if (info == null) {
        info = new e(a_4.d);
      }
      if (info.V())
      {
        a.access$2700(a_4, info);
      }
      else
      {
        com.huawei.android.pushagent.c.a.e.b("PushLogSC2705", "query trs error:" + a_4.a());
      }
    }
    catch (Exception exception)
    {
      com.huawei.android.pushagent.c.a.e.c("PushLogSC2705", exception.toString(), exception);
    }
  }
}
