/*
 * Keeps reservations per school index and serves them on arranging days. Requests queued by
 * addRequest are handled in processRequest: a title found by queryAllBook goes to purchasing,
 * otherwise order() records a reservation. If shelf.hasAllBook is false for the school, a purchase
 * is also added. broadcast then pulls purchased and processed books into the arranging pool and
 * lends them to waiting reservations.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OrderLibrarian {

    //采购馆员
    private HashMap<String,Student> students = new HashMap<>();

    //按学校序号分组的预订记录
    private ArrayList<ArrayList<Record>> records;


    private Shelf shelf;


    private PurchasingDepartment purchasingDepartment;

    //可以订书
    public boolean order(String studentNumber,String identity,String date){
        // An order is rejected when the student already holds a B book for a B identity, already
        // holds this C identity, or has a non-cancelled record for the same identity. It is also
        // rejected when the student already has three records on this date, and cancelled ones
        // still count until broadcast removes them.
        Student student = students.get(studentNumber);
        //判断类型
        String type = identity.split("-")[0];
        if(type.equals("B")&&student.hasBBook()){
            //如果编号和B的开头
            return false;
        }
        if(type.equals("C")&&student.hasCBook(identity)){
            //如果编号是C开头
            return false;
        }
        // The student number prefix is mapped by getSchoolValue to the list index that init
        // created.
        String school = studentNumber.split("-")[0];
        //如果存在相同的编号
        for(Record record:records.get(Main.getSchoolValue(school))){
            if(record.getIdentity().equals(identity)&&record.getStudentNumber().equals(studentNumber)
                    &&!record.isCancelled()
            ){
                return false;
            }
        }
        //如果一天续借+预定三本
        int num = 0;
        for(Record record:records.get(Main.getSchoolValue(school))){
            if(record.getDate().equals(date)&&record.getStudentNumber().equals(studentNumber)){
                num++;
            }
        }
        if(num>=3){
            return false;
        }
        //记录本次的订阅
        records.get(Main.getSchoolValue(school)).add(new Record(studentNumber,identity,date));
        return true;
    }

    /**
     * Cancels every open B order of this student and drops the matching purchases. The records stay in
     * the list until broadcast removes the cancelled ones.
     */
    public void clearStudentBookB(String studentNumber){
        String school = studentNumber.split("-")[0];
        Iterator<Record> iterator = records.get(Main.getSchoolValue(school)).iterator();
        while (iterator.hasNext()) {
            Record r = iterator.next();
            if(r.getStudentNumber().equals(studentNumber)){
                //判断是否类型为B
                String type = r.getIdentity().split("-")[0];
                if(type.equals("B")&&!r.isCancelled()){
                    //如果是
                    r.cancel();
                    //取消采购
                    purchasingDepartment.cancelPurchaseBook(studentNumber.split("-")[0],r.getIdentity());
                }
            }
        }
    }

    /**
     * Purchased copies are added to the shelf totals and to allBooks, then the purchase buffer and
     * the processed-return buffer are cleared so each is used once.
     */
    public void broadcast(String date,HashMap<String,HashMap<String,Integer>> allBooks){
        //首先添加采购部门的书
        HashMap<String,HashMap<String,Integer>> purchaseBook = purchasingDepartment.processPurchaseBook();
        //更新书的总数和总借阅数
        shelf.mergeAllBook(purchaseBook);
        Main.merge(allBooks,purchaseBook);
        //清理purchaseBook
        purchasingDepartment.clearPurchaseBook();
        //合并采购部门处理完的归还书籍
        Main.merge(allBooks,purchasingDepartment.getProcessReturnBook());
        purchasingDepartment.clearProcessReturnBook();

        //遍历
        for(int i=0;i< records.size();i++){
            Iterator<Record> iterator = records.get(i).iterator();
            while(iterator.hasNext()){
                Record record = iterator.next();
                String identity = record.getIdentity();
                String school = record.getStudentNumber().split("-")[0];
                // Cancelled records are only dropped here, which is why order() and
                // clearStudentBookB check isCancelled.
                if(record.isCancelled()){
                    iterator.remove();
                    continue;
                }

                if(allBooks.containsKey(school)&&allBooks.get(school).containsKey(identity)){
                    //如果该馆员处可以借阅
                    HashMap<String,Integer> bookMap = allBooks.get(school);

                    int value = bookMap.get(identity);

                    // A count of 1 removes the key rather than leaving 0, because the containsKey
                    // test above treats any present key as an available copy.
                    if(value==1){
                        bookMap.remove(identity);
                    }else{
                        bookMap.put(identity,value-1);
                    }

                    //处理完移除列表，通过迭代器移除
                    iterator.remove();

                    Student student = students.get(record.getStudentNumber());
                    //学生去借
                    student.addBook(school,identity,date);

                    System.out.println("["+date+"] "+"ordering librarian lent "+
                                        school+"-"+identity+" to "+record.getStudentNumber());
                    System.out.println("(State) ["+date+"] "+identity+" transfers from normal to borrowed");

                    student.getOrderedBook();

                    System.out.println("(Sequence) ["+date+"] "+"OrderLibrarian sends a message to Student");

                    System.out.println("["+date+"] "+record.getStudentNumber()+" borrowed "+
                                        record.getStudentNumber().split("-")[0]+"-"+identity+
                                        " from ordering librarian");

                }
            }
        }
    }

    public void addStudent(Student student){
        students.put(student.getStudentNumber(),student);
    }

    /**
     * init must be called before order, broadcast or clearStudentBookB, since those index records
     * by school and the list starts empty.
     */
    public OrderLibrarian(Shelf shelf,PurchasingDepartment purchasingDepartment){
        this.records = new ArrayList<>();
        this.shelf = shelf;
        this.purchasingDepartment = purchasingDepartment;
    }

    /**
     * Requests are only queued here; nothing is checked until processRequest runs.
     */
    public void addRequest(String studentNumber,String identity,String date){
        requests.add(new Record(studentNumber,identity,date));
    }

    /**
     * Every queued request is handled once and the queue is then emptied, whether or not its order
     * was accepted.
     */
    public void processRequest(){
        //处理请求
        Iterator<Record> iterator = requests.iterator();
        while(iterator.hasNext()){
            Record record = iterator.next();
            // queryAllBook is asked by identity only. A non-null Book hands the request to
            // purchasing with that Book, and no order record is made.
            Book book = shelf.queryAllBook(record.getIdentity());
            if(book!=null){
                //馆藏中查到该书，交由采购部门处理
                purchasingDepartment.addSchoolBook(record.getStudentNumber(),book);
            }else{

                String school = record.getStudentNumber().split("-")[0];
                boolean res = order(record.getStudentNumber(),record.getIdentity(),record.getDate());
                if(res==true){
                    System.out.println("["+record.getDate()+"] "+record.getStudentNumber()+" ordered "+
                                        school+"-"+record.getIdentity()+
                                        " from ordering librarian");
                    System.out.println("["+record.getDate()+"] "+"ordering librarian recorded "+
                                        record.getStudentNumber()+"'s order of "+
                                        school+"-"+record.getIdentity());
                    orderNewBook();
                    System.out.println("(Sequence) ["+record.getDate()+"] "+"Student sends a message to OrderLibrarian");
                    //如果本校没有这本书，则向采购部门订书
                    if(!shelf.hasAllBook(school,record.getIdentity())){
                        purchasingDepartment.addPurchaseBook(school,record.getIdentity());
                    }
                }
            }
        }
        requests.clear();
    }

    /**
     * Adds one empty record list per school, matching the indexes Main assigns in processFirst.
     */
    public void init(int n){
        for(int i=1;i<=n;i++){
            records.add(new ArrayList<>());
        }
    }


    /**
     * The field initializer runs before the constructor body despite its position, so the queue
     * exists as soon as the object is built.
     */
    private ArrayList<Record> requests = new ArrayList<>();
    public void orderNewBook(){

    }

}
