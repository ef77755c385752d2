/*
 * Unsigned integer as 32-bit words held in longs, least significant word first. size counts words
 * up to the top non-zero one, and capacity is the allocated length. Reads past size give 0, and
 * multiplyTo writes a product cut to a given bit width.
 */
package com.elbenix;

public class WordArray
{
	public long [] words;
	
	public int capacity = 0;
	public int size = 0;
	
	/**
	 * Moves the low 16 bits into the upper half of a 32-bit word: 0x12345 gives 0x23450000.
	 */
	private static long shiftLow16(long x)
	{
		return ((x << 16) & 0xFFFFFFFFL);
	}
		
	public final long getWord(int index)
	{
		if (index >= size)
			return 0;
		
		return words[index];
	}
		
	public final void setWord(int index, long value)
	{	
		if (index < size)
		{
			words[index] = value;
			
			if (value == 0)
				while (size > 0 && words[size - 1] == 0)
					size--;
		}
		else if (value != 0)
		{
			ensureCapacity(index + 1);
			words[index] = value;
			size = index + 1;
		}
	}
	
	public final void multiplyTo(WordArray a, WordArray b, int resultBits)
	{
		int resultWords = (resultBits + 32 - 1) / 32;
		
		ensureCapacity(resultWords);
		for (int i = 0; i < resultWords; ++i)
			words[i] = 0;
		
		int aSize = a.size > resultWords ? resultWords : a.size;
		
		for (int j = 0; j < aSize; ++j)
		{
			long aWord = a.getWord(j);
			int bLen = resultWords - j;
			bLen = b.size > bLen ? bLen : b.size;
			long hi = 0;
			
			// 32x32-bit multiply-accumulate split into 16-bit halves
			for (int k = j; k < j + bLen; ++k)
			{
				long lo = words[k];
				long m = b.getWord(k - j);
				
				// Each 32-bit by 32-bit product is built from four 16-bit partial products, with a
				// carry counted whenever a 32-bit sum wraps below an addend.
				long sum = (lo + hi) & 0xFFFFFFFFL;
				long p0 = ((m & 0xFFFF) * (aWord & 0xFFFF)) & 0xFFFFFFFFL;
				lo = (sum + p0) & 0xFFFFFFFFL;
				
				long p1 = ((m & 0xFFFF) * (aWord >> 16)) & 0xFFFFFFFFL;
				long carry = ((lo < p0 ? 1 : 0) + (sum < hi ? 1 : 0) + (p1 >> 16)) & 0xFFFFFFFFL;
				long p1Low = shiftLow16(p1);
				lo = (lo + p1Low) & 0xFFFFFFFFL;
				
				long p2 = ((m >> 16) * (aWord & 0xFFFF)) & 0xFFFFFFFFL;
				carry = ((((lo < p1Low ? 1 : 0) + carry) & 0xFFFFFFFFL) + (p2 >> 16)) & 0xFFFFFFFFL;
				long p2Low = shiftLow16(p2);
				lo = (lo + p2Low) & 0xFFFFFFFFL;
				
				hi = ((((lo < p2Low ? 1 : 0) + carry) & 0xFFFFFFFFL) + (((m >> 16) * (aWord >> 16)) & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
				
				words[k] = lo;
			}
			
			int adjust = j + bLen;
			
			// The leftover carry ripples upward; any carry past resultWords is dropped, because
			// the product is truncated.
			while (hi > 0 && adjust < resultWords)
			{
				long st = words[adjust];
				st += hi;
				st &= 0xFFFFFFFFL;
				words[adjust] = st;
				
				hi = ((words[adjust] < hi) ? 1 : 0);
				adjust++;				
			}
		}
		
		// For resultBits 40, two words are used and the top one is masked to 8 bits.
		int modBits = resultBits % 32;
		if (modBits > 0)
		{
			int mask = (1 << modBits) - 1;
			words[resultWords - 1] &= mask;
		}
		
		while (resultWords > 0 && words[resultWords - 1] == 0)
			resultWords--;
		
		size = resultWords;		
	}
		
	/**
	 * Grows to exactly targetSize, copying size words; new slots start at zero.
	 */
	public final void ensureCapacity(int targetSize)
	{
		if (targetSize > capacity)
		{
			long items[] = new long[targetSize];
			for (int i = 0; i < size; i++)
				items[i] = words[i];
			
			words = items;
			capacity = targetSize;
		}
	}
}
