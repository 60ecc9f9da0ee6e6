package com.melnodex.componentbase.local.config;

/**
 * What the host app gives the local data module; it has no settings of its own yet.
 */
public class AppConfig {
}
