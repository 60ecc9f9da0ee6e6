package alnezo;

/**
 * A token the host hands the SDK (SdkManager.dispatchMessage), passed to both services as their
 * configuration.
 */
class TokenConfig extends NumberInfo3 {
}
