package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Utility class providing static helper methods for random number generation
 * and weighted selection.
 */
public class RandomUtil {

    /** Shared random instance */
    private final static Random random = new Random();

    /** Alphanumeric character set used by randomString */
    private static char[] alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    // Private constructor to prevent instantiation of this utility class
    private RandomUtil() {
    }

    /**
     * Generates a weighted random integer in the range [min, max]
     * where values closer to the midpoint have higher probability.
     *
     * @param min minimum value (inclusive)
     * @param max maximum value (inclusive)
     * @return a weighted random integer, or 0 if min > max
     */
    public static final int weightedRandom(int min, int max) {
        // Passing a bonus of 0 means every off-center weight keeps its base value, so only the
        // distance from the midpoint shapes the odds.
        return weightedRandomBonus(min, max, 0);
    }

    /**
     * Generates a weighted random integer in the range [min, max]
     * with an additional bonus percentage applied to off-center values.
     * Values closer to the midpoint have base higher probability;
     * the bonus further increases the chance for non-center values.
     *
     * @param min   minimum value (inclusive)
     * @param max   maximum value (inclusive)
     * @param bonus bonus percentage applied to non-center values (0 to disable)
     * @return a weighted random integer, or 0 if min > max
     */
    public static final int weightedRandomBonus(int min, int max, int bonus) {

        // An inverted range returns 0 instead of null, so callers cannot tell it apart from a
        // genuine draw of 0.
        if (min > max) {
            return 0;
        }

        // The midpoint rounds up, so for min=1, max=4 it is ceil(2.5)=3 and the weight curve leans
        // toward the upper half of an even-sized range.
        int mid = (int) Math.ceil((min + max) / 2.0);
        // d is both the center weight and the cap on every other weight; for min=1, max=4 it is
        // 4-3=1. It is at least 1, so a range of one or two values still has weight.
        int d = Math.max(max - mid, 1);

        // A negative bonus is clamped to zero, so a bonus can only raise off-center weights, never
        // lower them.
        if (bonus < 0) {
            bonus = 0;
        }

        LinkedHashMap<Integer, Double> data = new LinkedHashMap<>();

        // Build weight map: center gets maximum weight, edges get minimum
        for (int i = min; i <= max; i++) {
            if (i == mid) {
                data.put(i, (double) d);
            } else {
                // The weight falls by one for each step away from the midpoint; for mid=5, d=5 and
                // i=3 it is |5-2|=3.
                double w = Math.abs(d - Math.abs(mid - i));

                // Values at or past distance d would get zero weight, so they are raised to 1 and
                // stay reachable.
                if (w <= 0) {
                    w = 1;
                }

                // Apply bonus percentage to non-center values
                if (bonus > 0) {
                    // A bonus of 50 multiplies the weight by 1.5, so a weight of 2 becomes 3.0.
                    w *= bonus / 100.0 + 1.0;
                }

                // Cap weight at the maximum to prevent exceeding center bias
                if (w > d) {
                    w = d;
                }

                data.put(i, w);
            }
        }

        // Weights are scaled by 1000 before being truncated to int, so fractional weights from the
        // bonus still count.
        return pickWeightedKey(data, 1000);
    }

    /**
     * Selects a random element from a collection with equal probability
     * for each element (uniform random selection).
     *
     * @param al   the collection to choose from
     * @param <T>  type of elements
     * @return a randomly selected element, or null if collection is empty
     */
    public static final <T> T randomElement(Collection<T> al) {

        // Each element owns a band of 1000, so the pick is uniform; the size overflows once the
        // collection holds more than about 2.1 million elements.
        int size = al.size() * 1000;
        if (size <= 0) {
            return null;
        }
        // The roll runs from 1 to size inclusive, which matches the checks that use ran <= r.
        int ran = random.nextInt(size) + 1;
        int r = 0;

        Iterator<T> it = al.iterator();
        while (it.hasNext()) {
            T s = it.next();
            r += 1000;
            if (ran <= r) {
                return s;
            }
        }
        return null;
    }

