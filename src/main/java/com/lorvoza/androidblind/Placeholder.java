/*
 * Empty final class with no fields or methods.
 */
package com.lorvoza.androidblind;

public final class Placeholder {

}
