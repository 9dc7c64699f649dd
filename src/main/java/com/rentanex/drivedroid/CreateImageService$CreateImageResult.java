package com.rentanex.drivedroid;

/**
 * A non-null result means failure; onPostExecute reads both fields.
 */
public class CreateImageService$CreateImageResult {
    public String message;
    public Exception exception;

    public CreateImageService$CreateImageResult(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }
}
