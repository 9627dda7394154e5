/*
 * Runs a stored method name with fixed arguments followed by call-time arguments. Names prefixed
 * "sys!" go to the UI frame handler and all others go to the KVM. Any throwable is logged and
 * turns into a false result.
 */
package com.qualatec.j2me.core;

import com.qualatec.j2me.kvm.KVM;
import com.qualatec.j2me.ui.core.Ui;

public class DefaultCallBack implements CallBack {
  private String callBackId = null;

  // sys!*KJM!methodName
  private String method = null;

  private Object[] callArgs = null;

  public DefaultCallBack(String callBackId, String method, Object[] callArgs) {
    this.callBackId = callBackId;
    this.method = method;
    this.callArgs = callArgs;
  }

  // 返回值：true：表示或成功；false：表示失败
  public boolean call(Object[] dyArgs) {
    boolean result = false;
    try {
      // Fixed arguments come first: with callArgs {a, b} and dyArgs {c}, tmpArgs is {a, b, c}.
      // Either array may be null.
      int size = (callArgs == null ? 0 : callArgs.length) + (dyArgs == null ? 0 : dyArgs.length);
      Object[] tmpArgs = new Object[size];
      int index = 0;
      int i = 0;
      if (callArgs != null) {
        for (; i < callArgs.length; i++) {
          tmpArgs[index] = callArgs[i];
          index++;
        }
      }
      if (dyArgs != null) {
        for (i = 0; i < dyArgs.length; i++) {
          tmpArgs[index] = dyArgs[i];
          index++;
        }
      }
      // A null or blank method dispatches nothing but still returns true.
      if (this.method != null && this.method.trim().length() > 0 && !this.method.startsWith("sys!")) {
        KVM.executeVoidMethod(this.method, tmpArgs);
      } else if (this.method != null && this.method.trim().length() > 0 && this.method.startsWith("sys!")) {
        // For "sys!*KJM!methodName", substring(5) drops "sys!*" and passes "KJM!methodName".
        Ui.getFrameHandler().processMessage(this.method.substring(5), tmpArgs);
      }
      tmpArgs = null;
      result = true;
    } catch (Throwable e) {
      Api.error("Execute DefaultCallback " + this.method + " error," + e.getMessage());
    }
    return result;
  }

  public String getCallBackId() {
    return this.callBackId;
  }
}
