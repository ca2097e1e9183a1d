/*
 * Annotation with one string element, reminder, defaulting to "TLV"; with no @Retention it is not
 * visible through reflection at runtime.
 */
package com.evretec.smartposapi.systemupdate.tlv;

/**
 * 标签
 */
public @interface TlvReminder {
	public String reminder() default "TLV";
}
