/*
 * Fixed-point number in which value holds the digits and decimalPlaces says how many of them fall
 * after the point, so value 12345 with 2 places prints 123.45. compare and max look at raw values
 * only, and add, subtract and divide keep the first operand's decimalPlaces, so mixing scales
 * gives mixed results.
 */
package com.client.number;

public final class ScaledNumber {
    public static final int[] POWERS_OF_TEN = { 1, 10, 100, 1000, 10000, 100000 };
    public int decimalPlaces = 0;
    public int value=0;
    
    public ScaledNumber(){
    	
    }
    
    /**
     * value mod 4, made non-negative, gives decimalPlaces, and the rest divided by 4 gives value:
     * 49 becomes 12 with 1 place, printing 1.2, and -3 becomes -1 with 1 place.
     */
    public ScaledNumber(int intValue) {
        this.decimalPlaces = intValue % 4;
        if (this.decimalPlaces < 0) {
            this.decimalPlaces += 4;
        }

        this.value = (intValue - this.decimalPlaces) / 4;
    }
    
    
    /**
     * Scales above 5 are capped at 5.
     */
    public ScaledNumber(int value, int decimalPlaces) {
    	this.value=value;
        this.decimalPlaces = decimalPlaces;
        if (this.decimalPlaces > 5) {
            this.decimalPlaces = 5;
        }
    }

    private ScaledNumber(ScaledNumber pn) {
        this.value = pn.value;
        this.decimalPlaces = pn.decimalPlaces;
    }

    public static final int compare(ScaledNumber pn1, ScaledNumber pn2) {
        int ret = 0;
        if (pn1.value > pn2.value) {
            ret = 1;
        } else if (pn1.value < pn2.value) {
            ret = -1;
        }
        return ret;
    }

    public static final ScaledNumber abs(ScaledNumber pn) {
        if (pn.value < 0) return new ScaledNumber(0 - pn.value, pn.decimalPlaces);
        return new ScaledNumber(pn.value, pn.decimalPlaces);
    }
    
    /**
     * Integer division truncates toward zero, and n of 0 throws ArithmeticException.
     */
    public static final ScaledNumber divide(ScaledNumber pn1, int n) {
    	return new ScaledNumber(pn1.value/n, pn1.decimalPlaces);
    }

    public static final ScaledNumber add(ScaledNumber pn1, ScaledNumber pn2) {
        int val = pn1.value + pn2.value;
        return new ScaledNumber(val, pn1.decimalPlaces);
    }

    public static final ScaledNumber subtract(ScaledNumber pn1, ScaledNumber pn2) {
        int val = pn1.value - pn2.value;
        return new ScaledNumber(val, pn1.decimalPlaces);
    }

    public static final ScaledNumber max(ScaledNumber pn1, ScaledNumber pn2) {
        return (pn1.value > pn2.value) ? new ScaledNumber(pn1) : new ScaledNumber(pn2);
    }

    /**
     * Scale code 1 gets the ten-thousand character and code 2 the hundred-million character,
     * matching the factors toInt applies.
     */
    public final String toUnitString(){
    	String ss=toString();
    	if(decimalPlaces==1){
    		ss+="万";
    	}else if(decimalPlaces==2){
    		ss+="亿";
    	}
    	
    	return ss;
    }
    
    /**
     * Parses the printed text back, then multiplies by 10^4 or 10^8 for codes 1 and 2, so 15 with
     * 1 place prints 1.5 and gives 15000; other scales lose the fraction in the int cast.
     */
    public final int toInt(){
    	double d=Double.valueOf(toString());
    	
    	if(decimalPlaces==1){
    		d=d*10000;
    	}else if(decimalPlaces==2){
    		d=d*1E08;
    	}
    	
    	return (int)d;
    }
    
    /**
     * When the digits do not outnumber the places, zeros are padded after "0.": -5 with 3 places
     * gives "-0.5", then zeros go in at index 3 until three digits follow the point, giving
     * "-0.005".
     */
    public final String toString() {
    	StringBuffer str = new StringBuffer(16);
        str.append(value);
        int len = str.length();
        int start = 0;
        if (value < 0) {
            start = 1;
        }

        if (decimalPlaces > 0) {
            if (len - start > decimalPlaces) {
                str.insert(len - decimalPlaces, '.');
            } else {
                str.insert(start, "0.");
                while (len - start < decimalPlaces) {
                    str.insert(start + 2, '0');
                    len++;
                }
            }
        }
        return str.toString();
    }
}
