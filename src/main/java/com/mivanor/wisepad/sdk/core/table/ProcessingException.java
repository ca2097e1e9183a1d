/*
 * Adds no members to TableSource; CharTable extends it and uses inherited members.
 */
package com.mivanor.wisepad.sdk.core.table;

public class ProcessingException extends TableSource
{

}
