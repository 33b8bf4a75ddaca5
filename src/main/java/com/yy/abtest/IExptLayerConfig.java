/*
 * Declares two no-argument void methods and one that returns an Experiment for a string layer id.
 */
package com.yy.abtest;

import com.yy.abtest.experiment.Experiment;

public interface IExptLayerConfig {
  void init();
  void getExperimentConfig();
  Experiment getExperiment(String layerId);
}
