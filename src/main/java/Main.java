/*
 * Reads the collection, then one student action per line, and drives the simulated days. When the
 * date moves forward it runs queued requests, transPortOut for the previous day and transPortIn
 * for the day after it. Every third day from the start it prints purchases and lets the arranging
 * librarian work. All departments share one Shelf and are built once as static fields, and each
 * student is registered in all four collaborators the first time they appear.
 */
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

public class Main {


    private static Shelf shelf = new Shelf();

    //采购部门
    private static PurchasingDepartment purchasingDepartment =
            new PurchasingDepartment(shelf);
    //采购馆员
    private static OrderLibrarian orderLibrarian =
            new OrderLibrarian(shelf,purchasingDepartment);
    //物流
    private static LogisticsDivision logisticsDivision = new LogisticsDivision();
    //借书馆员
    private static BorrowLibrarian borrowLibrarian = new BorrowLibrarian(shelf,logisticsDivision);
    //借书终端
    private static Machine machine = new Machine(shelf,logisticsDivision);

    //整理馆员
    private static ArrangeLibrarian arrangeLibrarian = new
            ArrangeLibrarian(machine,borrowLibrarian,orderLibrarian,logisticsDivision,shelf);

    //方便记录
    private static HashMap<String,Student> students = new HashMap<>();

    //将学校名转化为序号
    private static HashMap<String,Integer> schoolMap = new HashMap<>();

    private static HashMap<Integer,String> valueMap = new HashMap<>();

