/*
 * Declares one callback, onScale, that receives a CompatibilityScaleGestureDetector and returns a
 * boolean.
 */
package com.prileno.renna.compatibility;

public interface CompatibilityScaleGestureListener
{
    public boolean onScale(CompatibilityScaleGestureDetector detector);
}
