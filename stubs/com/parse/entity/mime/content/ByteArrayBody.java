/* Stand-in for Parse's bundled copy of httpmime: a file part from bytes, handed on to httpmime's ByteArrayBody. */
package com.parse.entity.mime.content;

public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {
	public ByteArrayBody(byte[] data, String mimeType, String fileName) {
		super(data, mimeType, fileName);
	}
}
