package app.di;

import javax.inject.Provider;

/**
 * Marker type that adds no members to Provider.
 */
public interface ProviderScope extends Provider {}
