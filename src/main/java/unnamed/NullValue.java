/*
 * Stands for null: equals is true for null or this same instance, and toString gives "null".
 */
package unnamed;

/* internal */
final class NullValue { 
 
    NullValue() {
    }
	
    public final boolean equals(Object o) { 
         if (o == null || o == this)
            return true;
         return false;
    }
    
    public final String toString() {
         return "null"; 
    }
    
}
