/*
 * Starts and stops message listeners, either all at once or by topic.
 */
package com.galvono.mq;

public interface MQMessageListenerManager {

  void startAll();

  void start(String topic);

  void stopAll();

  void stop(String topic);

}
