package com.cytania.reader.marker;

/**
 * A frame component: identifier, sampling factors and quantization table.
 */
public class ComponentSpecification {
	public byte Ci;
	/**
	 * Hi and Vi are 4-bit sampling factors; Tqi selects the quantization table.
	 */
	public byte Hi;
	public byte Vi;
	public byte Tqi;

	public ComponentSpecification(byte Ci, byte Hi, byte Vi, byte Tqi) {
		this.Ci = Ci;
		this.Hi = Hi;
		this.Vi = Vi;
		this.Tqi = Tqi;
	}
}
