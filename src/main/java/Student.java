/*
 * Models a student who borrows, loses, smears and returns books, printing each event, state and
 * sequence line. Borrowing starts with a Machine query; available B books come from the
 * BorrowLibrarian, C books from the Machine, and a failed query files a request with the
 * OrderLibrarian. Held books sit in bbooks and cbooks, keyed by identity, each stamped with its
 * loan date. On return that date is checked against a 30-day limit for B or a 60-day limit for C,
 * the book goes back to the librarian or machine if it is from the student's own school or to the
 * PurchasingDepartment otherwise, and smeared books are repaired.
 */
import java.util.Calendar;
import java.util.HashMap;

public class Student {
    private String studentNumber;
    private String school;

    private Machine machine;
    private BorrowLibrarian borrowLibrarian;
    private OrderLibrarian orderLibrarian;
    private PurchasingDepartment purchasingDepartment;

    // 借到的B类书
    private HashMap<String, Book> bbooks = new HashMap<String, Book>();
    // 借到的C类书
    private HashMap<String, Book> cbooks = new HashMap<String, Book>();

    public String getStudentNumber() {
        return studentNumber;
    }

    /**
     * True while any B book is held; PurchasingDepartment uses it to allow one B book per student.
     */
    public boolean hasBBook() {
        return !bbooks.isEmpty();
    }

    /**
     * C books are limited per identity only.
     */
    public boolean hasCBook(String identity) {
        return cbooks.containsKey(identity);
    }

    /**
     * Records a book delivered by the PurchasingDepartment. The type is the identity text before
     * the first hyphen, and date becomes the loan start used for the return deadline.
     */
    public void addBook(String school, String identity, String date) {
        String type = identity.split("-")[0];
        Book book = new Book(school, identity);
        book.setDate(date);
        if (type.equals("B")) {
            bbooks.put(identity, book);
            // 在求书名单里的话就删去
            orderLibrarian.clearStudentBookB(studentNumber);
        } else if (type.equals("C")) {
            cbooks.put(identity, book);
        }
    }

    /**
     * The query lines are printed before the Machine is asked, whatever the answer. A false answer
     * turns into a request at the OrderLibrarian stamped with this time.
     */
    public void borrowBook(String time, String identity) {
        System.out.println("[" + time + "] " + studentNumber + " queried " + identity + " from self-service machine");
        System.out.println("(Sequence) [" + time + "] Student sends a message to Machine");
        System.out.println("[" + time + "] self-service machine provided information of " + identity);
        System.out.println("(Sequence) [" + time + "] Machine sends a message to Student");

        // The query is made against the student's own school.
        boolean res = machine.queryBook(school, studentNumber, identity);

        if (res) {
            // A类这里就不处理了
            String type = identity.split("-")[0];
            if (type.equals("B")) {
                System.out.println("(Sequence) [" + time + "] Student sends a message to Machine");
                // A null result means the librarian refused, and only the refusal lines are
                // printed.
                Book book = borrowLibrarian.borrowBook(studentNumber, identity);
                // 能够借阅的话 维护图书馆借阅列表 修改书籍状态 求书名单
                if (book != null) {
                    System.out.println("[" + time + "] borrowing and returning librarian lent "
                            + studentNumber.split("-")[0] + "-" + identity + " to " + studentNumber);
                    book.borrow();
                    System.out.println("(State) [" + time + "] " + identity + " transfers from normal to borrowed");
                    System.out.println("(Sequence) [" + time + "] Machine sends a message to Student");
                    System.out.println("[" + time + "] " + studentNumber + " borrowed " + studentNumber.split("-")[0]
                            + "-" + identity + " from borrowing and returning librarian");
                    // 借出去之后学生要修改自己的书籍列表
                    book.setDate(time);
                    // The loan date is set just before the book is stored, so a later return
                    // measures the 30 days from this time.
                    bbooks.put(identity, book);
                    // Once a B book is obtained, any pending B request for this student is
                    // dropped.
                    orderLibrarian.clearStudentBookB(studentNumber);
                } else {
                    System.out.println("[" + time + "] borrowing and returning librarian refused lending "
                            + studentNumber.split("-")[0] + "-" + identity + " to " + studentNumber);
                    System.out.println("(State) [" + time + "] " + identity + " transfers from normal to normal");
                    System.out.println("(Sequence) [" + time + "] Machine sends a message to Student");
                }
            } else if (type.equals("C")) {
                processBorrowC(time, identity);
            }

        } else {
            orderLibrarian.addRequest(studentNumber, identity, time);
        }
    }

