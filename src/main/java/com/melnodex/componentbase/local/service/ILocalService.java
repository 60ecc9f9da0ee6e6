package com.melnodex.componentbase.local.service;

/**
 * What the local data module offers the app (registered through LocalComponent.setService).
 */
public interface ILocalService {
}
