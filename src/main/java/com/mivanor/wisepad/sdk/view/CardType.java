package com.mivanor.wisepad.sdk.view;

/**
 * Card schemes the SDK tells apart; UNKNOWN matches none of them.
 */
public enum CardType {
	/**
	 * Visa
	 */
	VISA,
	/**
	 * Mastercard 
	 */
	MASTER,
	/**
	 * Amex
	 */
	EXPRESS,
	/**
	 * diners
	 */
	DINERS,
	/**
	 * Discover
	 */
	DISCOVER,
	/**
	 * JCB
	 */
	JCB,
	/**
	 * Maestro
	 */
	MAESTRO,
	/**
	 * Rupay
	 */
	RUPAY,
	UNKNOWN;

}
