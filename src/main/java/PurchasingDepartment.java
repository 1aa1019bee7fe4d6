/*
 * Collects each day's cross-school pickups, returns of other schools' books and purchase requests,
 * and replays them as printed events. Students queue pickups through addSchoolBook and returns
 * through addReturnBook. transPortOut then transPortIn print the transport lines, lend the
 * picked-up books, tally returned books per owning school into processReturnBook and clear both
 * queues. Purchase requests are counted per school and identity in purchaseBook, while order keeps
 * their first-request sequence per school index; init must size order before addPurchaseBook or
 * printPurchase runs. processPurchaseBook raises counts to at least three and registers them on
 * the Shelf, and clearPurchaseBook resets both structures.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PurchasingDepartment {
    // 保存全部书籍
    private Shelf shelf;

    // 该次取书到哪个学校的书
    private HashMap<String, ArrayList<Book>> schoolBook = new HashMap<String, ArrayList<Book>>();
    // 该次还书到哪个学校
    private HashMap<String, ArrayList<Book>> returnBook = new HashMap<String, ArrayList<Book>>();
    // 该次订购哪个学校多少书
    private HashMap<String, HashMap<String, Integer>> purchaseBook = new HashMap<String, HashMap<String, Integer>>();
    //该次还书到本校
    private HashMap<String, HashMap<String, Integer>> processReturnBook = new HashMap<String, HashMap<String, Integer>>();
    //保存学生
    private HashMap<String, Student> students = new HashMap<String, Student>();
    // 按学校序号记录订购书籍的先后顺序
    private ArrayList<ArrayList<String>> order = new ArrayList<ArrayList<String>>();

    /**
     * The shared Shelf is decremented by transPortOut and credited by processPurchaseBook.
     */
    public PurchasingDepartment(Shelf shelf) {
        this.shelf = shelf;
    }

    /**
     * Queues a book that the student will receive through this department, unless it breaks the
     * one-copy rules checked below. For B and C books the student must already be registered
     * through addStudent, because the Student looked up here is dereferenced.
     */
    public void addSchoolBook(String studentNumber, Book book) {
        // The empty list is created even when the book is then rejected, so transPortIn still
        // visits this student with nothing to lend.
        if (!schoolBook.containsKey(studentNumber)) {
            schoolBook.put(studentNumber, new ArrayList<Book>());
        }

        // 一个人一类书只取一本
        Student student = students.get(studentNumber);
        // A B book is refused if the student already holds any B book, whatever its identity.
        if (book.getType().equals("B") && student.hasBBook()) {
            return;
        }
        // For C books only a copy of the same identity already held blocks the new one.
        if (book.getType().equals("C") && student.hasCBook(book.getIdentity())) {
            return;
        }

        // Today's queue is scanned as well. A second B book of any identity, or a repeat of any
        // identity, is dropped. Example: with [B-1] queued, adding B-2 returns early; adding C-5
        // twice keeps only one.
        Iterator<Book> iterator = schoolBook.get(studentNumber).iterator();
        while (iterator.hasNext()) {
            Book temp = iterator.next();
            if (book.getType().equals("B") && temp.getType().equals("B")) {
                return;
            }
            if (book.getIdentity().equals(temp.getIdentity())) {
                return;
            }
        }
        schoolBook.get(studentNumber).add(book);
    }

    /**
     * Queues another school's book handed in by the student. There is no duplicate check, so every
     * call adds one entry that transPortOut and transPortIn will print.
     */
    public void addReturnBook(String studentNumber, Book book) {
        if (!returnBook.containsKey(studentNumber)) {
            returnBook.put(studentNumber, new ArrayList<Book>());
        }

        returnBook.get(studentNumber).add(book);
    }

    /*
     * 只用于订购
     */
    public void addPurchaseBook(String school, String identity) {
        // Each call adds one requested copy of identity for the school.
        if (!purchaseBook.containsKey(school)) {
            purchaseBook.put(school, new HashMap<String, Integer>());
        }

        HashMap<String, Integer> bookMap = purchaseBook.get(school);
        if (bookMap.containsKey(identity)) {
            bookMap.put(identity, bookMap.get(identity) + 1);
        } else {
            bookMap.put(identity, 1);

            // Only the first request for an identity appends it to order, so order lists each
            // identity once, in first-request sequence. The index comes from Main.getSchoolValue
            // and must be below the size set by init.
            order.get(Main.getSchoolValue(school)).add(identity);
        }
    }

    /**
     * Withdraws one requested copy. An unknown school or identity is ignored.
     */
    public void cancelPurchaseBook(String school, String identity) {
        if (purchaseBook.containsKey(school)) {
            HashMap<String, Integer> bookMap = purchaseBook.get(school);
            if (bookMap.containsKey(identity)) {
                int value = bookMap.get(identity);
                
                // When the last copy is withdrawn, the identity leaves both maps, so a later
                // request re-enters order at its end. For a count of 2 or more only the count
                // drops, and the position in order is kept.
                if (value == 1) {
                    bookMap.remove(identity);

                    // A String argument selects List.remove(Object), which deletes the first equal
                    // element rather than an index.
                    order.get(Main.getSchoolValue(school)).remove(identity);
                } else {
                    bookMap.put(identity, value - 1);

                }
            }
        }
    }

    /**
     * Prints the sending events for today's queues but does not clear them, so transPortIn must
     * follow to deliver and clear.
     */
    public void transPortOut(String date) {
        for (String studentNumber : schoolBook.keySet()) {
            ArrayList<Book> bookArrayList = schoolBook.get(studentNumber);
            for (Book book : bookArrayList) {
                String school = book.getSchool();
                // One copy is taken off the owning school's shelf count. The Book returned by
                // borrowBook is not used; later steps work on the queued Book object.
                shelf.borrowBook(school, book.getIdentity());
                System.out.println("[" + date + "] " + school + "-" + book.getIdentity()
                        + " got transported by purchasing department in " + school);
                System.out.println("(State) [" + date + "] " + book.getIdentity() + " transfers from normal to normal");
            }
        }

        for (String studentNumber : returnBook.keySet()) {
            ArrayList<Book> bookArrayList = returnBook.get(studentNumber);
            for (Book book : bookArrayList) {
                // The destination school is the part of the student number before the first
                // hyphen.
                System.out.println("[" + date + "] " + book.getSchool() + "-" + book.getIdentity()
                        + " got transported by purchasing department in " + studentNumber.split("-")[0]);
                System.out.println("(State) [" + date + "] " + book.getIdentity() + " transfers from normal to normal");
            }
        }
    }

    /**
     * Works in three passes in a fixed order: arrival lines for pickups, arrival lines plus
     * tallies for returns, then lending to students. Both queues are cleared only after lending.
     */
    public void transPortIn(String date) {
        for (String studentNumber : schoolBook.keySet()) {
            ArrayList<Book> bookArrayList = schoolBook.get(studentNumber);
            for (Book book : bookArrayList) {
                String school = book.getSchool();

                System.out.println("[" + date + "] " + school + "-" + book.getIdentity()
                        + " got received by purchasing department in " + studentNumber.split("-")[0]);
                System.out.println("(State) [" + date + "] " + book.getIdentity() + " transfers from normal to normal");
            }
        }

        for (String studentNumber : returnBook.keySet()) {
            ArrayList<Book> bookArrayList = returnBook.get(studentNumber);
            for (Book book : bookArrayList) {
                System.out.println("[" + date + "] " + book.getSchool() + "-" + book.getIdentity()
                        + " got received by purchasing department in " + book.getSchool());
                System.out.println("(State) [" + date + "] " + book.getIdentity() + " transfers from normal to normal");

                // Returned copies are tallied under the book's owning school and identity. The map
                // is not cleared here, so it keeps growing until clearProcessReturnBook runs.
                // Example: two returns of one school's C-1 give that school {C-1: 2}.
                if (!processReturnBook.containsKey(book.getSchool())) {
                    processReturnBook.put(book.getSchool(), new HashMap<String, Integer>());
                }
                HashMap<String, Integer> bookMap = processReturnBook.get(book.getSchool());
                if (bookMap.containsKey(book.getIdentity())) {
                    bookMap.put(book.getIdentity(), bookMap.get(book.getIdentity()) + 1);
                } else {
                    bookMap.put(book.getIdentity(), 1);
                }
            }
        }

        // 借书
        for (String studentNumber : schoolBook.keySet()) {
            ArrayList<Book> bookArrayList = schoolBook.get(studentNumber);
            // Every student with a non-empty queue must be registered, because the Student is
            // dereferenced for each book.
            Student student = students.get(studentNumber);
            for (Book book : bookArrayList) {
                String school = book.getSchool();
                // Records the loan on the student with today's date, which later sets the return
                // deadline. For a B book it also removes the student from the order librarian's
                // request list.
                student.addBook(school, book.getIdentity(), date);

                System.out.println("[" + date + "] purchasing department lent " + school + "-" + book.getIdentity()
                        + " to " + studentNumber);
                // Marks the queued Book object itself as borrowed.
                book.borrow();
                System.out.println("(State) [" + date + "] " + book.getIdentity() + " transfers from normal to borrowed");
                System.out.println("[" + date + "] " + studentNumber + " borrowed " + book.getSchool() + "-"
                        + book.getIdentity() + " from purchasing department");
            }
        }

        //清除returnBook和schoolBook
        returnBook.clear();
        // Clearing must come after the lending pass, because that pass reads schoolBook.
        schoolBook.clear();
    }

    /**
     * Appends n empty lists, indexed 0 to n-1. A second call adds more lists instead of resetting.
     */
    public void init(int n) {
        for (int i = 1; i <= n; i++) {
            order.add(new ArrayList<String>());
        }
    }

    /**
     * Walks the schools by index and prints each identity in first-request order, mapping the
     * index back to a school name through Main.getValueToSchool.
     */
    public void printPurchase(String date) {
        for (int i = 0; i < order.size(); i++) {
            ArrayList<String> temp = order.get(i);
            for (int j = 0; j < temp.size(); j++) {
                System.out.println("[" + date + "] " + Main.getValueToSchool(i) + "-" + temp.get(j)
                        + " got purchased by purchasing department in " + Main.getValueToSchool(i));
            }
        }
    }

    /**
     * Enforces at least three copies per purchased identity: counts of 1 or 2 become 3, and 5
     * stays 5. The final count is added to the school's total on the Shelf and the identity is
     * marked borrowable. The live map is returned, so a later clearPurchaseBook also empties what
     * the caller holds.
     */
    public HashMap<String, HashMap<String, Integer>> processPurchaseBook() {
        for (String school : purchaseBook.keySet()) {
            HashMap<String, Integer> bookMap = purchaseBook.get(school);
            for (String identity : bookMap.keySet()) {
                int val = bookMap.get(identity);
                if (val < 3) {
                    // Replacing the value of an existing key is not a structural change, so
                    // iterating over keySet can continue.
                    bookMap.put(identity, 3);
                }
                shelf.addAllBook(school, identity, bookMap.get(identity));

                shelf.addBookBorrow(school, identity, true);
            }
        }
        return purchaseBook;
    }

    // 清除所有订购书籍数据
    public void clearPurchaseBook() {
        // The per-school lists are emptied but kept, so the size set by init stays valid.
        purchaseBook.clear();
        for (int i = 0; i < order.size(); i++) {
            order.get(i).clear();
        }
    }

    public void addStudent(Student student) {
        // Keyed by student number; registering a second student with the same number replaces the
        // first.
        students.put(student.getStudentNumber(), student);
    }

    public HashMap<String, HashMap<String, Integer>> getProcessReturnBook() {
        // Returns the live map, so callers see later tallies until clearProcessReturnBook runs.
        return processReturnBook;
    }

    public void clearProcessReturnBook() {
        processReturnBook.clear();
    }

}
