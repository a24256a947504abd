// Part of the stand-in for the maker's payment library: the answer of an asynchronous call.
package net.talveren.gamelib.payment;

public interface PaymentListener<T> {

    void onSuccess(T result);

    void onError(int errorCode, String message);
}
