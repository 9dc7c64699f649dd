package com.rentanex.drivedroid;

/**
 * The file is not in the format an operation needs.
 */
public class InvalidFileFormatException extends Exception {
}
