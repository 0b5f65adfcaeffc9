/*
 * Request body for an oral-practice submission, filled through setters with the question, class
 * and student ids plus a nested Answer that holds the scores, the evaluation JSON and the
 * recording. There are no getters, so the fields are read only by a reflective serializer such as
 * Gson, which uses each field name as its JSON key.
 */
package edu.jalnevan.student.network.request;

/**
 * Body of an oral-practice submission: which question, class and student, and the scored answer.
 */
public class ParamsPostOralPractice {
    private long questionId;
    private long classId;
    private long studentId;
    /**
     * The scores travel as one nested answer object rather than as flat fields beside the ids.
     */
    private Answer answer;

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    /**
     * Renaming any field here, as in the outer class, changes the key the server receives.
     */
    public static class Answer {
        private String contentEvalJson;
        private int accuracyScore;
        private int fluencyScore;
        private int integrityScore;
        private int standardScore;
        private int totalScore;
        private String tapePath;
        private int tapeLength;

        public void setContentEvalJson(String contentEvalJson) {
            this.contentEvalJson = contentEvalJson;
        }

        public void setAccuracyScore(int accuracyScore) {
            this.accuracyScore = accuracyScore;
        }

        public void setFluencyScore(int fluencyScore) {
            this.fluencyScore = fluencyScore;
        }

        public void setIntegrityScore(int integrityScore) {
            this.integrityScore = integrityScore;
        }

        public void setStandardScore(int standardScore) {
            this.standardScore = standardScore;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public void setTapePath(String tapePath) {
            this.tapePath = tapePath;
        }

        public void setTapeLength(int tapeLength) {
            this.tapeLength = tapeLength;
        }
    }
}
