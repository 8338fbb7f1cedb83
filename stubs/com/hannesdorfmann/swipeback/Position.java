// Stand-in for hannesdorfmann's SwipeBack (not served): the edge a swipe back starts from.
package com.hannesdorfmann.swipeback;

public enum Position {
    LEFT
}
