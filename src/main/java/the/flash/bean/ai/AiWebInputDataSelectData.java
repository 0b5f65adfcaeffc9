/*
 * Holds one selection as pairs of label and id strings: school period with its code, subject,
 * tutorial version and tutorial name with their ids, plus chapter, chapterName and knowledgeId.
 * Each getter and setter reads or writes one field as given, with no checks or conversion. The
 * class implements Serializable, so the whole selection can be passed or stored as one object.
 */
package the.flash.bean.ai;

import java.io.Serializable;

public class AiWebInputDataSelectData implements Serializable {
    /**
     * Every field starts as null and stays null until its setter is called, so readers must expect
     * null for any part of the selection that was not chosen.
     */
    private String schoolPeriod;
    private String schoolPeriodCode;
    private String subject;
    private String subjectId;
    private String tutorialVersion;
    private String tutorialVersionId;
    private String tutorialName;
    private String tutorialNameId;
    /**
     * chapter and chapterName are two separate strings with no id field between them, and
     * knowledgeId has no label field, so they are not a label and id pair like the fields above.
     */
    private String chapter;
    private String chapterName;
    private String knowledgeId;

    public String getSchoolPeriodCode() {
        return schoolPeriodCode;
    }

    public void setSchoolPeriodCode(String schoolPeriodCode) {
        this.schoolPeriodCode = schoolPeriodCode;
    }

    public String getSchoolPeriod() {
        return schoolPeriod;
    }

    public void setSchoolPeriod(String schoolPeriod) {
        this.schoolPeriod = schoolPeriod;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTutorialVersionId() {
        return tutorialVersionId;
    }

    public void setTutorialVersionId(String tutorialVersionId) {
        this.tutorialVersionId = tutorialVersionId;
    }

    public String getTutorialVersion() {
        return tutorialVersion;
    }

    public void setTutorialVersion(String tutorialVersion) {
        this.tutorialVersion = tutorialVersion;
    }

    public String getTutorialName() {
        return tutorialName;
    }

    public void setTutorialName(String tutorialName) {
        this.tutorialName = tutorialName;
    }

    public String getTutorialNameId() {
        return tutorialNameId;
    }

    public void setTutorialNameId(String tutorialNameId) {
        this.tutorialNameId = tutorialNameId;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }
}
