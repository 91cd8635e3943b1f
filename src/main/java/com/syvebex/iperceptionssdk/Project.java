/*
 * A plain holder for a project's id, language id and comment-card flag, with public mutable fields
 * that the constructor sets.
 */
package com.syvebex.iperceptionssdk;

/**
 * Class project which represent an syveBex project
 */

class Project {
    public int projectId;
    public int projectLanguageId;
    public boolean isCommentCard;

    public Project(int projectId, int projectLanguageId, boolean isCommentCard) {
        this.projectId = projectId;
        this.projectLanguageId = projectLanguageId;
        this.isCommentCard = isCommentCard;
    }
}
