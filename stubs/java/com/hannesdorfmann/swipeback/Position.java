package com.hannesdorfmann.swipeback;

/**
 * Stand-in for the SwipeBack library's Position: the edge of the screen the swipe-back view
 * comes from. The app uses only the left edge.
 */
public enum Position {
    LEFT
}
