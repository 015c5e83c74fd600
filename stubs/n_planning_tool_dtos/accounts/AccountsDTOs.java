// Replaces the n-planning-tool's DTO library, which is not served: only what this library reads.
package n_planning_tool_dtos.accounts;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

public class AccountsDTOs {

    @Data
    @Builder
    @Jacksonized
    @AllArgsConstructor
    public static final class AvailableFactoryAndDepartmentsDTO {
        private final List<String> factories;
        private final List<String> departments;
    }
}
