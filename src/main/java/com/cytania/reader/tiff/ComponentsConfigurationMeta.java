package com.cytania.reader.tiff;

/**
 * Meta of ComponentsConfiguration (0x9101).
 */
class ComponentsConfigurationMeta extends IFDEntryMeta {

	/**
	 * Passes name, tag, type and count to IFDEntryMeta unchanged.
	 */
	ComponentsConfigurationMeta(String name, int tag, int type, int count) {
		super(name, tag, type, count);
	}
}
