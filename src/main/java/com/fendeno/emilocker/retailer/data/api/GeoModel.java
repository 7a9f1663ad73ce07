package com.fendeno.emilocker.retailer.data.api;

/**
 * A state or city of Api.geo_states / geo_cities. No screen reads it yet, so it maps no fields.
 */
public class GeoModel {
}
