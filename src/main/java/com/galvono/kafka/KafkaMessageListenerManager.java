/*
 * Starts and stops Spring Kafka listener containers, either all at once through the endpoint
 * registry or only those that listen to a given topic. The per-topic methods walk every registered
 * container, skip any already in the wanted state, and let isQueueListener decide whether the
 * container belongs to the topic. The bean is only created when spring.kafka.bootstrap-servers is
 * set.
 */
package com.galvono.kafka;

import com.galvono.mq.MQMessageListenerManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.kafka.common.TopicPartition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.kafka.config.KafkaListenerEndpointRegistry;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.MessageListenerContainer;
import org.springframework.kafka.support.TopicPartitionOffset;
import org.springframework.stereotype.Component;

@Component("kafkaMessageListenerManager")
@ConditionalOnProperty(name = "spring.kafka.bootstrap-servers")
public class KafkaMessageListenerManager implements MQMessageListenerManager {

  /**
   * Holds every listener container declared for the application, so both the bulk and the
   * per-topic methods act on the same set.
   */
  @Autowired
  private KafkaListenerEndpointRegistry registry;

  @Override
  public void startAll() {
    registry.start();
  }

  @Override
  public void start(String topic) {
    Collection<MessageListenerContainer> listenerContainers = registry.getListenerContainers();
    for (MessageListenerContainer listenerContainer : listenerContainers) {
      // Containers that are already running are skipped, so only stopped containers matching the
      // topic get start called.
      if (listenerContainer.isRunning()) {
        continue;
      }
      if (isQueueListener(topic, listenerContainer)) {
        listenerContainer.start();
      }
    }
  }

  @Override
  public void stopAll() {
    registry.stop();
  }

  @Override
  public void stop(String topic) {
    Collection<MessageListenerContainer> listenerContainers = registry.getListenerContainers();
    for (MessageListenerContainer listenerContainer : listenerContainers) {
      // Only running containers are candidates for stopping; already stopped ones are left
      // untouched.
      if (!listenerContainer.isRunning()) {
        continue;
      }
      if (isQueueListener(topic, listenerContainer)) {
        listenerContainer.stop();
      }
    }
  }

  /**
   * Matches on the container's configured topics, topic pattern or topic partitions, or on the
   * partitions it currently has assigned, as a stopped container has no assignment.
   */
  private boolean isQueueListener(String topic, MessageListenerContainer listenerContainer) {
    ContainerProperties properties = listenerContainer.getContainerProperties();
    String[] topics = properties.getTopics();
    // Exact name match only: configured topics {"orders"} with topic "orders" returns true,
    // "order" does not.
    if (topics != null && Arrays.asList(topics).contains(topic)) {
      return true;
    }
    Pattern pattern = properties.getTopicPattern();
    // matches() needs the whole name to fit, so pattern "ord.*" accepts "orders" but not
    // "xorders".
    if (pattern != null && pattern.matcher(topic).matches()) {
      return true;
    }
    TopicPartitionOffset[] partitions = properties.getTopicPartitions();
    if (partitions != null && Arrays.stream(partitions).anyMatch(p -> topic.equals(p.getTopic()))) {
      return true;
    }
    // Last resort for containers whose topic comes only from their current assignment, which only
    // a running container has.
    Collection<TopicPartition> assignedPartitions = listenerContainer.getAssignedPartitions();
    for (TopicPartition topicPartition : assignedPartitions) {
      if (topic.equals(topicPartition.topic())) {
        return true;
      }
    }
    // No source named the topic, so the container is left alone.
    return false;
  }

}
