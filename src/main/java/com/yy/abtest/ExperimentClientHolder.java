/*
 * Builds one YYABTestClient once, when the class loads, and returns that same instance through
 * both the IYYABTestClient and ILayerTest views.
 */
package com.yy.abtest;

import com.yy.abtest.core.YYABTestClient;

public class ExperimentClientHolder {
  private static YYABTestClient client;

  private ExperimentClientHolder() {}

  static {
    client = new YYABTestClient();
  }

  public static IYYABTestClient getClient() {
    return client;
  }

  public static ILayerTest getLayerTest() {
    return client;
  }
}
