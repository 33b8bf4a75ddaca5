package com.yy.abtest;

import android.content.Context;

/**
 * The AB-test client as the app starts it: once with the app key, then again whenever the user changes.
 */
public interface IYYABTestClient {
  void init(Context context, String appKey, long uid);

  void setUid(long uid);

  boolean isInited();
}
