package com.melnodex.componentbase.local.config;

/**
 * A local picture or video picked in the local data pages.
 */
public interface ILocalData {
}
