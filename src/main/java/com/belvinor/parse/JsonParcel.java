/*
 * Writes a bean into a Parcel as one JSON string and reads it back, so a Parcelable model needs no
 * field-by-field code. Each write puts exactly one string, and each read takes exactly one.
 */
package com.belvinor.parse;

import android.os.Parcel;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/** Carries a Jackson bean through a Parcel as its JSON text, the same text that is sent and cached. */
final class JsonParcel {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JsonParcel() { }

	static void write(Parcel dest, Object bean) {
		try {
			dest.writeString(MAPPER.writeValueAsString(bean));
		} catch (IOException e) {
			// Wrapping the error makes parcelling fail at once instead of leaving no string for
			// read to take.
			throw new IllegalStateException(e);
		}
	}

	static <T> T read(Parcel in, Class<T> type) {
		try {
			return MAPPER.readValue(in.readString(), type);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
