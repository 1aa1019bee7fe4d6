/*
 * Handles borrowing at the desk and keeps a per-school count of books held back until the next
 * arranging day. Refused borrows and unsmeared returns go into that count, while smeared returns
 * go to logistics. Students must be registered through addStudent before they borrow.
 */
import java.util.HashMap;

public class BorrowLibrarian {


    //图书馆里的类型可以查看
    private Shelf shelf;

    private LogisticsDivision logisticsDivision;

    private HashMap<String,HashMap<String,Integer>> books = new HashMap<>();

    private HashMap<String,Student> students = new HashMap<>();

    public BorrowLibrarian(Shelf shelf,LogisticsDivision logisticsDivision){
        this.shelf = shelf;
        this.logisticsDivision = logisticsDivision;
    }

    /**
     * The school is the student number's prefix before the first hyphen. A student number with no
     * registered entry leaves student null, and the call throws.
     */
    public Book borrowBook(String stuNumber, String identity){
        Student student = students.get(stuNumber);

        String school = stuNumber.split("-")[0];

        //判断是否已有B类书籍
        if(student.hasBBook()){
            //如果存在
            //从书架取下这本书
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
            // On the refusal path the copy has already left the shelf and stays in this map until
            // ArrangeLibrarian merges it, and the caller gets null instead of a Book.
            students.get(stuNumber).getRefuse();
            return null;
        }else{
            //如果没有B类的书籍
            Book book = shelf.borrowBook(school,identity);
            students.get(stuNumber).getBorrow();
            return book;
        }
    }


    /**
     * Repeated returns of the same identity add up: two unsmeared returns of one identity give a
     * count of 2.
     */
    public  void addBook(String school,String identity,boolean smear){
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

    public  HashMap<String,HashMap<String,Integer>> getBooks(){
        return books;
    }


    public void clearBook(){
        books.clear();
    }

    public void addStudent(Student student){
        students.put(student.getStudentNumber(),student);
    }
}
