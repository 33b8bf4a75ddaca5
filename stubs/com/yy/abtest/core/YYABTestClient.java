// Stand-in for the YY AB-test SDK (com.yy.abtest): there is no AB-test server, so no experiment is ever assigned
// (every layer reads as its default). It records what it was given: app key, uid, init state.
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
  }

  @Override
  public synchronized void setUid(long uid) {
    if (this.uid != uid) {
      this.uid = uid;
      experiments.clear();
    }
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