    /**
     * Asks the Machine for a copy. On success the Book is marked borrowed, dated and stored in
     * cbooks; on null only the refusal lines print.
     */
    public void processBorrowC(String time, String identity) {

        System.out.println("(Sequence) [" + time + "] Student sends a message to BorrowLibrarian");

        // 从机器上借
        Book book = machine.borrowBook(studentNumber, identity);
        if (book != null) {
            System.out.println("[" + time + "] self-service machine lent " + studentNumber.split("-")[0] + "-"
                    + identity + " to " + studentNumber);
            book.borrow();
            book.setDate(time);
            System.out.println("(State) [" + time + "] " + identity + " transfers from normal to borrowed");
            System.out.println("(Sequence) [" + time + "] BorrowLibrarian sends a message to Student");
            System.out.println("[" + time + "] " + studentNumber + " borrowed " + studentNumber.split("-")[0] + "-"
                    + identity + " from self-service machine");

            cbooks.put(identity, book);
        } else {
            System.out.println("[" + time + "] self-service machine refused lending " + studentNumber.split("-")[0]
                    + "-" + identity + " to " + studentNumber);
            System.out.println("(State) [" + time + "] " + identity + " transfers from normal to normal");
            System.out.println("(Sequence) [" + time + "] BorrowLibrarian sends a message to Student");
        }

    }

    // 丢书了 从机器处登记丢失并罚款
    public void loseBook(String time, String identity) {
        // The student must hold the identity in bbooks or cbooks, because the held Book is looked
        // up and dereferenced. The Machine is told the owning school recorded on the held Book,
        // then the book is marked lost and dropped. The two fine lines print for any identity,
        // including ones that match neither branch.
        String type = identity.split("-")[0];
        if (type.equals("B")) {
            machine.loseBook(bbooks.get(identity).getSchool(), identity);
            bbooks.get(identity).lose();
            System.out.println("(State) [" + time + "] " + identity + " transfers from normal to lost");
            bbooks.remove(identity);
        } else if (type.equals("C")) {
            machine.loseBook(cbooks.get(identity).getSchool(), identity);
            cbooks.get(identity).lose();
            System.out.println("(State) [" + time + "] " + identity + " transfers from normal to lost");

            cbooks.remove(identity);
        }

        System.out.println("[" + time + "] " + studentNumber + " got punished by borrowing and returning librarian");
        System.out.println("[" + time + "] borrowing and returning librarian received " + studentNumber + "'s fine");
    }

    // 涂鸦了 惩罚在还书的时候处理
    public void smearBook(String date, String identity) {
        // Only marks the held Book as smeared and prints the state change. The fine and the repair
        // happen in returnBook or processC.
        String type = identity.split("-")[0];
        if (type.equals("B")) {
            bbooks.get(identity).smearBook();
            System.out.println("(State) [" + date + "] " + identity + " transfers from normal to smeared");
        } else if (type.equals("C")) {
            cbooks.get(identity).smearBook();
            System.out.println("(State) [" + date + "] " + identity + " transfers from normal to smeared");
        }
        // A类不用管

        // 之后就是还书的处理了
    }

    public Student(String studentNumber, Machine machine, BorrowLibrarian borrowLibrarian,
            OrderLibrarian orderLibrarian, PurchasingDepartment purchasingDepartment) {
        this.studentNumber = studentNumber;
        // The school is the student-number prefix before the first hyphen. It decides own versus
        // other-school books on return and which school borrowBook queries.
        school = studentNumber.split("-")[0];

        this.machine = machine;
        this.borrowLibrarian = borrowLibrarian;
        this.orderLibrarian = orderLibrarian;
        this.purchasingDepartment = purchasingDepartment;
    }

