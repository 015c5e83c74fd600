/*
 * Checks how APIResponseHandler turns a service's CompletionStage into a Play Result. Values
 * answer 200 with their JSON, a ValErrorList answers 422 with its messages under "errors", and
 * other failures answer 500 with a message. It covers three forms: handleEmptySuccessResponse
 * drops the value, handleNonEmptySuccessResponse serializes it, and handleNonEmptyResponse unwraps
 * a Val. It also covers the overloads that take a supplier of the stage.
 */
package pelvatec.utils.api_handler;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.junit.Test;

import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;

import play.http.HttpEntity;
import play.mvc.Result;

public class APIResponseHandlerTest {
    /**
     * ERRORS is used both as a Val's Left and as a thrown exception, so ValErrorList is a
     * RuntimeException.
     */
    private static final ValErrorList ERRORS = new ValErrorList(List.of(new ValError("a"), new ValError("b")));

    /**
     * join waits for the handler's stage. The cast assumes the Result holds its whole body in
     * memory and fails otherwise.
     */
    private static void assertResult(int status, String body, CompletionStage<Result> stage) {
        Result result = stage.toCompletableFuture().join();
        assertEquals(status, result.status());
        assertEquals(body, ((HttpEntity.Strict) result.body()).data().utf8String());
    }

    /**
     * A stage that fails in a callback, as a service's stages do: the cause is the thrown exception.
     */
    private static <T> CompletionStage<T> failing(RuntimeException e) {
        // CompletableFuture.failedFuture keeps e as the failure itself, whereas this stage
        // completes with a CompletionException that wraps e.
        return CompletableFuture.completedFuture(0).thenApply(x -> {
            throw e;
        });
    }

    @Test
    public void successesAnswer200() {
        // The string is never serialized, so the body is empty.
        assertResult(200, "", APIResponseHandler.handleEmptySuccessResponse(CompletableFuture.completedFuture("dropped")));
        assertResult(200, "[\"x\"]", APIResponseHandler.handleNonEmptySuccessResponse(CompletableFuture.completedFuture(List.of("x"))));
        assertResult(200, "7", APIResponseHandler.handleNonEmptyResponse(CompletableFuture.completedFuture(Val.successResponse(7))));
        // The constant's Right value serializes to the JSON string "INSTANCE".
        assertResult(200, "\"INSTANCE\"", APIResponseHandler.handleNonEmptyResponse(
                CompletableFuture.completedFuture(Val.SUCCESSFUL_VALIDATION_RESPONSE)));
    }

    @Test
    public void validationErrorsAnswer422WithTheirMessages() {
        assertResult(422, "{\"errors\":[\"a\",\"b\"]}", APIResponseHandler.handleNonEmptyResponse(
                CompletableFuture.completedFuture(Val.failedResponse(ERRORS))));
        // Here the ValErrorList sits inside a CompletionException, and both success forms still
        // find it and answer 422.
        assertResult(422, "{\"errors\":[\"a\",\"b\"]}", APIResponseHandler.handleEmptySuccessResponse(failing(ERRORS)));
        assertResult(422, "{\"errors\":[\"a\",\"b\"]}", APIResponseHandler.handleNonEmptySuccessResponse(failing(ERRORS)));
    }

    @Test
    public void otherFailuresAnswer500WithTheirMessage() {
        // failedFuture gives the exception unwrapped, and the body is just its message. In the
        // wrapped case below, the body matches the CompletionException's message, which Java
        // builds from the cause's class name and message.
        assertResult(500, "boom", APIResponseHandler.handleNonEmptySuccessResponse(CompletableFuture.failedFuture(new IllegalStateException("boom"))));
        // handleNonEmptyResponse does not look for a ValErrorList in a failed stage.
        assertResult(500, "java.lang.IllegalStateException: boom",
                APIResponseHandler.<Integer>handleNonEmptyResponse(failing(new IllegalStateException("boom"))));
    }

    @Test
    public void supplierFormsAlsoCatchWhatIsThrownWhileBuildingTheStage() {
        // The supplier throws before any stage exists, and the handler still answers 500 with the
        // exception's message instead of letting it escape.
        assertResult(500, "boom", APIResponseHandler.handleNonEmptySuccessResponse(() -> {
            throw new IllegalStateException("boom");
        }));
        assertResult(500, "boom", APIResponseHandler.<Integer>handleNonEmptyResponse(() -> {
            throw new IllegalStateException("boom");
        }));
    }
}
