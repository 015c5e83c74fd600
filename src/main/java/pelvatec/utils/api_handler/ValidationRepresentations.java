/*
 * Represents validation outcomes: Val wraps an F.Either whose left side is a ValErrorList of
 * messages and whose right side is the value. Its map and flatMap methods, and their asynchronous
 * F forms, run the next step only on success and pass an existing error list through unchanged.
 * flatten and flattenEither combine several results and gather every error. ValErrorList is a
 * RuntimeException, so it can also be thrown to fail a stage, and APIResponseHandler turns that
 * into a 422 reply.
 */
package pelvatec.utils.api_handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import play.libs.F;

public class ValidationRepresentations {
    // The value of a Val that carries none; Play's F has no Unit.
    public enum Unit { INSTANCE }

    @Data
    @Builder
    @Jacksonized
    @AllArgsConstructor
    public static final class ValError {
        private final String msg;
    }

    public static class ValErrorList extends RuntimeException {
        /**
         * The list is stored as given, not copied, and getErrors returns it directly; merge and
         * addError build new lists instead of changing it.
         */
        private final List<ValError> errors;

        public ValErrorList(List<ValError> errors){
            this.errors = errors;
        }

        public ValErrorList(ValError error){
            this.errors = Collections.singletonList(error);
        }

        /**
         * Each message from a remote error reply becomes one ValError, in the same order.
         */
        public ValErrorList(APIResponseHandler.APIErrorResponse apiErrorResponse){
            this.errors = apiErrorResponse.getErrors()
                    .stream()
                    .map(ValError::new)
                    .collect(Collectors.toList());
        }

        public ValErrorList merge(ValErrorList errorList){
            // The result lists this list's errors first, then the other's; neither source is
            // modified.
            List<ValError> mergedValErrorList = new ArrayList<>(errors);
            mergedValErrorList.addAll(errorList.errors);
            return new ValErrorList(mergedValErrorList);
        }

        public ValErrorList addError(ValError error){
            List<ValError> mergedValErrorList = new ArrayList<>(errors);
            mergedValErrorList.add(error);
            return new ValErrorList(mergedValErrorList);
        }

        public List<ValError> getErrors() {
            return errors;
        }
    }

    public static class Val<R> {
        private final F.Either<ValErrorList, R> response;
        /**
         * Shared success value for validations that produce no result.
         */
        public static final Val<Unit> SUCCESSFUL_VALIDATION_RESPONSE = new Val<>(F.Either.Right(Unit.INSTANCE));

        public Val(F.Either<ValErrorList, R> response) {
            this.response = response;
        }

        public static <T> Val<T> successResponse(T t){
            return new Val<>(F.Either.Right(t));
        }

        public static <T> Val<T> failedResponse(ValErrorList valErrorList){
            return new Val<>(F.Either.Left(valErrorList));
        }

        public static <R> Val<R> failedValResponse(String msg){
            return new Val<>(F.Either.Left(new ValErrorList(Collections.singletonList(new ValError(msg)))));
        }

        public static <T> Val<T> flatten(Val<T> first, List<Val<T>> second){
            // This is a left fold starting from first. For first Right(a) and second [Left(e1),
            // Right(b), Left(e2)], the steps give Left(e1), then Left(e1), then Left(e1+e2). With
            // an empty list, first is returned.
            return second.stream().reduce(first, Val::flattenEither);
        }

        public <S> Val<S> flattenEither(Val<S> other){
            final boolean thisIsLeft = this.response.left.isPresent();
            final boolean thisIsRight = this.response.right.isPresent();
            final boolean otherIsLeft = other.response.left.isPresent();
            final boolean otherIsRight = other.response.right.isPresent();

            if(thisIsLeft && otherIsLeft){
                //Merge the errors
                return new Val<S>(F.Either.Left(this.response.left.get().merge(other.response.left.get())));
            } else if(thisIsLeft && otherIsRight){
                //Retain the error. This is the important one
                return new Val<>(F.Either.Left(this.response.left.get()));
            } else if(thisIsRight && otherIsLeft){
                //Retain the error. That is important
                return new Val<>(F.Either.Left(other.response.left.get()));
            } else {
                // When both are successes, the other value wins, so a chain of successes ends with
                // the last one's value.
                return other;
            }
        }

        public <S> Val<S> map(Function<R, S> mapper) {
            // On failure the mapper is not called and the same ValErrorList is wrapped again.
            return response.right.map(res -> Val.successResponse(mapper.apply(res))).orElseGet(() -> Val.failedResponse(response.left.get()));
        }

        public <S> Val<S> flatMap(Function<R, Val<S>> mapper) {
            if (response.right.isPresent()) {
                return mapper.apply(response.right.get());
            } else {
                return Val.failedResponse(response.left.get());
            }
        }

        public boolean hasValError() {
            return response.left.isPresent();
        }

        public <S> CompletionStage<Val<S>> mapF(Function<R, CompletionStage<S>> mapper) {
            // Errors short-circuit to an already completed stage without calling mapper; if the
            // mapper's stage fails, that failure propagates as a failed stage, not as a Val error.
            return response.left.isPresent() ?
                    CompletableFuture.completedFuture(Val.failedResponse(response.left.get())) :
                    mapper.apply(response.right.get()).thenApply(Val::successResponse);
        }

        public <S> CompletionStage<Val<S>> flatMapF(Function<R, CompletionStage<Val<S>>> mapper) {
            return response.left.isPresent() ?
                    CompletableFuture.completedFuture(Val.failedResponse(response.left.get())) :
                    mapper.apply(response.right.get());
        }

        public F.Either<ValErrorList, R> getResponse() {
            return response;
        }
    }
}
