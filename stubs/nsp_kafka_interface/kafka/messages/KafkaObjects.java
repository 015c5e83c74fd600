// Replaces the maker's Kafka consumer library, which is not served: only what this library calls.
package nsp_kafka_interface.kafka.messages;

import lombok.Data;

import scala.Option;

public class KafkaObjects {

    @Data
    public static final class VersionedTopic {
        private final String name;
        private final Option<Integer> version;

        /**
         * The Kafka topic's name: the name, then "_v" and the version when there is one.
         */
        public String translated() {
            return version.isDefined() ? name + "_v" + version.get() : name;
        }
    }
}
