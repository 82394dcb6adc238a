package com.helpshift.support;

/**
 * A FAQ article of the support SDK.
 */
public class Faq {
    /**
     * Public and unchecked, so it may be null until a caller sets it.
     */
    public String publishId;
}
