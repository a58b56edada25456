/*
 * Publishes messages to Kafka as string values through KafkaTemplate, turning any non-String
 * payload into JSON first. Every overload ends in send(topic, message); overloads without a topic
 * use the instance's topic field, set by the constructor or left at its default. Priority and the
 * ext map are accepted for the interface but never reach Kafka.
 */
package com.galvono.kafka;

import com.galvono.common.util.JsonUtil;
import com.galvono.mq.MQMessageProducer;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.KafkaTemplate;

/**
 * @Description 消息发布器
 */

public class KafkaMessageProducer implements MQMessageProducer {
  @Autowired
  private KafkaTemplate<String, String> kafkaTemplate;

  /**
   * Default target for every overload that takes no topic argument.
   */
  private String topic = "cheyunfun";

  public KafkaMessageProducer() {

  }

  public KafkaMessageProducer(String topic) {
    this.topic = topic;
  }

  @Override
  public void send(final Object message) throws Exception {
    send(topic, message);
  }

  @Override
  public void send(String topic, final Object message) throws Exception {
    String data = null;
    // Strings are sent as they are; any other object goes through JsonUtil.
    if (message instanceof String) {
      data = (String) message;
    } else {
      data = JsonUtil.covertObjectToStringWithoutEmpty(message);
    }
    // The result of the template's send is not inspected, so this method returns once the record
    // is handed to the template.
    kafkaTemplate.send(topic, data);
  }

  @Override
  public void send(int priority, final Object message) throws Exception {
    send(topic, message);
  }

  @Override
  public void send(String topic, int priority, final Object message) throws Exception {
    // Kafka has no message priority; the priority is ignored
    send(topic, message);
  }

  /**
   * The ext map is dropped; only the message reaches Kafka.
   */
  @Override
  public void send(Object message, Map<String, Object> ext)
      throws Exception {
    send(topic, message);
  }

  @Override
  public void send(String topic, Object message, Map<String, Object> ext)
      throws Exception {
    send(topic, message);
  }

  /**
   * Goes through the priority overload, which in turn ignores the priority.
   */
  @Override
  public void send(int priority, Object message, Map<String, Object> ext)
      throws Exception {
    send(topic, priority, message);
  }

  @Override
  public void send(String topic, int priority, Object message, Map<String, Object> ext)
      throws Exception {
    send(topic, priority, message);
  }

}
