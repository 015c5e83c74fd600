// Replaces the maker's Kafka consumer library, which is not served: only what this library calls.
package nsp_kafka_interface.kafka.messages.consumer;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.util.Either;

/**
 * Building the listener starts its consumer.
 */
public abstract class AutoStartMessageConsumerListener {

    public AutoStartMessageConsumerListener(MessageConsumerFactory messageConsumerFactory) {
        messageConsumerFactory.start(this);
    }

    public abstract MessageConsumerListenerConfig listenerConfig();

    public abstract Future<Either<MessageProcessingFailed, MessageProcessingSuccessful>> onMessageReceived(Object message, ExecutionContext ec);
}
