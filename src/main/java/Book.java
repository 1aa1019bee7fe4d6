/**
 * Holds one copy's school, identity and smear flag; smearBook sets the flag, and both repair and
 * returnBook clear it. getType returns the part of the identity before the first hyphen, so
 * "B-0001" yields "B", and an identity with no hyphen yields the whole string.
 */
public class Book {

    //表示书籍的状态
    private boolean isSmeared = false;

    private String identity;

    private String school;


    //还书日期
    private String date;

    private boolean isBorrowed = false;

    private boolean lost = false;

    public Book(String school,String identity){
        this.school = school;
        this.identity = identity;
    }

    //判断书是否是烂的
    public boolean isSmeared() {
        return isSmeared;
    }

    //抹书
    public void smearBook(){
        isSmeared = true;
    }
    public String getSchool(){
        return school;
    }

    public String getIdentity(){
        return identity;
    }

    public String getType(){
        return identity.split("-")[0];
    }

    //修书和还书成功的时候
    public void repair(){
        this.isSmeared = false;
    }

    public void borrow(){
        this.isBorrowed = true;
    }

    public void returnBook(){
        isSmeared = false;
    }

    public void lose(){
        lost = true;
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