    // 还书 B类还给借还馆员 C类还给自助机
    public void returnBook(String time, String identity) {

        // The B book must be held in bbooks, because the Book is dereferenced with no null check.
        String type = identity.split("-")[0];

        if (type.equals("B")) {
            // 直接知道这本书
            Book book = bbooks.get(identity);
            // The smear fine prints before the lateness check, so a book that is both smeared and
            // late produces two pairs of fine lines.
            if (book.isSmeared()) {
                System.out.println(
                        "[" + time + "] " + studentNumber + " got punished by borrowing and returning librarian");
                System.out.println(
                        "[" + time + "] borrowing and returning librarian received " + studentNumber + "'s fine");
            }

            // 借书时间
            String date = book.getDate();
            // The month is zero-based in Calendar, hence the -1. calendar2 is a clone of
            // calendar, so both keep one time of day and the comparison is by date.
            Calendar calendar = Calendar.getInstance();
            // Both dates are split on hyphens as year, month and day.
            calendar.set(new Integer(date.split("-")[0]), new Integer(date.split("-")[1]) - 1,
                    new Integer(date.split("-")[2]));

            Calendar calendar2 = (Calendar) calendar.clone();
            calendar2.set(new Integer(time.split("-")[0]), new Integer(time.split("-")[1]) - 1,
                    new Integer(time.split("-")[2]));
            // B类借期30天
            calendar.add(Calendar.DAY_OF_YEAR, 30);

            // Only a return strictly after the deadline is fined; returning on the deadline day
            // compares equal and passes.
            if (calendar2.compareTo(calendar) > 0) {
                // 晚了 罚

                System.out.println(
                        "[" + time + "] " + studentNumber + " got punished by borrowing and returning librarian");
                System.out.println(
                        "[" + time + "] borrowing and returning librarian received " + studentNumber + "'s fine");

            }

            bbooks.remove(identity);
            // 无论超没超 都还
            System.out.println("[" + time + "] " + studentNumber + " returned " + book.getSchool() + "-" + identity
                    + " to borrowing and returning librarian");
            System.out.println("[" + time + "] borrowing and returning librarian collected " + book.getSchool() + "-"
                    + identity + " from " + studentNumber);
            // A smeared book stays smeared at this point; only a clean book goes back to normal
            // through returnBook.
            if (book.isSmeared()) {
                System.out.println("(State) [" + time + "] " + book.getIdentity() + " transfers from smeared to smeared");
            } else {
                book.returnBook();
                System.out
                        .println("(State) [" + time + "] " + book.getIdentity() + " transfers from borrowed to normal");
            }

            // 外校的书交给采购部 本校的书交给借还馆员
            if (!book.getSchool().equals(school)) {
                // Another school's book waits here for transPortOut and transPortIn; an own-school
                // book goes straight back to the librarian together with its current smeared flag.
                purchasingDepartment.addReturnBook(studentNumber, book);
            } else {
                borrowLibrarian.addBook(school, identity, book.isSmeared());

            }

            // 处理涂鸦
            if (book.isSmeared()) {
                System.out.println(
                        "[" + time + "] " + book.getSchool() + "-" + identity + " got repaired by logistics division in "
                                + school);
                // The repair comes after the hand-off, so the smeared flag passed to the librarian
                // was read before it.
                book.repair();
                System.out
                        .println("(State) [" + time + "] " + book.getIdentity() + " transfers from smeared to normal");
            }
        } else if (type.equals("C")) {
            // C books have their own routine because they are returned to the self-service
            // machine.
            processC(time, identity);
        }

    }

    // C类书在自助机归还
    public void processC(String time, String identity) {

        // Follows the B path with a 60-day limit, and the Machine takes the place of the
        // librarian. The book must be held in cbooks, and it is removed before the deadline check.
        Book book = cbooks.get(identity);
        if (book.isSmeared()) {
            System.out.println("[" + time + "] " + studentNumber + " got punished by borrowing and returning librarian");
            System.out
                    .println("[" + time + "] borrowing and returning librarian received " + studentNumber + "'s fine");
        }
        cbooks.remove(identity);
        String date = book.getDate();
        Calendar calendar = Calendar.getInstance();
        calendar.set(new Integer(date.split("-")[0]), new Integer(date.split("-")[1]) - 1,
                new Integer(date.split("-")[2]));

        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.set(new Integer(time.split("-")[0]), new Integer(time.split("-")[1]) - 1,
                new Integer(time.split("-")[2]));
        // C类借期60天
        calendar.add(Calendar.DAY_OF_YEAR, 60);

        if (calendar2.compareTo(calendar) > 0) {
            // 晚了 罚

            System.out
                    .println("[" + time + "] " + studentNumber + " got punished by borrowing and returning librarian");
            System.out.println(
                    "[" + time + "] borrowing and returning librarian received " + studentNumber + "'s fine");

        }

        // 无论超没超 都还
        System.out.println("[" + time + "] " + studentNumber + " returned " + book.getSchool() + "-" + identity
                + " to self-service machine");
        System.out.println("[" + time + "] self-service machine collected " + book.getSchool() + "-" + identity + " from "
                + studentNumber);
        if (book.isSmeared()) {
            System.out.println("(State) [" + time + "] " + book.getIdentity() + " transfers from smeared to smeared");
        } else {
            book.returnBook();
            System.out.println("(State) [" + time + "] " + book.getIdentity() + " transfers from borrowed to normal");
        }

        // 外校的书交给采购部 本校的书放回机器
        if (!book.getSchool().equals(school)) {
            purchasingDepartment.addReturnBook(studentNumber, book);
        } else {
            // An own-school C book goes back into the machine with its smeared flag read before
            // the repair below.
            machine.addBook(school, identity, book.isSmeared());

        }

        // 处理涂鸦
        if (book.isSmeared()) {
            System.out.println(
                    "[" + time + "] " + book.getSchool() + "-" + identity + " got repaired by logistics division in "
                            + school);
            // Repairing after the hand-off mirrors the B path, so the printed order is: collected,
            // then repaired.
            book.repair();
            System.out.println("(State) [" + time + "] " + book.getIdentity() + " transfers from smeared to normal");
        }
    }

    /**
     * Empty body, so calling it has no effect; the same holds for the three methods below.
     */
    public void getQuery() {

    }

    public void getBorrow() {

    }

    public void getRefuse() {

    }

    public void getOrderedBook() {

    }

}
