// Replaces the maker's Kafka consumer library, which is not served: only what this library calls.
package nsp_kafka_interface.kafka.messages.consumer;

/**
 * The answer to a message that can't be read: it is logged and skipped, never retried.
 */
public final class MessageNotRecognized$ extends MessageProcessingFailed {
    public static final MessageNotRecognized$ MODULE$ = new MessageNotRecognized$();

    private MessageNotRecognized$() {
    }
}
