/*
 * Empty common base that lets one list and one serialized file hold both kinds of row; it carries
 * no fields of its own.
 */
package com.belvinor.parse;

import java.io.Serializable;

/**
 * One row of a menu or directory listing: a {@link SubMenu} (an item) or a {@link MenuCategory}.
 * Serializable, so the favourites file can hold the items.
 */
public class MultiTierMenu implements Serializable {

	private static final long serialVersionUID = 1L;
}
