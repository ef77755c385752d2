/*
 * Unsigned big-integer arithmetic on the 32-bit words held by the inherited word array, each word
 * kept in a long and masked to 32 bits. The add and subtract methods walk the words from the
 * lowest up, carrying or borrowing between them. The divide method does binary long division: it
 * calls compare, the one-bit shiftLeft and shiftRight, subtract and add on scratch numbers, and
 * builds the quotient in this object. The bitLength method finds the bit count of the top word
 * with BIT_LENGTHS, and multiply uses it to bound the product size.
 */
package com.elbenix;

/**
 * 无符号大整数
 */
public final class BigUint
    extends WordArray {


    public int holders = 0;

    /**
     * 記錄 0-255 各數的二進位位數
     */
    static final byte[] BIT_LENGTHS =
    {
        0, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4,
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
        6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
        6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8
    };

    /**
     * Doubles the value in place: each word moves up one bit, and its old bit 31 becomes the low
     * bit of the next word. The loop runs through index size, one past the top word, so that the
     * carry out of the top word is written into a new word.
     */
    private void shiftLeft() {
        long carry = 0, temp;
        int count = size;
        for (int i = 0; i <= count; i++) {
            temp = getWord(i);
            setWord(i, carry + ((temp << 1) & 0xFFFFFFFFL) & 0xFFFFFFFFL);
            carry = temp >> 31;
        }
    }

    /**
     * Halves the value, walking from the top word down: bit 0 of each word becomes bit 31 of the
     * word below. Returns the bit shifted out of word 0, so a single word 3 becomes 1 and the call
     * returns 1.
     */
    private int shiftRight() {
        long carry = 0, temp;
        for (int i = size; i-- > 0; ) {
            temp = getWord(i);
            setWord(i, (carry + (temp >> 1)) & 0xFFFFFFFFL);
            carry = (temp << 31) & 0xFFFFFFFFL;
        }
        return (carry == 0 ? 0 : 1);
    }

    /**
     * 比较两个数的大小
     * @param sec
     * @return -1 小于， =1 大于, 0 等于
     */
    public final int compare( BigUint sec) {
        // A larger word count counts as a larger value, without the words being read.
        if (size > sec.size) {
            return 1;
        } else if (size < sec.size) {
            return -1;
        }
        // With equal word counts, the first word that differs, scanning from the most significant
        // word down, decides the result.
        for (int i = size; i-- > 0; ) {
            if (getWord(i) > sec.getWord(i)) {
                return 1;
            } else if (getWord(i) < sec.getWord(i)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 赋值
     * @param num 值
     */
    public final void setValue(long num) {
        size = 0;
        setWord( 0, num);
    }

    /**
     * 乘积 ab  = a * b
     *
     * @param  a1 值1
     * @param  b1 值2
     */
    public final void multiply(BigUint a1, BigUint b1) {

        // The sum of the operands' bit lengths bounds the product's bit length; a 5-bit value
        // times a 3-bit value fits in 8 bits.
        long words = (a1.bitLength() + b1.bitLength()) & 0xFFFFFFFFL;

        multiplyTo(a1, b1, (int) words);

    }

    /**
     * 除法
     * quotient = dividend / divisor, remainder = dividend % divisor.
     *
     * @param  dividend 被除数
     * @param  divisor 除数
     * @param  remainder 余数
     */
    public final void divide(BigUint dividend, BigUint divisor, BigUint remainder) {
        BigUint subtrahend = new BigUint();

        // The quotient is built up in this object, so it starts at zero, while the remainder
        // starts as a copy of the dividend.
        setValue( 0);

        remainder.copyFrom(dividend);

        BigUint placeValue = new BigUint();

        subtrahend.copyFrom( divisor);
        placeValue.setValue( 1);

        // Doubles the subtrahend and the matching power of two until the subtrahend is no longer
        // below the remainder. For 13 / 3: 3→6→12→24 with place values 1→2→4→8.
        while (remainder.compare(subtrahend) > 0) {
            subtrahend.shiftLeft();
            placeValue.shiftLeft();
        }

        // Each pass halves the subtrahend until it fits, subtracts it, and adds its place value to
        // the quotient. Continuing 13 / 3: 24 halves to 12 (place 4), 13−12 leaves 1, which is
        // below 3, so the quotient is 4 and the remainder is 1.
        while (remainder.compare( divisor) >= 0) {
            while (remainder.compare( subtrahend) < 0) {
                subtrahend.shiftRight();
                placeValue.shiftRight();
            }
            remainder.subtract( subtrahend);
            this.add(placeValue);
        }
    }

    /**
     * 是否为0
     */
    public final boolean isZero() {
        return (size == 0);
    }

    /**
     * 返回二进制长度
     */
    public final long bitLength() {

        // An empty number has bit length 0. Otherwise the top word is narrowed by tests at 16 and
        // then 8 bits until it is below 256, and BIT_LENGTHS gives the bits left. For example,
        // with two words and a top word of 70000, i starts at 32, becomes 48 after a 16-bit shift,
        // and temp becomes 1.
        if (size > 0) {
            long temp = getWord(size - 1);
            int i = (size - 1) * 32;

            for (int j = 32; j > 8; ) {
                j >>= 1;
                if (temp >= 1<<j) {
                    temp >>= j;
                    i += j;
                }
            }

            return (i + BIT_LENGTHS[(int) temp]);
        }
        return size;
    }

    /**
     * 加法
     * @param num 要加进去的
     */
    public final void add(BigUint num) {
        // The loop goes one word past the longer operand, so a carry out of the top word is
        // stored.
        int size = this.size >= num.size ? this.size : num.size;
        ensureCapacity(size);

        long sum, addend, carry = 0;
        for (int i = 0; i < size + 1; i++) {
            sum = getWord(i);
            // After masking, a sum smaller than the value just added means it wrapped: 0xFFFFFFFF
            // + 1 gives 0, and 0 < 1 sets the carry.
            sum = (sum + carry) & 0xFFFFFFFFL;
            carry = (sum < carry ? 1 : 0) & 0xFFFFFFFFL;

            addend = num.getWord(i);
            sum = (sum + addend) & 0xFFFFFFFFL;
            carry = (carry + (sum < addend ? 1 : 0)) & 0xFFFFFFFFL;

            setWord(i, sum);
        }
    }

    /**
     * 获取指定位置上的bit值
     */
    public final long getBit(int n) {
        // Bit n lives in word n / 32 at position n % 32; n = 33 reads bit 1 of word 1.
        long  word = getWord(n / 32);
        int  bit = n % 32;
        return ((word & (1 << bit)) != 0) ?  1 : 0;
    }

    /**
     * 减法
     * @param num 要减去的数
     */
    public final void subtract( BigUint num) {
        long sub, res, temp, borrow = 0;
        int count = size;

        for (int i = 0; i < count; i++) {
            sub = (num.getWord(i) + borrow) & 0xFFFFFFFFL;
            if (sub < borrow) {
                continue;
            }
            temp = getWord(i);
            // When the word is smaller than the amount subtracted, 2^32 is borrowed. For example,
            // 0 − 1 gives 0xFFFFFFFF, which is greater than 0, so borrow becomes 1.
            if (temp >= sub) {
                res = temp - sub;
            } else {
                res = (temp + 0xFFFFFFFFL + 1) - sub;
            }

            borrow = (res > temp ? 1 : 0);

            setWord(i, res);
        }
    }

    /**
     * Shifts this number right by 'count' bits.
     *
     * @param count The number of bits to shift this number right.
     */
    public final void shiftRightBits(int count) {
        // The shift splits into whole words and the bits left over; count 40 is 1 word and 8 bits.
        // Word i takes its low part from word i + cntBy32 and its high bits from the word after
        // it.
        int cntBy32 = count / 32;
        int cntMod32 = count % 32;

        long word;
        for (int i = 0; i < size; i++) {
            word = getWord(i + cntBy32);

            if (cntMod32 > 0) {
                word >>= cntMod32;

                word = (word + (getWord(i + cntBy32 + 1) << (32 - cntMod32)
                                  & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
            }

            setWord(i, word);
        }
    }
    /**
     * 另一个对象进行赋值
     */
    public final void copyFrom(BigUint a) {
        // Resets size, then copies from the top word down.
        size = 0;

        for (int i = a.size; i > 0;) {
            --i;
            setWord(i, a.getWord(i));
        }
    }
}
