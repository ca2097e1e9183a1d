/*
 * Adds no fields or methods to CardData; it only gives a card result its own serializable type.
 */
package com.mivanor.wisepad.sdk.data;

import java.io.Serializable;

public class AutoReversalResponseData extends CardData implements Serializable {
}
