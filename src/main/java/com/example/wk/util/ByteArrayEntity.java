/*
 * HTTP request entity that sends a fixed byte array. getContentLength reports its size and writeTo
 * writes it whole, so the entity can be sent again. getContent returns null, which leaves writeTo
 * as the only way to get the body.
 */
package com.example.wk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class ByteArrayEntity extends AbstractHttpEntity {
	byte[] array;
	public ByteArrayEntity(byte[] array){
		this.array=array;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return array.length;
	}

	@Override
	public InputStream getContent() throws IOException,
			IllegalStateException {
		return null;
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {		
		outputStream.write(array);
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

}
