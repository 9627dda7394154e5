/*
 * Contract for an action that runs with arguments and reports success, identified by a string id.
 */
package com.qualatec.j2me.core;

public interface CallBack {
  // 返回值：true：表示或成功；false：表示失败
  public boolean call(Object[] params);

  public String getCallBackId();
}
