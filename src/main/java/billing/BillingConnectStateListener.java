/*
 * Callbacks for the billing connection: connected, failed to connect, or lost later.
 */
package billing;

/**
 * State of the billing client connection.
 */
public interface BillingConnectStateListener {
    void onBillingConnected();

    void onBillingConnectFailed();

    void onBillingServiceDisconnected();
}