    public static void main(String[] args) {


        Scanner scanner = new Scanner(System.in);

        //首先对图书信息进行读入
        processFirst(scanner);



        // This is the number of action lines that follow; each has a bracketed date, a student
        // number, an opcode and an identity.
        int n = scanner.nextInt();

        //一开始设置上周工作的时间
        Date preWorkDate = new Date(123,0,1);
        //减去三天
        preWorkDate = addDay(preWorkDate,-3);

        //设置前一天的时间
        Date preDate = new Date(123,0,1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        int i=1;

        // Before each pass, preWorkDate is the last arranging day not after the previous command's
        // date, or three days before the start. That offset makes the first +3 step land on the
        // start day.
        while(i<=n){

            //读入一个时间

            String date = scanner.next();

            date = date.replace("[","");
            date = date.replace("]","");

            // The Date constructor stores the year as an offset from 1900 and the month as
            // zero-based, hence the -1900 and -1.
            Date nowDate = new Date(new Integer(date.split("-")[0])-1900,new Integer(date.split("-")[1])-1,
                    new Integer(date.split("-")[2]));

            // On the first command preDate becomes that same day, so no day-change work runs for
            // it.
            if(i==1){
                preDate = new Date(new Integer(date.split("-")[0])-1900,new Integer(date.split("-")[1])-1,
                        new Integer(date.split("-")[2]));
            }

            // Runs when the date moved forward. Only the single day after preDate is passed to
            // transPortIn, even when several days were skipped.
            if(preDate.compareTo(nowDate)<0){
                //处理积压的请求
                orderLibrarian.processRequest();

                //处理当天的发货事件
                purchasingDepartment.transPortOut(sdf.format(preDate.getTime()));

                //前一天进行收货,在日期加一天
                preDate = addDay(preDate,1);

                String time = sdf.format(preDate.getTime());

                purchasingDepartment.transPortIn(time);

                preDate = new Date(new Integer(date.split("-")[0])-1900,new Integer(date.split("-")[1])-1,
                        new Integer(date.split("-")[2]));
            }

            //加三天
            preWorkDate = addDay(preWorkDate,3);

            // Example with arranging days S, S+3 and S+6: a command on S+7 moves preWorkDate to
            // S+3, which runs printPurchase and arrangeBook there. The inner loop then only prints
            // the message for S+6, overshoots to S+9 and steps back to S+6. Only the first
            // arranging day reached gets the real arrangeBook call.
            if(nowDate.compareTo(preWorkDate)>=0){


                String preDateString = sdf.format(preWorkDate.getTime());


                //打印采购部门该天进行的操作
                purchasingDepartment.printPurchase(preDateString);

                System.out.println("["+preDateString+"] "+"arranging librarian arranged all the books");
                //整理馆员开始工作了
                arrangeLibrarian.arrangeBook(preDateString);



                while(nowDate.compareTo(preWorkDate)>0){
                    preWorkDate = addDay(preWorkDate,3);
                    preDateString = sdf.format(preWorkDate.getTime());
                    if(nowDate.compareTo(preWorkDate)>=0){
                        System.out.println("["+preDateString+"] "+"arranging librarian arranged all the books");
                    }
                }

                if(nowDate.compareTo(preWorkDate)<0){
                    preWorkDate = addDay(preWorkDate,-3);
                }


            }else{
                // No arranging day was reached, so the +3 step is undone.
                preWorkDate = addDay(preWorkDate,-3);
            }
            processStudent(scanner,date);
            i++;
        }

        //循环读完之后
        orderLibrarian.processRequest();
        //处理当天的发货事件
        purchasingDepartment.transPortOut(sdf.format(preDate.getTime()));
    }

    /**
     * Unboxing the map value throws NullPointerException for a school that processFirst did not
     * read.
     */
    public static int getSchoolValue(String school){
        return schoolMap.get(school);
    }

    public static String getValueToSchool(int value){
        return valueMap.get(value);
    }

    //合并两个hashmap
    public static void merge(HashMap<String,HashMap<String,Integer>> dest,
                            HashMap<String,HashMap<String,Integer>> src){

        // Adds the src counts into dest per school and identity without altering src. For example,
        // dest {A:{x:1}} plus src {A:{x:2,y:1}} gives {A:{x:3,y:1}}. Missing inner maps are
        // created fresh, so dest never shares an inner map with src.
        for(String key:src.keySet()){
            if(!dest.containsKey(key)){
                dest.put(key,new HashMap<>());
            }
            HashMap<String,Integer> srcMap = src.get(key);
            HashMap<String,Integer> bookMap = dest.get(key);
            for(String identity:srcMap.keySet()){
                if(bookMap.containsKey(identity)){
                    bookMap.put(identity,bookMap.get(identity)+srcMap.get(identity));
                }else{
                    bookMap.put(identity,srcMap.get(identity));
                }
            }
        }
    }

    /**
     * Reads the student number, opcode and identity in that order. A new student is registered
     * with every collaborator before acting, and an unknown opcode is consumed and ignored.
     */
    public static void processStudent(Scanner scanner,String date){
        String opcode;
        String studentNumber = scanner.next();
        if(!students.containsKey(studentNumber)){
            Student student = new Student(
                    studentNumber,machine,borrowLibrarian,orderLibrarian,purchasingDepartment

            );
            students.put(student.getStudentNumber(),student);
            //添加到类
            machine.addStudent(student);
            borrowLibrarian.addStudent(student);
            orderLibrarian.addStudent(student);
            purchasingDepartment.addStudent(student);
        }
        Student student = students.get(studentNumber);
        opcode = scanner.next();
        String identity = scanner.next();
        if(opcode.equals("borrowed")){
            student.borrowBook(date,identity);
        }else if(opcode.equals("smeared")){
            student.smearBook(date,identity);
        }else if(opcode.equals("lost")){
            student.loseBook(date,identity);
        }else if(opcode.equals("returned")){
            student.returnBook(date,identity);
        }
    }

    /**
     * Reads n schools, each as a name, a book count k, then k triples of identity, copy count and
     * a Y/N borrowable flag. Each school's index is its reading position minus one, which the
     * per-school lists sized by init rely on.
     */
    public static void processFirst(Scanner scanner){
        //图书起始信息的读入
        int n = scanner.nextInt();

        //初始化采购部门和采购列表

        purchasingDepartment.init(n);
        orderLibrarian.init(n);

        for(int i=1;i<=n;i++){
            String school = scanner.next();
            int k = scanner.nextInt();
            schoolMap.put(school,i-1);
            valueMap.put(i-1,school);
            for(int j=1;j<=k;j++){
                String identity = scanner.next();
                int val = scanner.nextInt();
                String flag = scanner.next();
                shelf.addBook(school,identity,val);
                //同时记录总藏书数量
                shelf.addAllBook(school,identity,val);
                shelf.addBookBorrow(school,identity,flag.equals("Y"));
            }
        }
    }

    public static Date addDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);//设置起时间
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }
}
