// Replaces the n-planning-tool's DTO library, which is not served: only what this library reads.
package n_planning_tool_dtos.actuals;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

public class ActualsIntegrationDTOs {

    @Data
    @Builder
    @Jacksonized
    @AllArgsConstructor
    public static final class ActualsIntegrationDTO {
        private final String factory;
        private final String department;
        private final String date;
        private final Double quantity;
    }
}
