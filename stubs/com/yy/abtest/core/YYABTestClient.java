// Stand-in for the YY AB-test SDK (com.yy.abtest): on init and on each setUid it fetches the user's experiment
// groups from the AB-test server (ABTestServer, the in-process replacement); a layer with no group reads as its default.
package com.yy.abtest.core;

import android.content.Context;

import com.yy.abtest.ILayerTest;
import com.yy.abtest.IYYABTestClient;
import com.yy.abtest.experiment.Experiment;

import java.util.HashMap;
import java.util.Map;

public class YYABTestClient implements IYYABTestClient, ILayerTest {
  private final Map<String, Experiment> experiments = new HashMap<>();
  private Context context;
  private String appKey;
  private long uid;
  private boolean inited;

  @Override
  public synchronized void init(Context context, String appKey, long uid) {
    this.context = context.getApplicationContext();
    this.appKey = appKey;
    this.uid = uid;
    this.inited = true;
    fetch();
  }

  private void fetch() {
    experiments.clear();
    experiments.putAll(ABTestServer.query(appKey, uid));
  }

  @Override
  public synchronized void setUid(long uid) {
    this.uid = uid;
    fetch();
  }

  @Override
  public synchronized boolean isInited() {
    return inited;
  }

  public synchronized long getUid() {
    return uid;
  }

  public synchronized String getAppKey() {
    return appKey;
  }

  @Override
  public synchronized Experiment getExperiment(String layerId) {
    return experiments.get(layerId);
  }

  @Override
  public synchronized String getLayerValue(String layerId, String defaultValue) {
    Experiment experiment = experiments.get(layerId);
    return experiment == null || experiment.groupValue == null ? defaultValue : experiment.groupValue;
  }
}
