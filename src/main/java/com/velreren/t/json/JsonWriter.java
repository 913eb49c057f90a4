/*
 * Closeable type whose constructors and close keep no state and do nothing.
 */
package com.velreren.t.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

public class JsonWriter implements Closeable {

	public JsonWriter() {
	}

	public JsonWriter(String file) {
	}

	public JsonWriter(Writer out) {
	}

	@Override
	public void close() throws IOException {

	}

}
