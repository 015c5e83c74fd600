/*
 * Converts Play WS responses into the validation type Val. A 200 body becomes a success holding
 * the parsed type. A 422 body is read as an APIErrorResponse and becomes a failure carrying its
 * messages. Every other status throws InvalidResponseException, with the body and status in its
 * message.
 */
package pelvatec.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.NonNull;

import pelvatec.utils.api_handler.APIResponseHandler;
import pelvatec.utils.api_handler.ValidationRepresentations;

import play.libs.ws.WSResponse;
import play.mvc.Http;

public abstract class WSResponseUtils {
    private static final ObjectMapper om = new ObjectMapper();

    public static <T> T parseResponseTo(WSResponse response, Class<T> type) {
        // Jackson maps the JSON tree onto the class, and unknown or mismatched fields make
        // convertValue throw.
        return om.convertValue(response.asJson(), type);
    }

    public static <T> ValidationRepresentations.Val<T> parseTo(WSResponse wsResponse, Class<T> klass) {
        int status = wsResponse.getStatus();
        switch (status) {
            case Http.Status.OK:
                return ValidationRepresentations.Val.successResponse(parseResponseTo(wsResponse, klass));
            case Http.Status.UNPROCESSABLE_ENTITY: {
                APIResponseHandler.APIErrorResponse response = parseResponseTo(wsResponse, APIResponseHandler.APIErrorResponse.class);
                return ValidationRepresentations.Val.failedResponse(new ValidationRepresentations.ValErrorList(response));
            }
        }
        // Reached for any status other than 200 or 422, including other 2xx codes such as 201.
        throw new InvalidResponseException(wsResponse);
    }

    static class InvalidResponseException extends RuntimeException{
        @NonNull
        WSResponse wsResponse;

        public InvalidResponseException(@NonNull WSResponse wsResponse) {
            super(String.format("Invalid response received. Response: %s . Status: %s", wsResponse.getBody(), wsResponse.getStatus()));
            this.wsResponse = wsResponse;
        }
    }
}
