package com.syvebex.iperceptionssdk;

/**
 * Represent the 8 different position for the floating bubble.
 * <pre>
 * |   TOP_LEFT	    TOP_MIDDLE	    TOP_RIGHT	|
 * | MIDDLE_LEFT					MIDDLE_RIGHT |
 * | BOTTOM_LEFT	BOTTOM_MIDDLE	BOTTOM_RIGHT|
 * </pre>
 */

public enum IconPosition {
    /**
     * Eight positions around the screen edges; there is no center position.
     */
    TOP_LEFT, TOP_MIDDLE, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_MIDDLE, BOTTOM_RIGHT;
}
