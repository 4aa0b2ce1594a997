/*
 * Pairs a ResolveInfo with its owning ResolverSorter and a mutable float weight. Ordering,
 * equality and hashing all depend on the weight alone, while toString prints both the ResolveInfo
 * and the exact weight.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public float weight;
    final ResolverSorter owner;
    public final ResolveInfo resolveInfo;

    public WeightedResolveInfo(ResolverSorter resolverSorter, ResolveInfo resolveInfo) {
        this.owner = resolverSorter;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object obj) {
        // This subtracts the raw bit patterns of the other weight minus this one, which sorts
        // non-negative weights in descending order. For example, with this at 2.0 and the other at
        // 1.0, 0x3F800000 minus 0x40000000 is negative, so 2.0 sorts first.
        return Float.floatToIntBits(((WeightedResolveInfo) obj).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Equality ignores resolveInfo and owner, so two different entries with the same weight
        // are equal.
        return Float.floatToIntBits(this.weight) == Float.floatToIntBits(((WeightedResolveInfo) obj).weight);
    }

    @Override
    public final int hashCode() {
        // The hash uses the same weight bits as equals, so equal objects always get equal hashes.
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(this.resolveInfo.toString());
        // new BigDecimal widens the float and prints its exact binary value. For example, 0.1f
        // appears as 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}
