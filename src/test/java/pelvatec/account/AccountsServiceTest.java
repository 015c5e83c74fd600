/*
 * Checks that AccountsService, taken from a Guice-built Play application, returns the factory and
 * department lists served at the URL in the n-planning-tool-service-url setting. The test serves a
 * fixed JSON file from a local HTTP server and points the setting at it through a system property.
 * It must reset the config cache before building the application so that the property is seen.
 */
package pelvatec.account;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.typesafe.config.ConfigFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import n_planning_tool_dtos.accounts.AccountsDTOs;
import n_planning_tool_service.NPlanningToolServiceStandIn;

import org.junit.Test;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;

public class AccountsServiceTest {

    @Test
    public void getsFactoriesAndDepartmentsFromTheService() throws Exception {
        Path json = Files.createTempFile("factories", ".json");
        Files.writeString(json, "{\"factories\":[\"F1\",\"F2\"],\"departments\":[\"D1\"]}");
        // Port 0 lets the system pick a free port, and the real one is read back from the server's
        // address.
        HttpServer server = NPlanningToolServiceStandIn.start(0, json);
        System.setProperty("n-planning-tool-service-url", "http://localhost:" + server.getAddress().getPort());
        // ConfigFactory caches the loaded config and the system properties, so without this the
        // property just set would not be seen.
        ConfigFactory.invalidateCaches();
        Application app = new GuiceApplicationBuilder().build();
        try {
            AccountsDTOs.AvailableFactoryAndDepartmentsDTO dto = app.injector().instanceOf(AccountsService.class)
                    .getAvailableFactoriesAndDepartmentsInfo().toCompletableFuture().join();
            assertEquals(List.of("F1", "F2"), dto.getFactories());
            assertEquals(List.of("D1"), dto.getDepartments());
        } finally {
            // These are stopped in finally so that a failed assertion still frees the application
            // and the port.
            app.asScala().stop();
            server.stop(0);
        }
    }
}
