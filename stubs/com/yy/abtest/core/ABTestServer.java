// Stand-in for the YY AB-test server that the AB-test SDK asks for a user's experiment groups: it runs in-process and
// holds the group each layer of an app assigns; whoever runs the server (the start command, a test) sets them.
package com.yy.abtest.core;

import com.yy.abtest.experiment.Experiment;

import java.util.HashMap;
import java.util.Map;

public class ABTestServer {
  private static final Map<String, Map<String, String>> groups = new HashMap<>();

  private ABTestServer() {}

  /** Puts every user of the app in group [groupValue] of layer [layerId]. */
  public static synchronized void assign(String appKey, String layerId, String groupValue) {
    Map<String, String> layers = groups.get(appKey);
    if (layers == null) groups.put(appKey, layers = new HashMap<>());
    layers.put(layerId, groupValue);
  }

  public static synchronized void reset() {
    groups.clear();
  }

  /** The experiments of the app that user [uid] takes part in (none for a logged-out user). */
  static synchronized Map<String, Experiment> query(String appKey, long uid) {
    Map<String, Experiment> result = new HashMap<>();
    Map<String, String> layers = groups.get(appKey);
    if (uid == 0 || layers == null) return result;
    for (Map.Entry<String, String> e : layers.entrySet()) {
      result.put(e.getKey(), new Experiment(e.getKey(), e.getValue(), null));
    }
    return result;
  }
}
