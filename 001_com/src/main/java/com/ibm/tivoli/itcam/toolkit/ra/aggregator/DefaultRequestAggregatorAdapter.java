package com.ibm.tivoli.itcam.toolkit.ra.aggregator;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.management.IMBeanManager;
import com.ibm.tivoli.itcam.toolkit.arm.common.Arm4EventInterface;
import com.ibm.tivoli.itcam.toolkit.ra.config.IRequestAggregatorConfig;

/**
 * An adapter that feeds one kind of request events into the request aggregator. The aggregator
 * initializes it, tells it about its clients and the collection level, and shuts it down. The
 * bodies are empty, so a subclass overrides only the calls it handles.
 */
public abstract class DefaultRequestAggregatorAdapter {
  public void initialize(IAspectManager aspectManager, IMBeanManager mbeanManager, RequestAggregator ra,
      Arm4EventInterface armEventInterface, IRequestAggregatorConfig config) {
  }
  public void newClientRegistered(int clientId) {
  }
  public void clientDeregistered(int clientId) {
  }
  public void collectLevelSet(int level) {
  }
  public void shutdown() {
  }
}
