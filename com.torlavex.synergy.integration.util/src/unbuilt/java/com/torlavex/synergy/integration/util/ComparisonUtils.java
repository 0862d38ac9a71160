package com.torlavex.synergy.integration.util;

import java.util.Collection;

/**
 * A set of utility methods to support comparing
 */
public final class ComparisonUtils {
    private ComparisonUtils() {
        // getClass() is usable inside a constructor, so the message names this class if the
        // constructor is reached by reflection.
        throw new RuntimeException("Do not create instances of "
                +getClass().getName());
    }    
    
    /**
     * Compare list of items to determine which items are unique to either
     * the earlier list or the later list.
     */
    public static <T> Comparison<T> basicCompare(Collection<? extends T> earlierMembers, 
            Collection<? extends T> laterMembers) {
        // Items are matched with equals through contains, so two lists cost one pass over
        // laterMembers per earlier item. Duplicates in earlierMembers are kept once per
        // occurrence.
        Collection<T> uniqueEarlier = Factories.arrayList();
        Collection<T> uniqueLater = Factories.arrayList();
        Collection<T> commonMembers = Factories.arrayList();
        
        for(T m : earlierMembers) {                            
            if(laterMembers.contains(m)) {
                commonMembers.add(m);
            }
            else {
                uniqueEarlier.add(m);
            }
        }
        
        for(T m : laterMembers) {
            // Any later item equal to an earlier one is already in commonMembers, so this gives
            // the same result as testing earlierMembers, over a list no larger than it.
            if(!commonMembers.contains(m)) {
                uniqueLater.add(m);
            }
        }
        
        return new BasicComparison<T>(uniqueEarlier, uniqueLater, commonMembers);        
    }
    
    
    
    
}
