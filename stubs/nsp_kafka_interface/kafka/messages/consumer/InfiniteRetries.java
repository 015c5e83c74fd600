// Replaces the maker's Kafka consumer library, which is not served: only what this library calls.
package nsp_kafka_interface.kafka.messages.consumer;

import scala.concurrent.duration.FiniteDuration;

/**
 * A listener whose failed messages are retried without end, each after retryAfter().
 */
public interface InfiniteRetries {

    void onRetriesExhausted();

    FiniteDuration retryAfter();
}
