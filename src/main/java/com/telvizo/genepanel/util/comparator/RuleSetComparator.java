/*
 * Sorts rule entries through one shared static comparator chain, so every instance orders the same
 * way.
 */
package com.telvizo.genepanel.util.comparator;

import com.telvizo.genepanel.entities.RuleEntry;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders rule entries by position and alleles only: chr, start, stop, ref, allele.
 */
public class RuleSetComparator implements Comparator<RuleEntry>, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null strings sort before any non-null string, so entries missing chr, ref or allele come
	 * first instead of throwing.
	 */
	private static final Comparator<String> TEXT = Comparator.nullsFirst(Comparator.naturalOrder());
	private static final Comparator<RuleEntry> ORDER = Comparator.comparing(RuleEntry::getChr, TEXT)
			.thenComparingLong(RuleEntry::getStart).thenComparingLong(RuleEntry::getStop)
			.thenComparing(RuleEntry::getRef, TEXT).thenComparing(RuleEntry::getAllele, TEXT);

	@Override
	public int compare(RuleEntry first_, RuleEntry second_) {
		return ORDER.compare(first_, second_);
	}
}
