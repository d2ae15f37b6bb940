/*
 * Answer body sent by VolleyFeedHandles; Answer carries YesNoItem's number, 1 for yes and 0
 * otherwise.
 */
package dk.velberel.bnet.models.questionaire;

public class PutQuestionaireAnswer {
    public int Answer;
    public String text;
    public int ChildId;
}
