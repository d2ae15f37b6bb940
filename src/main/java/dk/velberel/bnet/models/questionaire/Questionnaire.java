/*
 * Questionnaire record passed to the questionnaire screen as a Serializable Intent extra, so its
 * nested QuestionnaireAnswer and BaseAttachment types are Serializable too. Answer and Attachments
 * may be left null, as most tests do.
 */
package dk.velberel.bnet.models.questionaire;

import dk.velberel.bnet.feed.model.BaseAttachment;

import java.io.Serializable;

public class Questionnaire implements Serializable {
    public int Id;
    public String Question;
    public String Title;
    public String ContentHtml;
    public QuestionnaireAnswer Answer;
    public boolean UserComment;
    public BaseAttachment[] Attachments;
    public int UserId;

    public BaseAttachment[] getAttachments() {
        return Attachments;
    }

    public int getUserId() {
        return UserId;
    }
}
