/*
 * Keeps three tables per school and book identity: copies currently on the shelf (books), whether
 * an identity may be lent (bookBorrow), and the total copies the school owns (allBooks). Lending
 * decrements the shelf count and deletes the key at the last copy, so hasBook and queryAllBook
 * test only key presence. Losing a book decrements allBooks in the same way. Batches of counts are
 * folded in through Main.merge: mergeBook for returned copies, and mergeAllBook for owned totals,
 * which also marks the identities borrowable.
 */
import java.util.HashMap;

public class Shelf {
    // 学校当前在架的书及数量 借出去了就减少
    private HashMap<String, HashMap<String, Integer>> books = new HashMap<String, HashMap<String, Integer>>();
    // 是否可借
    private HashMap<String, HashMap<String, Boolean>> bookBorrow = new HashMap<String, HashMap<String, Boolean>>();
    // 学校的全部书
    private HashMap<String, HashMap<String, Integer>> allBooks = new HashMap<String, HashMap<String, Integer>>();

    /***************************
     * 存
     ***************************/
    public void addBook(String school, String identity, int value) {
        // The school map is created on demand, then value is added to any existing count. Example:
        // an existing 2 plus a value of 3 gives 5.
        if (!books.containsKey(school)) {
            books.put(school, new HashMap<String, Integer>());
        }

        HashMap<String, Integer> bookMap = books.get(school);
        if (bookMap.containsKey(identity)) {
            bookMap.put(identity, bookMap.get(identity) + value);
        } else {
            bookMap.put(identity, value);
        }
    }

    /**
     * After the counts are merged, every merged identity is marked borrowable. bookBorrow must
     * already hold a map for each school in booksTemp, because get(school) is dereferenced without
     * a check.
     */
    public void mergeAllBook(HashMap<String, HashMap<String, Integer>> booksTemp) {
        Main.merge(allBooks, booksTemp);
        for (String school : booksTemp.keySet()) {
            HashMap<String, Integer> bookMap = booksTemp.get(school);
            for (String identity : bookMap.keySet()) {
                bookBorrow.get(school).put(identity, true);
            }
        }
    }

    /*
     * 有归还的书
     */
    public void mergeBook(HashMap<String, HashMap<String, Integer>> booksTemp) {
        // Adds the returned copies to the on-shelf counts, school by school and identity by
        // identity.
        Main.merge(books, booksTemp);
    }

    /**
     * Takes one copy off the shelf and returns a new Book for that school and identity, or null
     * when the school or identity has no shelf entry. Example: a count of 2 becomes 1, and a count
     * of 1 removes the key.
     */
    public Book borrowBook(String school, String identity) {
        if (books.containsKey(school)) {
            HashMap<String, Integer> bookMap = books.get(school);
            if (bookMap.containsKey(identity)) {
                int value = bookMap.get(identity);

                if (value == 1) {
                    // 被借光了
                    // 删掉吧 但是再存的时候得记得判断containsKey哦
                    bookMap.remove(identity);
                } else {
                    bookMap.put(identity, value - 1);
                }

                return new Book(school, identity);
            }
        }

        return null;
    }

    /*
     * 只仅在本校中有没有
     */
    public boolean hasBook(String school, String identity) {
        // Looks only at the given school's on-shelf copies, not at its owned total or its
        // borrowable flag.
        if (!books.containsKey(school)) {
            return false;
        }
        if (books.get(school).containsKey(identity)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 增加学校的全部书
     */
    public void addAllBook(String school, String identity, int value) {
        // Same create-then-add pattern as addBook, but on the owned totals that loseBook
        // decrements.
        if (!allBooks.containsKey(school)) {
            allBooks.put(school, new HashMap<String, Integer>());
        }

        HashMap<String, Integer> bookMap = allBooks.get(school);
        if (bookMap.containsKey(identity)) {
            bookMap.put(identity, bookMap.get(identity) + value);
        } else {
            bookMap.put(identity, value);
        }
    }

    /*
     * 设置可借状态
     */
    public void addBookBorrow(String school, String identity, Boolean state) {
        // Overwrites any earlier flag for the identity.
        if (!bookBorrow.containsKey(school)) {
            bookBorrow.put(school, new HashMap<String, Boolean>());
        }

        bookBorrow.get(school).put(identity, state);
    }

    /*
     * 查
     */
    public boolean queryBookFlag(String school, String identity) {
        // An unknown school or identity counts as not borrowable.
        if (!bookBorrow.containsKey(school)) {
            return false;
        }
        if (!bookBorrow.get(school).containsKey(identity)) {
            return false;
        }

        return bookBorrow.get(school).get(identity);
    }

    /*
     * 查
     */
    public Book queryAllBook(String identity) {
        // Returns the first school, in HashMap iteration order, that has a shelf copy and a true
        // flag. That order is not defined, so when several schools qualify the choice is not
        // fixed.
        for (String school : books.keySet()) {
            HashMap<String, Integer> temp = books.get(school);
            if (temp.containsKey(identity) && queryBookFlag(school, identity)) {
                return new Book(school, identity);
            }
        }

        return null;
    }

    /*
     * 本校的全部书中有没有
     */
    public boolean hasAllBook(String school, String identity) {
        // Checks the owned totals, so an identity with every copy lent out still counts here.
        if (!allBooks.containsKey(school)) {
            return false;
        }
        if (allBooks.get(school).containsKey(identity)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 用于丢书
     */
    public void loseBook(String school, String identity) {
        // Lowers the owned total by one and removes the key at the last copy. On-shelf counts are
        // left unchanged.
        if (allBooks.containsKey(school)) {
            HashMap<String, Integer> bookMap = allBooks.get(school);
            if (bookMap.containsKey(identity)) {
                int value = bookMap.get(identity);
                if (value == 1) {
                    bookMap.remove(identity);
                } else {
                    bookMap.put(identity, value - 1);
                }
            }
        }
    }
}
