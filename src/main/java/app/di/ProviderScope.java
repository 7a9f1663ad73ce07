package app.di;

import W3.a_2;

/**
 * Marker type that adds no members to a_2.
 */
public interface ProviderScope extends a_2 {}
