/*
 * Collects the books waiting at the machine, the borrowing librarian and logistics into one
 * school-to-identity count map on each arranging day. It then lets the ordering librarian serve
 * reservations from that map and shelves whatever is left.
 */
import java.util.HashMap;

//馆员
public class ArrangeLibrarian{

    //传递借阅的书
    private  Machine machine;

    private BorrowLibrarian borrowLibrarian;

    private OrderLibrarian orderLibrarian;

    private LogisticsDivision logisticsDivision;

    private Shelf shelf;

    //组装属性
    public ArrangeLibrarian(Machine machine,BorrowLibrarian borrowLibrarian,OrderLibrarian orderLibrarian,
                            LogisticsDivision logisticsDivision,Shelf shelf){
        this.machine = machine;
        this.borrowLibrarian = borrowLibrarian;
        this.orderLibrarian = orderLibrarian;
        this.logisticsDivision = logisticsDivision;
        this.shelf = shelf;
    }

    public  void arrangeBook(String date){
        //首先全部收集
        HashMap<String, HashMap<String, Integer>> allBooks =
                new HashMap<>();

        //合并
        Main.merge(allBooks,machine.getBooks());
        machine.clearBook();

        Main.merge(allBooks,borrowLibrarian.getBooks());
        borrowLibrarian.clearBook();

        Main.merge(allBooks,logisticsDivision.getBooks());
        logisticsDivision.clearBook();

        //进行广播
        orderLibrarian.broadcast(date,allBooks);

        //最后进行整理
        shelf.mergeBook(allBooks);

        allBooks.clear();
    }
}
