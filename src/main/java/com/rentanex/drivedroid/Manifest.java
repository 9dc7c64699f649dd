/*
 * Declares an empty final class with no fields or methods.
 */
package com.rentanex.drivedroid;

public final class Manifest {
}
