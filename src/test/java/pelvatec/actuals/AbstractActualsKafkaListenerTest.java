/*
 * Tests AbstractActualsKafkaListener by calling its methods directly on anonymous subclasses. Each
 * listener is built with a MessageConsumerFactory whose start does nothing. Its onActualsUpdate
 * records the DTO it gets in the shared received list and answers with a fixed Either. receive
 * turns a raw message into that Either by calling onMessageReceived and waiting on the returned
 * Scala future.
 */
package pelvatec.actuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import n_planning_tool_dtos.actuals.ActualsIntegrationDTOs.ActualsIntegrationDTO;

import nsp_kafka_interface.kafka.messages.consumer.AutoStartMessageConsumerListener;
import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerFactory;
import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerListenerConfig;
import nsp_kafka_interface.kafka.messages.consumer.MessageNotRecognized$;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingFailed;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingSuccessful;

import org.junit.Test;

import play.libs.F;

import scala.compat.java8.FutureConverters;
import scala.concurrent.ExecutionContext;
import scala.concurrent.duration.FiniteDuration;
import scala.util.Either;

public class AbstractActualsKafkaListenerTest {
    // The tests call the listener directly, so no consumer is started.
    private static final MessageConsumerFactory NO_BROKER = new MessageConsumerFactory(ConfigFactory.parseString("kafka.bootstrap-servers = unused")) {
        // This factory's start does nothing, so handing it a listener reaches no broker at the
        // unused bootstrap address.
        @Override
        public void start(AutoStartMessageConsumerListener listener) {
        }
    };

    /**
     * JUnit builds a new instance of the test class for each test, so the list starts empty in
     * every test.
     */
    private final List<ActualsIntegrationDTO> received = new ArrayList<>();

    /**
     * answer is returned as is for every DTO, so passing null is fine only while onActualsUpdate
     * is never reached.
     */
    private AbstractActualsKafkaListener listener(F.Either<MessageProcessingFailed, MessageProcessingSuccessful> answer) {
        return new AbstractActualsKafkaListener(NO_BROKER) {
            @Override
            protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onActualsUpdate(ActualsIntegrationDTO dto) {
                received.add(dto);
                return CompletableFuture.completedFuture(answer);
            }
        };
    }

    private Either<MessageProcessingFailed, MessageProcessingSuccessful> receive(
            F.Either<MessageProcessingFailed, MessageProcessingSuccessful> answer, Object message) throws Exception {
        // get blocks until the listener's future completes and throws ExecutionException if that
        // future failed.
        return FutureConverters.toJava(listener(answer).onMessageReceived(message, ExecutionContext.global())).toCompletableFuture().get();
    }

    @Test
    public void handsEachMessageToOnActualsUpdateAndAnswersItsEither() throws Exception {
        MessageProcessingSuccessful done = new MessageProcessingSuccessful();
        String message = "{\"factory\":\"F1\",\"department\":\"D1\",\"date\":\"2026-12-17\",\"quantity\":12.5}";
        assertSame(done, receive(F.Either.Right(done), message).right().get());
        // Each JSON field is read into the DTO field of the same name, and the date stays a
        // string.
        assertEquals(new ActualsIntegrationDTO("F1", "D1", "2026-12-17", 12.5), received.get(0));

        MessageProcessingFailed failed = new MessageProcessingFailed();
        // A second listener answers with a Left, and the same MessageProcessingFailed object comes
        // back, not a copy or a wrapper.
        assertSame(failed, receive(F.Either.Left(failed), message).left().get());
    }

    @Test
    public void aMessageThatDoesNotParseIsNotRecognized() throws Exception {
        Either<MessageProcessingFailed, MessageProcessingSuccessful> answer = receive(F.Either.Right(new MessageProcessingSuccessful()), "not json");
        // Input that is not JSON is answered with the MessageNotRecognized singleton, and
        // onActualsUpdate is never called for it.
        assertSame(MessageNotRecognized$.MODULE$, answer.left().get());
        assertTrue(received.isEmpty());
    }

    @Test
    public void consumesVersionedTopicInTheApplicationsGroupAndRetriesEvery5Seconds() {
        // null is enough here, since no message is sent.
        AbstractActualsKafkaListener listener = listener(null);
        MessageConsumerListenerConfig config = listener.listenerConfig();
        // The topic name is the base name with "_v" and the version 1 appended.
        assertEquals("actuals-update_v1", config.getTopic().translated());
        // The group id is that topic name plus "_example". The client id adds a further suffix
        // after another underscore, which is why only its start is checked.
        assertEquals("actuals-update_v1_example", config.getGroupId());
        assertTrue(config.getClientId().startsWith("actuals-update_v1_example_"));
        assertEquals(FiniteDuration.apply(5, TimeUnit.SECONDS), listener.retryAfter());
        // Running out of retries is reported by throwing IllegalStateException.
        assertThrows(IllegalStateException.class, listener::onRetriesExhausted);
    }
}
