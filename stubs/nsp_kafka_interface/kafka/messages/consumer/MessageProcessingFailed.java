// Replaces the maker's Kafka consumer library, which is not served: only what this library calls.
package nsp_kafka_interface.kafka.messages.consumer;

/**
 * A failure that is retried, except MessageNotRecognized, which is logged and skipped.
 */
public class MessageProcessingFailed {
}
