/*
 * Declares the asynchronous lookup of available factories and departments; Guice binds it to
 * AccountsServiceImpl when no other binding is given.
 */
package pelvatec.account;

import com.google.inject.ImplementedBy;

import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.accounts.AccountsDTOs;

@ImplementedBy(AccountsServiceImpl.class)
public interface AccountsService {

    CompletionStage<AccountsDTOs.AvailableFactoryAndDepartmentsDTO> getAvailableFactoriesAndDepartmentsInfo();
}
