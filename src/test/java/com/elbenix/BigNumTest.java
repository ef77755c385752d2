/*
 * Checks that BigNum's comparisons order two negative numbers by magnitude the right way round.
 */
package com.elbenix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BigNumTest {

    /**
     * Builds the number from a magnitude and sets the public sign field to 1, which these tests
     * take as negative, so -5 must compare below -3.
     */
    private static BigNum negative(long magnitude) {
        BigNum n = new BigNum(magnitude);
        n.sign = 1;
        return n;
    }

    @Test
    public void theMoreNegativeNumberIsTheLess() {
        assertTrue(BigNum.isLess(negative(5), negative(3)));
        assertFalse(BigNum.isGreaterOrEqual(negative(5), negative(3)));
        assertTrue(BigNum.isGreaterOrEqual(negative(3), negative(5)));
    }
}
