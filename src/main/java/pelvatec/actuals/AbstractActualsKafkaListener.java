/*
 * Consumes messages from version 1 of the actuals-update Kafka topic, parses each one as an
 * ActualsIntegrationDTO and hands it to the subclass's onActualsUpdate. The subclass returns a
 * Java F.Either, which is converted into the Scala Either and Future that the consumer library
 * expects. Messages that cannot be parsed are reported as not recognized rather than as a failure.
 * Retries run every five seconds, and exhausting them throws.
 */
package pelvatec.actuals;

import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import n_planning_tool_dtos.actuals.ActualsIntegrationDTOs;

import nsp_kafka_interface.kafka.messages.KafkaObjects;
import nsp_kafka_interface.kafka.messages.consumer.AutoStartMessageConsumerListener;
import nsp_kafka_interface.kafka.messages.consumer.InfiniteRetries;
import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerFactory;
import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerListenerConfig;
import nsp_kafka_interface.kafka.messages.consumer.MessageNotRecognized$;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingFailed;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingSuccessful;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.F;
import play.libs.Json;

import scala.Option;
import scala.compat.java8.FutureConverters;
import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.concurrent.duration.FiniteDuration;
import scala.util.Either;
import scala.util.Left;
import scala.util.Right;

import util.Configurations;

public abstract class AbstractActualsKafkaListener extends AutoStartMessageConsumerListener implements InfiniteRetries {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private static final Random RANDOM = new Random();

    public AbstractActualsKafkaListener(MessageConsumerFactory messageConsumerFactory) {
        super(messageConsumerFactory);
    }

    @Override
    public MessageConsumerListenerConfig listenerConfig() {
        KafkaObjects.VersionedTopic topic = new KafkaObjects.VersionedTopic("actuals-update", Option.apply(1));
        // The group joins the topic's translated name with the application title, so instances
        // configured with the same title share one consumer group.
        String group = topic.translated() + "_" + Configurations.getString("application-title");

        // A random suffix gives each consumer its own client id within that group; nextInt may be
        // negative, so the id can contain a minus sign.
        String clientId = group + "_" + RANDOM.nextInt();
        return new MessageConsumerListenerConfig(topic, group, clientId);
    }

    @Override
    public Future<Either<MessageProcessingFailed, MessageProcessingSuccessful>> onMessageReceived(Object message, ExecutionContext ec) {
        try {
            // The message is cast to String, so a non-String payload throws ClassCastException and
            // is handled by the catch below like invalid JSON.
            ActualsIntegrationDTOs.ActualsIntegrationDTO actualsIntegrationDTO =
                    Json.fromJson(Json.parse((String) message), ActualsIntegrationDTOs.ActualsIntegrationDTO.class);

            return FutureConverters.toScala(
                    onActualsUpdate(actualsIntegrationDTO).thenApply(res -> {
                        // A present right value is success; otherwise the left value is passed on
                        // as a processing failure.
                        if (res.right.isPresent()) {
                            return Right.apply(res.right.get());
                        } else {
                            return Left.apply(res.left.get());
                        }
                    })
            );
        } catch (Exception ex) {
            logger.error("Unable to parse the message as ActualsIntegrationDTO due to ", ex);
            // Any exception here, including one thrown synchronously by onActualsUpdate, yields an
            // already completed Left of MessageNotRecognized rather than a failed future.
            return FutureConverters.toScala(
                    CompletableFuture.completedFuture(Left.apply(MessageNotRecognized$.MODULE$))
            );
        }
    }

    protected abstract CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onActualsUpdate(ActualsIntegrationDTOs.ActualsIntegrationDTO actualsIntegrationDTO);

    @Override
    public void onRetriesExhausted() {
        // Reaching this throws IllegalStateException with no message.
        throw new IllegalStateException();
    }

    @Override
    public FiniteDuration retryAfter() {
        return FiniteDuration.apply(5, TimeUnit.SECONDS);
    }
}
