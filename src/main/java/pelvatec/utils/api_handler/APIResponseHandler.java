/*
 * Turns asynchronous service results into Play HTTP results. A successful stage becomes 200, with
 * the value as JSON where there is one. A validation failure becomes 422 with a JSON body listing
 * the error messages, and any other failure is logged and becomes 500 with the exception message.
 * The Supplier overloads also catch throws raised while the stage itself is being created, so
 * these still produce a Result instead of escaping.
 */
package pelvatec.utils.api_handler;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public class APIResponseHandler {
    private static final Logger logger = LoggerFactory.getLogger(APIResponseHandler.class.getName());

    public static <T> CompletionStage<Result> handleEmptySuccessResponse(CompletionStage<T> successResponse) {
        // The value is discarded; only completion matters.
        return successResponse.handle((res, throwable) -> {
            if (throwable == null) {
                return Results.ok();
            } else {
                return handleThrowable(throwable);
            }
        });
    }

    public static <T>CompletionStage<Result> handleNonEmptyResponse(CompletionStage<ValidationRepresentations.Val<T>> response) {
        return response
                .handle((valResponse, throwable) -> {
                    if(throwable == null){
                        // A Val carries validation failures as data on its left side, so these
                        // become 422 without any exception; a failed stage always yields 500 here,
                        // even if it carries a ValErrorList.
                        if(valResponse.getResponse().right.isPresent()){
                            return Results.ok(Json.toJson(valResponse.getResponse().right.get()));
                        } else {
                            return unProcessableEntity(valResponse.getResponse().left.get().getErrors());
                        }
                    }
                    else{
                        return handleUnknownThrowable(throwable);
                    }
                });
    }

    public static <T> CompletionStage<Result> handleNonEmptySuccessResponse(Supplier<CompletionStage<T>> producer) {
        try {
            // Calling the supplier inside the try catches exceptions thrown before any stage
            // exists.
            return handleNonEmptySuccessResponse(producer.get());
        } catch (Throwable throwable) {
            return CompletableFuture.completedFuture(handleThrowable(throwable));
        }
    }

    public static <T> CompletionStage<Result> handleNonEmptySuccessResponse(CompletionStage<T> successResponse) {
        return successResponse.handle((res, throwable) -> {
            if (throwable == null) {
                return Results.ok(Json.toJson(res));
            } else {
                return handleThrowable(throwable);
            }
        });
    }

    public static <T> CompletionStage<Result> handleNonEmptyResponse(Supplier<CompletionStage<ValidationRepresentations.Val<T>>> producer) {
        try {
            return handleNonEmptyResponse(producer.get());
        } catch (Throwable throwable) {
            return CompletableFuture.completedFuture(handleThrowable(throwable));
        }

    }

    private static Result handleThrowable(Throwable throwable) {
        // Stage callbacks usually see a failure wrapped in CompletionException, so the
        // ValErrorList is looked for as the cause; a match gives 422 and writes no log entry.
        if(throwable.getCause() instanceof ValidationRepresentations.ValErrorList){
            return unProcessableEntity(((ValidationRepresentations.ValErrorList) throwable.getCause()).getErrors());
        } else {
            logger.error(throwable.getMessage(), throwable);
            return Results.internalServerError(throwable.getMessage());
        }
    }

    private static Result handleUnknownThrowable(Throwable throwable){
        logger.error(throwable.getMessage(), throwable);
        return Results.internalServerError(throwable.getMessage());
    }

    public static Result unProcessableEntity(List<ValidationRepresentations.ValError> errors){
        // Only each error's msg is kept, so errors with msg "a" and "b" give the body
        // {"errors":["a","b"]}.
        APIErrorResponse errorResponse = new APIErrorResponse(errors.stream().map(ValidationRepresentations.ValError::getMsg).collect(Collectors.toList()));
        return Results.status(Http.Status.UNPROCESSABLE_ENTITY).sendJson(Json.toJson(errorResponse));
    }

    /**
     * WSResponseUtils.parseTo also uses this shape to read 422 replies, so its field names must
     * match the JSON the remote service sends.
     */
    @Data
    @Builder
    @Jacksonized
    @AllArgsConstructor
    public static final class APIErrorResponse{
        private final List<String> errors;
    }
}
