package com.melnodex.componentbase.local.service;

/**
 * Stands in while the local data module is not installed.
 */
public class EmptyLocalService implements ILocalService {
}
