// Replaces the maker's Kafka consumer library, which is not served: it hands on to kafka-clients.
package nsp_kafka_interface.kafka.messages.consumer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.typesafe.config.Config;

import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.compat.java8.FutureConverters;
import scala.concurrent.ExecutionContext;
import scala.util.Either;

@Singleton
public class MessageConsumerFactory {
    private static final Logger logger = LoggerFactory.getLogger(MessageConsumerFactory.class);
    private final String bootstrapServers;

    @Inject
    public MessageConsumerFactory(Config config) {
        bootstrapServers = config.getString("kafka.bootstrap-servers");
    }

    /**
     * Runs the listener's consumer on a daemon thread of its own.
     */
    public void start(AutoStartMessageConsumerListener listener) {
        MessageConsumerListenerConfig listenerConfig = listener.listenerConfig();
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        props.put(ConsumerConfig.GROUP_ID_CONFIG, listenerConfig.getGroupId());
        props.put(ConsumerConfig.CLIENT_ID_CONFIG, listenerConfig.getClientId());
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        String topic = listenerConfig.getTopic().translated();
        Thread thread = new Thread(() -> {
            try {
                consume(listener, props, topic);
            } catch (Exception e) {
                logger.error("The consumer of {} stopped", topic, e);
            }
        }, listenerConfig.getClientId());
        thread.setDaemon(true);
        thread.start();
    }

    private void consume(AutoStartMessageConsumerListener listener, Properties props, String topic) throws InterruptedException {
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(topic));
            while (true) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    // An InfiniteRetries listener gets the same message again until it is done with; others skip it.
                    while (!handled(listener, record.value()) && listener instanceof InfiniteRetries) {
                        Thread.sleep(((InfiniteRetries) listener).retryAfter().toMillis());
                    }
                }
                consumer.commitSync();
            }
        }
    }

    /**
     * True when the message is processed or not recognized; other failures are to be retried.
     */
    private boolean handled(AutoStartMessageConsumerListener listener, String message) throws InterruptedException {
        try {
            Either<MessageProcessingFailed, MessageProcessingSuccessful> answer = FutureConverters
                    .toJava(listener.onMessageReceived(message, ExecutionContext.global())).toCompletableFuture().get();
            if (answer.isRight()) {
                return true;
            }
            if (answer.left().get() == MessageNotRecognized$.MODULE$) {
                logger.warn("Message not recognized, skipped: {}", message);
                return true;
            }
            logger.warn("Message processing failed: {}", message);
        } catch (ExecutionException e) {
            logger.error("Message processing failed: {}", message, e);
        }
        return false;
    }
}
