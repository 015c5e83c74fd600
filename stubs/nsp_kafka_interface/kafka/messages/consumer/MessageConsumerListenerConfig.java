// Replaces the maker's Kafka consumer library, which is not served: only what this library calls.
package nsp_kafka_interface.kafka.messages.consumer;

import lombok.Data;

import nsp_kafka_interface.kafka.messages.KafkaObjects;

@Data
public class MessageConsumerListenerConfig {
    private final KafkaObjects.VersionedTopic topic;
    private final String groupId;
    private final String clientId;
}
