/*
 * Serializable holder for playback-report parameters, filled through setters; definition and mode
 * start at 1 and resType at "ordinaryvideo" until changed.
 */
package com.dorvilin.statistics;

import java.io.Serializable;

public class DTPlayParaItem
  implements Serializable
{
  private String channel;
  private String contentid;
  private String contenttype;
  private int cro_scre_time;
  private int definition = 1;
  private int errorcode;
  private String groupId;
  private int is_retry_vv;
  private int mode = 1;
  private String page;
  private int playtime;
  private String resType = "ordinaryvideo";
  private String site;
  private int status;
  private long streamid;
  private String type;
  private String user_id;
  
  /**
   * Only field here with a getter.
   */
  public final int getDefinition()
  {
    return definition;
  }
  
  public final void setCroScreTime(int croScreTime)
  {
    cro_scre_time = croScreTime;
  }
  
  public final void setDefinition(int definition)
  {
    this.definition = definition;
  }
  
  public final void setErrorCode(int errorCode)
  {
    errorcode = errorCode;
  }
  
  /**
   * Sets several playback fields in one call and resets mode to 1; fields it does not take, such
   * as definition, streamid and errorcode, keep their current values.
   */
  public final void setPlayInfo(int status, String site, int playtime, String type, String contentid, String resType)
  {
    this.status = status;
    this.site = site;
    mode = 1;
    this.playtime = playtime;
    this.type = type;
    this.contentid = contentid;
    // Overwrites the "ordinaryvideo" default, including with null if null is passed.
    this.resType = resType;
  }
  
  public final void setResType(String resType)
  {
    this.resType = resType;
  }
  
  public final void setRetryVv(int retryVv)
  {
    is_retry_vv = retryVv;
  }
  
  public final void setSite(String site)
  {
    this.site = site;
  }
  
  public final void setStreamid(long streamid)
  {
    this.streamid = streamid;
  }
}
