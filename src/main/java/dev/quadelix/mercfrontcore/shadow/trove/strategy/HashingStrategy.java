/*
 * Lets callers supply their own hash and equality for T, serializable with whatever holds it.
 */
package dev.quadelix.mercfrontcore.shadow.trove.strategy;

import java.io.Serializable;

public interface HashingStrategy<T> extends Serializable {
   long serialVersionUID = 5674097166776615540L;

   int computeHashCode(T object);

   boolean equals(T first, T second);
}