    /**
     * Selects a key from a weighted map proportionally based on
     * the associated double value. Higher weight = higher chance.
     *
     * @param weighted a map of items to their relative weights
     * @param multiply scaling factor for weights before selection
     * @param <T>      type of the map keys
     * @return the selected key, or null if the total scaled weight is not positive
     */
    public static final <T> T pickWeightedKey(Map<T, Double> weighted, int multiply) {

        // The running total is truncated to int after each entry, and the second loop repeats
        // exactly the same steps, so the cumulative bounds match the total drawn against.
        int size = 0;

        // The running total is truncated to an integer after each entry
        for (Map.Entry<T, Double> e : weighted.entrySet()) {
            Double w = e.getValue();
            size = (int) (size + w * multiply);
        }

        // An empty map, or a map whose weights are all zero or negative, gives a total of 0 or
        // less and returns null without drawing.
        if (size <= 0) {
            return null;
        }

        // The roll falls in [1, size], so the first entry whose cumulative bound is at least the
        // roll wins, and entries with zero weight are never picked.
        int ran = random.nextInt(size) + 1;

        size = 0;

        for (Map.Entry<T, Double> e : weighted.entrySet()) {
            Double w = e.getValue();
            size = (int) (size + w * multiply);
            if (ran <= size) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Selects a random element from a Set with equal probability
     * for each element (uniform random selection).
     *
     * @param set the set to choose from
     * @param <T> type of elements
     * @return a randomly selected element, or null if set is empty
     */
    public static final <T> T randomFromSet(Set<T> set) {
        // This is the same 1000-per-element band scheme as randomElement; the set's iteration
        // order decides which element owns which band.
        int size = set.size() * 1000;
        if (size <= 0) {
            return null;
        }
        int ran = random.nextInt(size) + 1;
        int r = 0;

        Iterator<T> it = set.iterator();
        while (it.hasNext()) {
            T t = it.next();
            r += 1000;
            if (ran <= r) {
                return t;
            }
        }
        return null;
    }

    /**
     * Selects a random element from an ArrayList with equal probability,
     * using random int range to pick index in O(1) time.
     *
     * @param list the ArrayList to choose from
     * @param <T>  type of elements
     * @return a randomly selected element, or null if list is empty
     */
    public static <T> T randomFromList(ArrayList<T> list) {
        if (list.size() == 0) {
            return null;
        }
        // randomInt cannot return null here because the range is never inverted.
        return list.get(randomInt(0, list.size() - 1));
    }

    /**
     * Picks a specified number of distinct (unique, non-repeating)
     * elements from an array. If the count is greater than or equal
     * to the array length, returns all elements in original order.
     * Uses random removal to avoid duplicates in the result.
     *
     * @param elements array to pick from
     * @param count    number of distinct elements to pick
     * @param <T>      type of elements
     * @return list of distinct selected elements
     */
    public static <T> List<T> pickDistinct(T[] elements, int count) {

        List<T> selectedRecords = new ArrayList<>();
        List<T> in = new ArrayList<>();

        for (T e : elements) {
            in.add(e);
        }

        // When count is at least the length, the result is the full input in its original order
        // and is not shuffled.
        if (count >= in.size()) {
            return in;
        }

        for (int i = 0; i < count; i++) {
            int index = randomInt(0, in.size() - 1);
            T record = in.get(index);
            // Each chosen element is removed from the working list. If the array contains an
            // element equal to one already picked, the contains check skips it, and that iteration
            // adds nothing, so the result can be shorter than count.
            if (!selectedRecords.contains(record)) {
                in.remove(index);
                selectedRecords.add(record);
            }
        }
        return selectedRecords;
    }

    /**
     * Samples a specified number of integers from the given array
     * by picking random indices (values may repeat).
     *
     * @param array       source array to sample from
     * @param sampleCount number of samples to return
     * @return array containing the sampled values
     */
    public static final int[] sampleInts(int[] array, int sampleCount) {

        // A negative sampleCount throws when the array is created, and an empty source array
        // throws on nextInt(0) once sampleCount is positive.
        int[] samples = new int[sampleCount];

        int length = array.length;

        for (int i = 0; i < sampleCount; i++) {
            // Each slot copies one value from an independently drawn index, so the same value can
            // appear more than once.
            System.arraycopy(array, random.nextInt(length), samples, i, 1);
        }

        return samples;
    }

    /**
     * Returns true with a probability equal to the given percentage.
     * Based on a roll between 1 and 10000, compared against percent * 100.
     *
     * @param percent probability as a percentage (e.g., 25 for 25%)
     * @return true if the random roll succeeds within the probability
     */
    public static final boolean chance(double percent) {
        Integer r = RandomUtil.randomInt(1, 10000);

        // The percent is scaled without truncation, so 0.5 gives a 50-in-10000 chance. Anything at
        // or above 100 always succeeds, and anything at or below 0 never does.
        if (r <= percent * 100) {
            return true;
        }

        return false;
    }

    /**
     * Generates a random double in the range [min, max] with the given
     * number of decimal places by scaling to integer, then dividing.
     *
     * @param min       minimum value (scaled by 10^scale)
     * @param max       maximum value (scaled by 10^scale)
     * @param scale     number of decimal places to enforce
     * @return a random double rounded to the specified scale
     */
    public static final Double randomDouble(double min, double max, int scale) {
        double pow = Math.pow(10, scale);
        // Both bounds are scaled to int and truncated, so min=1.5, max=2.5 with scale=1 draws from
        // 15 to 25 and returns 1.5 to 2.5 in steps of 0.1.
        int scaledMin = (int) (min * pow);
        int scaledMax = (int) (max * pow);
        Integer i = randomInt(scaledMin, scaledMax);

        // A null here comes from an inverted range after scaling.
        if (i == null) {
            return null;
        }

        return i / pow;
    }

    /**
     * Generates a uniformly random integer in the range [min, max].
     *
     * @param min minimum value (inclusive)
     * @param max maximum value (inclusive)
     * @return a random integer between min and max, or null if max < min
     */
    public static final Integer randomInt(int min, int max) {
        // If max-min overflows int, d becomes negative and an ordinary-looking range returns null.
        int d = max - min;

        if (d < 0) {
            return null;
        }

        // A single-value range returns min directly.
        if (d == 0) {
            return min;
        }

        // Upper bound d+1 ensures max value is inclusive in result
        return random.nextInt(d + 1) + min;
    }

    /**
     * Generates a uniformly random long in the range [min, max].
     *
     * @param min minimum value (inclusive)
     * @param max maximum value (inclusive)
     * @return a random long between min and max, or null if max < min
     */
    public static final Long randomLong(long min, long max) {
        // The span stays a long, so ranges wider than int are drawn whole.
        long d = max - min;
        if (d<0) {
            return null;
        }

        if (d==0) {
            return min;
        }
        return Math.floorMod(random.nextLong(), d + 1) + min;
    }

    /**
     * Generates a list of distinct random integers within the range [min, max).
     * Uses a sequential fill followed by a shuffle when the range is small,
     * and random sampling with retry when the range is large.
     *
     * @param min   minimum value (inclusive)
     * @param max   maximum value (exclusive)
     * @param count number of distinct random integers to generate
     * @return list of distinct random integers
     */
    public static List<Integer> randomDistinctInts(int min, int max, int count) {

        List<Integer> ints = new ArrayList<>();

        if (min>=max) {
            return ints;
        }

        int range = max - min;

        // When the range cannot supply count distinct values, the whole range is returned
        // shuffled, so the result may hold fewer than count values.
        if (range <= count) {
            for (int i = min; i < max; i++) {
                ints.add(i);
            }
            Collections.shuffle(ints);
            return ints;
        }

        int added = 0;

        // Rejection sampling is used here; since range is greater than count, the loop always
        // finishes, but each contains check is linear in the list size.
        while (added < count && added < range) {
            Integer i = randomInt(min, max - 1);
            if (!ints.contains(i)) {
                ints.add(i);
                added++;
            }
        }

        return ints;
    }

    /**
     * Generates a random alphanumeric string of the given length
     * using characters from the predefined alphabet (0-9, A-Z).
     *
     * @param length desired length of the random string
     * @return a random alphanumeric string, or null if length <= 0
     */
    public static String randomString(int length) {
        // Zero or negative lengths give null, not an empty string.
        if (length<=0) {
            return null;
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently from the 36-symbol alphabet using the shared
            // non-cryptographic Random.
            chars[i] = alphabet[random.nextInt(alphabet.length)];
        }
        return new String(chars);
    }
}
