/*
 * A self-service terminal that answers queries, lends books and handles returns. It keeps a
 * per-school count of copies taken off the shelf on a refused borrow or returned unsmeared, and
 * ArrangeLibrarian collects that count; smeared returns go to logistics instead.
 */
import java.util.HashMap;

public class Machine {


    //机器可以查看图书馆的书籍状态
    private Shelf shelf;

    private LogisticsDivision logisticsDivision;

    private HashMap<String,HashMap<String,Integer>> books = new HashMap<>();

    private HashMap<String,Student> students = new HashMap<>();


    public Machine(Shelf shelf,LogisticsDivision logisticsDivision){
        this.shelf = shelf;
        this.logisticsDivision = logisticsDivision;
    }

    /**
     * The query is recorded on the student before the shelf is checked, so it counts even when the
     * book is absent. An unregistered student number throws.
     */
    public boolean queryBook(String school,String studentNumber,String identity){
        //先修改学生的状态
        students.get(studentNumber).getQuery();
        return shelf.hasBook(school,identity);
    }


    /**
     * The school is the student number's prefix before the first hyphen. When hasCBook(identity)
     * holds, the copy is still removed from the shelf, kept in this map until arranging, and null
     * is returned. Otherwise the student is notified first and the shelf's result is returned.
     */
    public Book borrowBook(String stuNumber, String identity){
        Student student = students.get(stuNumber);
        String school = stuNumber.split("-")[0];
        if(student.hasCBook(identity)){
            //如果存在
            //从书架取下这本C类书籍
            shelf.borrowBook(school,identity);
            //回收列表添加记录
            if(!books.containsKey(school)){
                books.put(school,new HashMap<>());
            }
            HashMap<String,Integer> bookMap = books.get(school);
            if(bookMap.containsKey(identity)){
                bookMap.put(identity,bookMap.get(identity)+1);
            }else{
                bookMap.put(identity,1);
            }
            student.getRefuse();
            return null;
        }else{
            //如果没有这本C类的书籍
            student.getBorrow();
            return shelf.borrowBook(school,identity);
        }
    }

    public void addBook(String school,String identity,boolean smear){
        if(smear){
            //添加到物流部门
            logisticsDivision.addBook(school,identity);
        }else{
            if(!books.containsKey(school)){
                books.put(school,new HashMap<>());
            }
            HashMap<String,Integer> bookMap = books.get(school);
            if(bookMap.containsKey(identity)){
                bookMap.put(identity,bookMap.get(identity)+1);
            }else{
                bookMap.put(identity,1);
            }
        }
    }

    public HashMap<String,HashMap<String,Integer>> getBooks(){
        return books;
    }

    public void clearBook(){
        books.clear();
    }

    public void addStudent(Student student){
        students.put(student.getStudentNumber(),student);
    }

    public void loseBook(String school,String identity){
        shelf.loseBook(school,identity);
    }
}
