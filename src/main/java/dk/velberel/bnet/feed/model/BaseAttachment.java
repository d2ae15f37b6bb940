/*
 * Attachment id and file name, Serializable so it can travel inside a Serializable Questionnaire
 * extra.
 */
package dk.velberel.bnet.feed.model;

import java.io.Serializable;

public class BaseAttachment implements Serializable {
    public int Id;
    public String FileName;
}
