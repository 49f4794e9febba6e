/*
 * Result callback: success carries the response, failure an error string.
 */
package ixnevio.sdk.listener;

public interface ResponseListener {
    public void onSuccess(String response);
    public void onFailure(String error);
}
