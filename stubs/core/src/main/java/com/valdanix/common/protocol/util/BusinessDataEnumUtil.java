package com.valdanix.common.protocol.util;

import com.valdanix.common.protocol.BusinessDataEnum;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the maker's platform tag helper (stubs/core): a tag may name several business types,
 * separated by commas.
 */
public class BusinessDataEnumUtil {
	public static final String SEPARATOR = ",";

	/**
	 * @throws IllegalArgumentException when a part names no business type
	 */
	public static Set<BusinessDataEnum> splitType(String tag) {
		Set<BusinessDataEnum> types = EnumSet.noneOf(BusinessDataEnum.class);
		for (String part : tag.split(SEPARATOR)) {
			if (!part.trim().isEmpty()) {
				types.add(BusinessDataEnum.valueOf(part.trim()));
			}
		}
		return types;
	}
}
