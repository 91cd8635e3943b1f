package com.syvebex.iperceptionssdk;

/**
 * Enum which describes the different types of projects provided by syveBex
 */

public enum ProjectType {
    /**
     * The two project kinds; Project carries this as the boolean isCommentCard.
     */
    SURVEY, COMMENT_CARD;
}
