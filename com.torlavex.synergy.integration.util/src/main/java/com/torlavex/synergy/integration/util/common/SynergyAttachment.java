/*
 * Holds an attachment's attributes as name-value pairs; addAttribute replaces any earlier value
 * for the same name, and getAttsMap returns the live map, so changes through it show here.
 */
package com.torlavex.synergy.integration.util.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * scm-eclipse
 * <hr>
 * A class for holding CMS attachments.
 */
public class SynergyAttachment implements Serializable {

    private static final long serialVersionUID = -7636124331439176249L;
    private Map<String, String> attrsMap = new HashMap<String, String>();

    public Map<String, String> getAttsMap() {
        return attrsMap;
    }

    public void addAttribute(String attribute, String value) {
        attrsMap.put(attribute, value);
    }
}
