/*
 * Mutable pair of a string key and an integer count that mirrors one row of the usage table; the
 * key is an app package name or one of the reserved counter keys in UsageRecordManager.
 */
package com.evretec.smartposapi.device.usagerecord;

public class Usage {

	private String packageName;
	private int number;
	
	
	
	public Usage(String packageName, int number) {
		super();
		this.packageName = packageName;
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return "["+"packageName:"+packageName+" , number:"+number+"]\n";
	}

	
	
	
	
	
}
