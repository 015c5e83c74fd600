/*
 * Checks how WSResponseUtils.parseTo turns an HTTP response into a Val. Status 200 gives the body
 * as a Right of the requested class, 422 gives a Left of the body's error strings, and any other
 * status throws InvalidResponseException.
 */
package pelvatec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;

import pelvatec.utils.api_handler.APIResponseHandler.APIErrorResponse;
import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;

import play.libs.Json;
import play.libs.ws.WSResponse;

public class WSResponseUtilsTest {

    /**
     * A dynamic proxy answers only getStatus, getBody and asJson from the given values. Any other
     * call throws, so the test also fails if parseTo uses another method.
     */
    private static WSResponse response(int status, String body) {
        return (WSResponse) Proxy.newProxyInstance(WSResponse.class.getClassLoader(), new Class<?>[]{WSResponse.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getStatus" -> status;
                    case "getBody" -> body;
                    case "asJson" -> Json.parse(body);
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    public void statusDecidesBetweenValueErrorsAndException() {
        // On 200 the whole body becomes the requested class, so an errors field is kept as data
        // and not read as a failure.
        Val<APIErrorResponse> ok = WSResponseUtils.parseTo(response(200, "{\"errors\":[\"kept\"]}"), APIErrorResponse.class);
        assertEquals(List.of("kept"), ok.getResponse().right.get().getErrors());

        Val<APIErrorResponse> failed = WSResponseUtils.parseTo(response(422, "{\"errors\":[\"a\",\"b\"]}"), APIErrorResponse.class);
        // Each error string becomes one ValError, in the body's order.
        assertEquals(List.of(new ValError("a"), new ValError("b")), failed.getResponse().left.get().getErrors());

        // Even 201, another success status, is outside the two accepted ones and throws.
        WSResponseUtils.InvalidResponseException e = assertThrows(WSResponseUtils.InvalidResponseException.class,
                () -> WSResponseUtils.parseTo(response(201, "{}"), APIErrorResponse.class));
        // The message carries both the raw body and the status.
        assertEquals("Invalid response received. Response: {} . Status: 201", e.getMessage());
    }
}
