/*
 * Adds no fields or methods to MSDataStore; it serves only as a distinct serializable type.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class CardSaleReceiptResponseData extends MSDataStore implements Serializable {
}
