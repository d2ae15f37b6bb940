/*
 * Stored answer with the yes/no number and a comment, Serializable so it can travel inside
 * Questionnaire.
 */
package dk.velberel.bnet.models.questionaire;

import java.io.Serializable;

public class QuestionnaireAnswer implements Serializable {
    public String Comment;
    public int Answer;
}
