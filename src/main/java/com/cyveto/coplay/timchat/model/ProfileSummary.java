/*
 * Something the user can click, handled with the given context.
 */
package com.cyveto.coplay.timchat.model;

import android.content.Context;

public abstract interface ProfileSummary
{
  public abstract void onClick(Context context);
}
