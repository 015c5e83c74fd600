/*
 * Builds a Play application with Guice, asks its AccountsService once for the available factories
 * and departments and prints them, then has the injector build a PrintingActualsListener and
 * blocks the main thread for good. The listener's constructor takes the injected
 * MessageConsumerFactory and passes it up, and its onActualsUpdate prints each DTO it is handed
 * and reports success at once.
 */
package example;

import com.google.inject.Inject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.accounts.AccountsDTOs;
import n_planning_tool_dtos.actuals.ActualsIntegrationDTOs;

import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerFactory;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingFailed;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingSuccessful;

import pelvatec.account.AccountsService;
import pelvatec.actuals.AbstractActualsKafkaListener;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.F;

/**
 * Does a Play service's part: prints the n-planning-tool's factories and departments, then each actuals update
 * from Kafka until stopped. Its settings are in src/test/resources/application.conf.
 */
public class ServiceExample {

    public static class PrintingActualsListener extends AbstractActualsKafkaListener {
        @Inject
        public PrintingActualsListener(MessageConsumerFactory messageConsumerFactory) {
            super(messageConsumerFactory);
        }

        @Override
        protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onActualsUpdate(ActualsIntegrationDTOs.ActualsIntegrationDTO dto) {
            System.out.println("Actuals update: " + dto);
            // A completed Right means the update counts as processed as soon as it is printed; a
            // Left here would report the message as failed instead.
            return CompletableFuture.completedFuture(F.Either.Right(new MessageProcessingSuccessful()));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Application app = new GuiceApplicationBuilder().build();
        // join blocks until the answer arrives, and a failed stage throws a CompletionException
        // that ends main.
        AccountsDTOs.AvailableFactoryAndDepartmentsDTO info = app.injector().instanceOf(AccountsService.class)
                .getAvailableFactoriesAndDepartmentsInfo().toCompletableFuture().join();
        System.out.println("Factories: " + info.getFactories() + ", departments: " + info.getDepartments());
        // The built listener is not kept anywhere; it is requested only so that the injector
        // constructs it.
        app.injector().instanceOf(PrintingActualsListener.class);
        // The current thread waits for itself to end, which never happens, so main stays blocked
        // until the process is stopped or the thread is interrupted.
        Thread.currentThread().join();
    }
}
