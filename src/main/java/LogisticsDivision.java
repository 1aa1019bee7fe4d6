/*
 * Counts smeared books per school and identity as they are handed in. ArrangeLibrarian merges this
 * map into the arranging pool and then clears it, so each copy goes back only once.
 */
import java.util.HashMap;

public class LogisticsDivision {

    private HashMap<String,HashMap<String,Integer>> books = new HashMap<>();

    public void addBook(String school,String identity){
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

    public HashMap<String,HashMap<String,Integer>> getBooks(){
        return books;
    }

    public void clearBook(){
        books.clear();
    }
}
