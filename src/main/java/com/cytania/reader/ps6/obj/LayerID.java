/*
 * Holds an object whose body is one int, read after the shared header and written back as is; the
 * base constructor then skips any bytes left in the declared length.
 */
package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class LayerID extends PsdObject {
	public static final String KEY = "".intern();

	int layerId;

	public LayerID(RandomAccessInput input) throws IOException {
		super(input);
	}
	
	@Override
	protected void readBody() throws IOException {
		layerId = ro.readInt();
	}
	
	@Override
	protected void writeBody(DataOutput output) throws IOException {
		output.writeInt(layerId);
	}

	public int getId() {
		return layerId;
	}
}
