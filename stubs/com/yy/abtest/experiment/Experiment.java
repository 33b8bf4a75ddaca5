// Stand-in for the YY AB-test SDK (com.yy.abtest): one experiment group of a layer, as the server assigns it.
package com.yy.abtest.experiment;

public class Experiment {
  public final String layerId;
  public final String groupValue;
  public final String config;

  public Experiment(String layerId, String groupValue, String config) {
    this.layerId = layerId;
    this.groupValue = groupValue;
    this.config = config;
  }

  @Override
  public String toString() {
    return "Experiment{layer=" + layerId + ", group=" + groupValue + "}";
  }
}
