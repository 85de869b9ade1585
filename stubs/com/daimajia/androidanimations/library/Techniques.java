/*
 * Stand-in for the animation library's Techniques, which no registry serves: only the bounce that
 * the app plays.
 */
package com.daimajia.androidanimations.library;

public enum Techniques {
    Bounce
}
