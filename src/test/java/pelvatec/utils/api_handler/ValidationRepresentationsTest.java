/*
 * Checks Val, a result that holds either a value or a ValErrorList. It covers flatten and
 * flattenEither, and the map family, which runs its function only on a value. It also checks that
 * ValErrorList's merge and addError leave the receiver unchanged.
 */
package pelvatec.utils.api_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.Test;

import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;

public class ValidationRepresentationsTest {

    /**
     * Reads the messages of a Val's errors, so it is meant only for a Val known to hold errors.
     */
    private static List<String> errors(Val<?> val) {
        return val.getResponse().left.get().getErrors().stream().map(ValError::getMsg).collect(Collectors.toList());
    }

    @Test
    public void flattenKeepsTheLastValueOrMergesTheErrorsInOrder() {
        // With only values, the result is the last one: 1, then 2, then 3 gives 3.
        assertEquals(Integer.valueOf(3), Val.flatten(Val.successResponse(1), List.of(Val.successResponse(2), Val.successResponse(3)))
                .getResponse().right.get());
        // Errors from the first Val and from each later failed one are joined in order as e1, e2,
        // e3, and the value 2 adds nothing.
        Val<Integer> flat = Val.flatten(Val.failedValResponse("e1"),
                List.of(Val.successResponse(2), Val.failedValResponse("e2"), Val.failedValResponse("e3")));
        assertEquals(List.of("e1", "e2", "e3"), errors(flat));
        // A value followed by a failure yields just that failure's errors.
        assertEquals(List.of("e2"), errors(Val.successResponse(1).flattenEither(Val.failedValResponse("e2"))));
    }

    @Test
    public void mappingRunsOnRightAndALeftShortCircuits() {
        Val<Integer> right = Val.successResponse(2);
        Val<Integer> left = Val.failedValResponse("e");
        assertEquals(Integer.valueOf(3), right.map(x -> x + 1).getResponse().right.get());
        assertEquals(List.of("e"), errors(left.map(x -> x + 1)));
        assertEquals(List.of("f"), errors(right.flatMap(x -> Val.failedValResponse("f"))));
        // The function throws if it is ever called, so getting e back shows that a Left returns
        // its own errors without running the function.
        assertEquals(List.of("e"), errors(left.<Integer>flatMap(x -> {
            throw new AssertionError("a Left must not be mapped");
        })));
        // mapF wraps the future's result as a value: 2 * 2 is 4.
        assertEquals(Integer.valueOf(4), right.mapF(x -> CompletableFuture.completedFuture(x * 2)).toCompletableFuture().join()
                .getResponse().right.get());
        assertEquals(List.of("e"), errors(left.<Integer>mapF(x -> {
            throw new AssertionError("a Left must not be mapped");
        }).toCompletableFuture().join()));
        // flatMapF passes on the Val the future holds, including a failure.
        assertEquals(List.of("f"), errors(right.flatMapF(x -> CompletableFuture.completedFuture(Val.<Integer>failedValResponse("f")))
                .toCompletableFuture().join()));
        assertEquals(List.of("e"), errors(left.<Integer>flatMapF(x -> {
            throw new AssertionError("a Left must not be mapped");
        }).toCompletableFuture().join()));
        assertTrue(left.hasValError());
        assertFalse(right.hasValError());
    }

    @Test
    public void mergeAndAddErrorBuildNewLists() {
        ValErrorList first = new ValErrorList(new ValError("a"));
        // merge appends the other list's errors after its own, then addError appends c, which
        // gives a, b, c.
        ValErrorList merged = first.merge(new ValErrorList(new ValError("b"))).addError(new ValError("c"));
        assertEquals(List.of(new ValError("a"), new ValError("b"), new ValError("c")), merged.getErrors());
        // first still holds only a, so both calls build new lists.
        assertEquals(List.of(new ValError("a")), first.getErrors());
    }
}
