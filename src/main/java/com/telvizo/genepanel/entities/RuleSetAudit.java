/*
 * Appends audit entries to one list in call order; the getter hands out that same list, so changes
 * made through it show up here.
 */
package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The audit trail of a rule set, oldest first.
 */
public class RuleSetAudit implements Serializable {

	private static final long serialVersionUID = 1L;
	private final List<AuditTrailEntry> auditTrail = new ArrayList<>();

	public void addAudit(AuditTrailEntry auditTrailEntry_) {
		auditTrail.add(auditTrailEntry_);
	}

	public List<AuditTrailEntry> getAuditTrail() {
		return auditTrail;
	}
}
