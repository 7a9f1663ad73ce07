package ocr;

import java.util.function.BiFunction;

/** Map.merge remapping for hit counts: the stored count plus the new hits. */
public class IncrementCounter implements BiFunction<Integer, Integer, Integer> {

    @Override
    public Integer apply(Integer count, Integer hits) {
        return count + hits;
    }
}
