/**
 * Holds one order request: the student number, the book identity and the request date, plus a
 * cancelled flag that starts false and can only be set to true by cancel.
 */
public class Record {
    // 学生的学号
    private String studentNumber;
    // 书的id
    private String identity;
    // 什么时候订购
    private String date;
    // 是否被取消了订购
    private boolean cancelled;

    public String getStudentNumber() {
        return studentNumber;
    }

    public String getIdentity() {
        return identity;
    }

    public String getDate() {
        return date;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Record(String studentNumber, String identity, String date) {
        this.studentNumber = studentNumber;
        this.identity = identity;
        this.date = date;
        this.cancelled = false;
    }

    public void cancel() {
        this.cancelled = true;
    }
}
