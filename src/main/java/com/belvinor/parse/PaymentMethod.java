/*
 * Read by Jackson with snake-case naming, though both keys are single words, so "type" and "name"
 * map unchanged. It has only getters; the values come from the reply.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A payment method that the restaurant takes: its type ("paypal", "judo", "dps" or "cash") and its name. */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PaymentMethod {
	private String type;
	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
