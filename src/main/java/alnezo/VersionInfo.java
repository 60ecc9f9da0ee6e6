/*
 * Holds the SDK version string in a public, mutable static field.
 */
package alnezo;

public class VersionInfo {
    public static String version = "6.0.2.0015";
}
