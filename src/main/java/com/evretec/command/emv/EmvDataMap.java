package com.evretec.command.emv;

import java.util.HashMap;

/**
 * EmvCommand的EMV数据表（标签 -> 值）
 */
class EmvDataMap extends HashMap<String, String> {
	final EmvCommand owner;

	EmvDataMap(EmvCommand owner) {
		this.owner = owner;
	}
}
