/*
 * Compares two object graphs by value. The same reference, including two nulls, matches, and
 * different runtime classes never do. Lists recurse element by element, and classes in java.*
 * packages fall back to equals. Every other object recurses on each non-static field of its class
 * and of its super classes.
 */
package com.belvinor.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;

/**
 * Structural comparison: lists element by element, the app's own objects field by field
 * (their super classes' fields too), other values with equals.
 */
public final class DeepEquals {
	private DeepEquals() { }

	public static boolean deepEquals(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.getClass() != b.getClass()) {
			return false;
		}
		if (a instanceof List) {
			List<?> listA = (List<?>) a;
			List<?> listB = (List<?>) b;
			if (listA.size() != listB.size()) {
				return false;
			}
			Iterator<?> itB = listB.iterator();
			for (Object item : listA) {
				if (!deepEquals(item, itB.next())) {
					return false;
				}
			}
			return true;
		}
		// Boxed primitive fields end up here, so an int field holding 3 in both objects compares
		// through Integer.equals.
		if (a.getClass().getName().startsWith("java.")) {
			return a.equals(b);
		}
		try {
			for (Class<?> c = a.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					if (!deepEquals(field.get(a), field.get(b))) {
						return false;
					}
				}
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		return true;
	}
}
