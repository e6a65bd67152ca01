package com.borland.security;

import javax.security.auth.Destroyable;
import javax.security.auth.Subject;

/**
 * Holds an identity (user and password, certificates and key) that can be put into a Subject
 * for a login to its target.
 */
public interface Wallet extends Destroyable {
    public void populateSubject(Subject subject);

    /** the realm (or mechanism#target) the identity belongs to */
    public String getTarget();
}
