package com.galvono.mq;

/**
 * Starts and stops the application's message listeners, all of them or those of one topic.
 */
public interface MQMessageListenerManager {

  void startAll();

  void start(String topic);

  void stopAll();

  void stop(String topic);

}
