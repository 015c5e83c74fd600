/*
 * Fetches factory and department data from a remote planning service through Play's WS client and
 * converts the JSON reply into DTOs. The base URL comes from configuration at construction. Each
 * request appends a fixed path to it, and the returned stage completes with the body mapped by a
 * shared Jackson mapper.
 */
package pelvatec.account;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.accounts.AccountsDTOs;

import play.libs.Json;
import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;

import util.Configurations;

@Singleton
class AccountsServiceImpl implements AccountsService {
    private final WSClient wsClient;
    private final String serviceUrl;

    private static final ObjectMapper om = new ObjectMapper();
    private static final String AVAILABLE_FACTORIES_AND_DEPARTMENTS = "/api/v1/factoriesAndDepartments";


    @Inject
    AccountsServiceImpl(WSClient wsClient) {
        this.wsClient = wsClient;

        // Read only here, so every request uses the value present when this singleton was built.
        serviceUrl = Configurations.getString("n-planning-tool-service-url");
    }

    private <T> T parseTo(WSResponse response, Class<T> type) {
        // The status is not checked, so an error body is mapped the same way as a success.
        return om.convertValue(response.asJson(), type);
    }

    @Override
    public CompletionStage<AccountsDTOs.AvailableFactoryAndDepartmentsDTO> getAvailableFactoriesAndDepartmentsInfo() {
        return getAndParse(AVAILABLE_FACTORIES_AND_DEPARTMENTS, AccountsDTOs.AvailableFactoryAndDepartmentsDTO.class);
    }

    private <RESPONSE> CompletionStage<RESPONSE> getAndParse(String path, Class<RESPONSE> type) {
        return wsClient.url(serviceUrl + path)
                .get()
                .thenApply(response -> parseTo(response, type));
    }

    /**
     * Works like getAndParse but sends the body, serialized to JSON, with POST.
     */
    private <REQUEST, RESPONSE> CompletionStage<RESPONSE> postAndParse(REQUEST body, String path, Class<RESPONSE> type) {
        return wsClient.url(serviceUrl + path)
                .post(Json.toJson(body))
                .thenApply(response -> parseTo(response, type));
    }
}
