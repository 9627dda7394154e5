/*
 * Contract for calling a named API with an argument array, returning one result.
 */
package com.qualatec.j2me.core;

public interface UserApi {

  public Object invoke(String apiName, Object[] params);
}
