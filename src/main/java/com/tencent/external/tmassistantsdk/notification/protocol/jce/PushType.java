/*
 * Enum-like set of push kinds, each with a wire value from 1 to 3 and a name, and convertible from
 * either.
 */
package com.tencent.external.tmassistantsdk.notification.protocol.jce;

import java.io.Serializable;

public final class PushType implements Serializable{

	// update type
	public static final int _PUSH_TYPE_UPDATE = 1;

	// mechanism push type
	public static final int _PUSH_TYPE_MECHANISM = 2;

	// operate type
	public static final int _PUSH_TYPE_OPERATE = 3;

	/**
	 * Filled by the constructor at each constant's index, 0 to 2. It must be declared before the
	 * constants so that it exists when they are built.
	 */
	private static PushType __values[] = new PushType[3];

	public static final PushType PUSH_TYPE_UPDATE = new PushType(0,
			_PUSH_TYPE_UPDATE, "PUSH_TYPE_UPDATE");

	public static final PushType PUSH_TYPE_MECHANISM = new PushType(1,
			_PUSH_TYPE_MECHANISM, "PUSH_TYPE_MECHANISM");

	public static final PushType PUSH_TYPE_OPERATE = new PushType(2,
			_PUSH_TYPE_OPERATE, "PUSH_TYPE_OPERATE");

	public String toString() {
		return __T;
	}

	public int value() {
		return __value;
	}

	/**
	 * Searches by wire value, not by array index, so convert(2) returns PUSH_TYPE_MECHANISM.
	 * Because $assertionsOff is set true in the static block, an unknown value returns null
	 * instead of throwing.
	 */
	public static PushType convert(int value) {
		for (int i = 0; i < __values.length; i++) {
			if (__values[i].value() == value)
				return __values[i];
		}
		if (!$assertionsOff) {
			throw new AssertionError();
		} else {
			return null;
		}
	}

	public static PushType convert(String s) {
		for (int i = 0; i < __values.length; i++) {
			if (__values[i].toString().equals(s))
				return __values[i];
		}
		if (!$assertionsOff) {
			throw new AssertionError();
		} else {
			return null;
		}
	}

	private PushType(int i, int value, String s) {
		__T = s;
		__value = value;
		__values[i] = this;
	}

	private String __T = new String();
	private int __value;
	private static final boolean $assertionsOff;

	static {
		$assertionsOff = true;
	}
}
