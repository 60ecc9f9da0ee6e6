package alnezo;

/**
 * The SDK's product id and version as sent to the cloud.
 */
class SdkInfo {
    static final String productId = "blocksdk";
    static final String version = VersionInfo.version;

    private SdkInfo() {
    }
}
