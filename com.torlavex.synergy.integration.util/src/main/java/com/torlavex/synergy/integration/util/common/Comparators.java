/*
 * Orders CMSResource objects by their names: caseInsensitiveResourceComparator builds a Collator
 * for the default locale and wraps it in a private comparator that compares only the getName()
 * results of the two resources.
 */
package com.torlavex.synergy.integration.util.common;

import com.torlavex.synergy.integration.util.Cast;

import java.text.Collator;
import java.util.Comparator;

public final class Comparators {

    private Comparators() {
        throw new RuntimeException("Do not create instances of " + getClass().getName());
    }

    private static final class ResourceNameComparator implements Comparator<CMSResource> {
        private final Comparator<String> nameComparator;

        public ResourceNameComparator(Comparator<String> nameComparator) {
            this.nameComparator = nameComparator;
        }

        @Override
        public int compare(CMSResource object1, CMSResource object2) {
            return nameComparator.compare(object1.getName(), object2.getName());
        }
    }

    public static Comparator<CMSResource> caseInsensitiveResourceComparator() {
        Collator caseInsensitive = Collator.getInstance();
        // SECONDARY strength keeps accent differences but ignores case, so "Readme" and "README"
        // compare as 0 while "resume" and "résumé" do not.
        caseInsensitive.setStrength(Collator.SECONDARY);
        Comparator<String> strComparator = Cast.uncheckedCast(caseInsensitive);
        return new ResourceNameComparator(strComparator);
    }

}
