package com.fendeno.emilocker.retailer.data.models;

/**
 * The reply of an Api call no screen reads, so it maps no fields.
 */
public class SessionListModel {
}
