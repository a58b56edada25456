/*
 * Sends one message, with overloads that optionally add a target topic, an integer priority and a
 * map of extra values; every method may throw a checked exception.
 */
package com.galvono.mq;

import java.util.Map;

public interface MQMessageProducer {

  void send(Object message) throws Exception;

  void send(String topic, Object message) throws Exception;

  void send(int priority, Object message) throws Exception;

  void send(String topic, int priority, Object message) throws Exception;

  void send(Object message, Map<String, Object> ext) throws Exception;

  void send(String topic, Object message, Map<String, Object> ext) throws Exception;

  void send(int priority, Object message, Map<String, Object> ext) throws Exception;

  void send(String topic, int priority, Object message, Map<String, Object> ext) throws Exception;

}
