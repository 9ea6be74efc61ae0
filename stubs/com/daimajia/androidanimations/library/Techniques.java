package com.daimajia.androidanimations.library;

/**
 * Stand-in for the view animation library's list of animations (the library is served by no
 * registry): the one animation the app plays.
 */
public enum Techniques {
    FadeInUp
}
