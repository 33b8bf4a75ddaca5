package com.yy.abtest;

import com.yy.abtest.experiment.Experiment;

/**
 * Reads the experiment the user is in for a layer; null or the default when the user is in none.
 */
public interface ILayerTest {
  Experiment getExperiment(String layerId);

  String getLayerValue(String layerId, String defaultValue);
}
