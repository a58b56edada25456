/*
 * Runs the example application against an embedded broker with two topics and checks how the
 * producer encodes and routes messages and how the manager toggles listeners. Listeners print what
 * they receive, so each messaging test sends and then waits for the expected line on captured
 * stdout. Listener state is read from the Spring Kafka registry by listener id.
 */
package com.galvono.kafka;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.galvono.example.Example;
import com.galvono.mq.MQMessageListenerManager;
import com.galvono.mq.MQMessageProducer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.config.KafkaListenerEndpointRegistry;
import org.springframework.kafka.test.context.EmbeddedKafka;

/**
 * The second listener lets a per-topic stop be shown to leave the other topic's listener running.
 */
@SpringBootTest(classes = {Example.class, KafkaMessageTest.OtherListener.class})
@EmbeddedKafka(topics = {"cheyunfun", "other"})
@ExtendWith(OutputCaptureExtension.class)
class KafkaMessageTest {

  static class OtherListener {
    @KafkaListener(id = "other", topics = "other", properties = "auto.offset.reset=earliest")
    public void listen(String message) {
      System.out.println("other: " + message);
    }
  }

  // Built with a null note and an empty tag list to check that both fields are dropped from the
  // JSON.
  record Item(String name, String note, List<String> tags) {
  }

  @Autowired
  MQMessageProducer producer;

  @Autowired
  MQMessageListenerManager manager;

  @Autowired
  KafkaListenerEndpointRegistry registry;

  private void awaitOutput(CapturedOutput output, String line) {
    // Delivery is asynchronous, so this polls until the line appears and fails after Awaitility's
    // default timeout.
    await().until(() -> output.getOut().contains(line));
  }

  private boolean running(String id) {
    // The lookup key is the listener id from the annotation, not the topic name.
    return registry.getListenerContainer(id).isRunning();
  }

  @Test
  void sendsTextAsItIsToTheProducersTopic(CapturedOutput output) throws Exception {
    producer.send("plain {text}");
    // Matching the whole printed line shows the string arrived as-is, without JSON quoting.
    awaitOutput(output, "received: plain {text}\n");
  }

  @Test
  void sendsObjectsAsJsonWithoutEmptyFieldsToANamedTopic(CapturedOutput output) throws Exception {
    producer.send("other", 9, new Item("a", null, List.of()), Map.of());
    // Only name remains because note is null and tags is empty; neither the priority nor the empty
    // extra map appears in the payload.
    awaitOutput(output, "other: {\"name\":\"a\"}\n");
  }

  @Test
  void stopsAndStartsAllListeners() {
    manager.stopAll();
    assertThat(running("example") || running("other")).isFalse();
    manager.startAll();
    assertThat(running("example") && running("other")).isTrue();
  }

  @Test
  void stopsAndStartsTheListenersOfOneTopic(CapturedOutput output) throws Exception {
    manager.stop("cheyunfun");
    assertThat(running("example")).isFalse();
    assertThat(running("other")).isTrue();
    // This record stays in the topic while the example listener is stopped, and it is only printed
    // after that listener restarts.
    producer.send("sent while stopped");
    manager.start("cheyunfun");
    assertThat(running("example")).isTrue();
    awaitOutput(output, "received: sent while stopped\n");
  }

  @Test
  void registersNoListenerManagerWithoutBootstrapServers() {
    // The embedded broker sets this system property.
    String servers = System.clearProperty("spring.kafka.bootstrap-servers");
    try {
      // Only the manager class is registered, so its own conditions alone decide whether the bean
      // exists.
      new ApplicationContextRunner().withUserConfiguration(KafkaMessageListenerManager.class)
          .run(context -> assertThat(context).doesNotHaveBean(KafkaMessageListenerManager.class));
    } finally {
      // Other tests in the same JVM still need the broker address.
      System.setProperty("spring.kafka.bootstrap-servers", servers);
    }
  }

}
