/*
 * Runs a console demo against an in-process Kafka broker, where each typed line is either a
 * listener command or a message sent through the producer bean, and the listener prints what
 * arrives on its topic.
 */
package com.galvono.example;

import com.galvono.kafka.KafkaMessageProducer;
import com.galvono.mq.MQMessageListenerManager;
import com.galvono.mq.MQMessageProducer;

import java.util.Scanner;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.test.EmbeddedKafkaKraftBroker;

@SpringBootApplication(scanBasePackages = "com.galvono")
public class Example {

  @Bean
  public MQMessageProducer messageProducer() {
    return new KafkaMessageProducer();
  }

  @KafkaListener(id = "example", topics = "cheyunfun", properties = "auto.offset.reset=earliest")
  public void listen(String message) {
    System.out.println("received: " + message);
  }

  public static void main(String[] args) throws Exception {
    // One broker with one partition, and the topic created up front, so the producer and the
    // listener have something to connect to.
    EmbeddedKafkaKraftBroker broker = new EmbeddedKafkaKraftBroker(1, 1, "cheyunfun");
    // The broker must be started before the Spring context runs, because starting it publishes the
    // address the context connects to.
    broker.afterPropertiesSet();
    try (ConfigurableApplicationContext context = SpringApplication.run(Example.class, args)) {
      MQMessageListenerManager manager = context.getBean(MQMessageListenerManager.class);
      MQMessageProducer producer = context.getBean(MQMessageProducer.class);
      Scanner in = new Scanner(System.in);
      while (in.hasNextLine()) {
        String line = in.nextLine();
        if (line.startsWith("stop ")) {
          // The prefix "stop " is five characters long, so "stop cheyunfun" yields the topic
          // "cheyunfun".
          manager.stop(line.substring(5));
        } else if (line.startsWith("start ")) {
          manager.start(line.substring(6));
        } else if (line.equals("stopall")) {
          manager.stopAll();
        } else if (line.equals("startall")) {
          manager.startAll();
        } else {
          // Any other line is sent as a message, including near misses such as "stopall " with a
          // trailing space.
          producer.send(line);
        }
      }
      // Once input ends, this pause gives in-flight messages time to be consumed and printed
      // before the context closes.
      Thread.sleep(3000);
    } finally {
      // The finally block runs after try-with-resources has closed the context, so the broker
      // outlives its clients.
      broker.destroy();
    }
  }

}
