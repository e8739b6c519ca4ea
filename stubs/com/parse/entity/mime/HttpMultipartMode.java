/* Stand-in for Parse's bundled copy of httpmime: the multipart modes, handed on to httpmime's. */
package com.parse.entity.mime;

public enum HttpMultipartMode {
	/**
	 * Only BROWSER_COMPATIBLE here, while httpmime's enum also has STRICT.
	 */
	BROWSER_COMPATIBLE
}
