/*
 * Drives the program end to end: each case writes a stdin script of school holdings and dated
 * events, runs Main as a child JVM, and checks the printed log lines. run builds the input, feeds
 * it to the child and returns its output split into lines, which the cases then check with has for
 * exact lines and mentions for substrings. The cases cover lending limits by book type, returns
 * and overdue fines, smeared and lost books, transport between schools, ordering and purchase,
 * arranging-day catch-up, and skipped events.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Each case runs Main in a fresh JVM, as users run it, since Main keeps its departments in
 * static fields.
 */
public class MainTest {

    /**
     * Input is the holdings line, then the event count, then one event per line, with a trailing
     * newline; for example run("1 S1 1 B-1 1 N", "e") sends "1 S1 1 B-1 1 N\n1\ne\n".
     */
    private static List<String> run(String books, String... events) throws Exception {
        // Uses the java launcher of the JVM running the tests, so the child runs on the same Java.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The classpath is the directory or jar holding the compiled Main; going through toURI
        // turns an escaped location, such as one with spaces, into a usable path.
        String classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // Merging stderr into stdout puts any stack trace into the returned lines and into the
        // failure message.
        Process process = new ProcessBuilder(java, "-cp", classes, "Main").redirectErrorStream(true).start();
        // Closing stdin through try-with-resources gives the child end of input; if it stayed
        // open, a child still reading would block and readAllBytes below would wait forever.
        try (OutputStream in = process.getOutputStream()) {
            String input = books + "\n" + events.length + "\n" + String.join("\n", events) + "\n";
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Reads until the child closes its output; this happens before waitFor, so a full pipe
        // cannot stall the child.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit status fails the case and shows the whole output.
        assertEquals(0, process.waitFor(), out);
        // Splitting on \R accepts both \n and \r\n endings, so lines compare exactly on any
        // platform.
        return Arrays.asList(out.split("\\R"));
    }

    /**
     * Each line must match a whole output line; order is not checked, and a failure names the
     * missing line and prints all output.
     */
    private static void has(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), "missing: " + line + "\n" + String.join("\n", out));
        }
    }

    /**
     * Substring match over every line, used mostly to assert that something never happens.
     */
    private static boolean mentions(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    public void bBookIsLentOnceAtOwnSchool() throws Exception {
        // Holdings: one school, S1, with two kinds, each given as id, copy count and a Y/N flag.
        // Lent ids gain the school prefix, so B-1 prints as S1-B-1. The second B borrow by the
        // same student is refused.
        List<String> out = run("1 S1 2 B-1 1 N B-2 1 N",
                "[2023-01-01] S1-1 borrowed B-1", "[2023-01-01] S1-1 borrowed B-2");
        has(out, "[2023-01-01] borrowing and returning librarian lent S1-B-1 to S1-1",
                "[2023-01-01] S1-1 borrowed S1-B-1 from borrowing and returning librarian",
                "[2023-01-01] borrowing and returning librarian refused lending S1-B-2 to S1-1");
    }

    @Test
    public void cBookComesFromMachineOncePerId() throws Exception {
        // Two copies exist, yet a second borrow of the same id by the same student is refused.
        List<String> out = run("1 S1 1 C-1 2 N",
                "[2023-01-01] S1-1 borrowed C-1", "[2023-01-01] S1-1 borrowed C-1");
        has(out, "[2023-01-01] self-service machine lent S1-C-1 to S1-1",
                "[2023-01-01] S1-1 borrowed S1-C-1 from self-service machine",
                "[2023-01-01] self-service machine refused lending S1-C-1 to S1-1");
    }

    @Test
    public void returnOnTimeIsShelvedOnArrangingDay() throws Exception {
        // Both books are returned on 01-02 and lent to S1-2 on 01-04, and no fine appears after a
        // one-day loan.
        List<String> out = run("1 S1 2 B-1 1 N C-1 1 N",
                "[2023-01-01] S1-1 borrowed B-1", "[2023-01-01] S1-1 borrowed C-1",
                "[2023-01-02] S1-1 returned B-1", "[2023-01-02] S1-1 returned C-1",
                "[2023-01-04] S1-2 borrowed B-1", "[2023-01-04] S1-2 borrowed C-1");
        has(out, "[2023-01-02] S1-1 returned S1-B-1 to borrowing and returning librarian",
                "(State) [2023-01-02] B-1 transfers from borrowed to normal",
                "[2023-01-02] S1-1 returned S1-C-1 to self-service machine",
                "(State) [2023-01-02] C-1 transfers from borrowed to normal",
                "[2023-01-04] borrowing and returning librarian lent S1-B-1 to S1-2",
                "[2023-01-04] self-service machine lent S1-C-1 to S1-2");
        assertFalse(mentions(out, "fine"));
    }

    @Test
    public void overdueReturnIsFinedByTypeLoanPeriod() throws Exception {
        // Every loan starts 2023-01-01. B is due after 30 days, on 01-31, so S1-4 is not fined but
        // S1-1 on 03-01 is. C is due after 60 days: 31 days to 02-01 plus 29 to 03-02, so S1-3 is
        // not fined but S1-2 on 04-01 is.
        List<String> out = run("1 S1 2 B-1 2 N C-1 2 N",
                "[2023-01-01] S1-1 borrowed B-1", "[2023-01-01] S1-4 borrowed B-1",
                "[2023-01-01] S1-2 borrowed C-1", "[2023-01-01] S1-3 borrowed C-1",
                "[2023-01-31] S1-4 returned B-1", "[2023-03-01] S1-1 returned B-1",
                "[2023-03-02] S1-3 returned C-1", "[2023-04-01] S1-2 returned C-1");
        has(out, "[2023-03-01] S1-1 got punished by borrowing and returning librarian",
                "[2023-03-01] borrowing and returning librarian received S1-1's fine",
                "[2023-04-01] S1-2 got punished by borrowing and returning librarian",
                "[2023-04-01] borrowing and returning librarian received S1-2's fine");
        // Returned on the due day itself: 30 days for B, 60 for C.
        assertFalse(mentions(out, "S1-3 got punished") || mentions(out, "S1-4 got punished"));
    }

    @Test
    public void smearedBookIsFinedRepairedAndShelved() throws Exception {
        // A book smeared while out moves from normal to smeared. On return the borrower is fined
        // and logistics repairs it back to normal, so it can be lent again on 01-04.
        List<String> out = run("1 S1 1 B-1 1 N",
                "[2023-01-01] S1-1 borrowed B-1", "[2023-01-02] S1-1 smeared B-1",
                "[2023-01-02] S1-1 returned B-1", "[2023-01-04] S1-2 borrowed B-1");
        has(out, "(State) [2023-01-02] B-1 transfers from normal to smeared",
                "[2023-01-02] S1-1 got punished by borrowing and returning librarian",
                "[2023-01-02] borrowing and returning librarian received S1-1's fine",
                "(State) [2023-01-02] B-1 transfers from smeared to smeared",
                "[2023-01-02] S1-B-1 got repaired by logistics division in S1",
                "(State) [2023-01-02] B-1 transfers from smeared to normal",
                "[2023-01-04] borrowing and returning librarian lent S1-B-1 to S1-2");
    }

    @Test
    public void lostBookIsFinedAndLeavesTheHoldings() throws Exception {
        // Losing the only copy fines the borrower, and on 01-04 the purchasing department buys
        // S1-C-1.
        List<String> out = run("1 S1 1 C-1 1 N",
                "[2023-01-01] S1-1 borrowed C-1", "[2023-01-02] S1-1 lost C-1",
                "[2023-01-02] S1-2 borrowed C-1", "[2023-01-04] S1-3 borrowed C-1");
        has(out, "(State) [2023-01-02] C-1 transfers from normal to lost",
                "[2023-01-02] S1-1 got punished by borrowing and returning librarian",
                "[2023-01-02] borrowing and returning librarian received S1-1's fine",
                "[2023-01-04] S1-C-1 got purchased by purchasing department in S1");
    }

    @Test
    public void bookOnlyOtherSchoolHasIsTransportedBothWays() throws Exception {
        // Only S2 holds B-2, flagged Y. It is sent out on 01-02, received and lent in S1 on 01-03,
        // and sent back on the same day it is returned. S2 receives it on 01-04 and lends it to
        // S2-1.
        List<String> out = run("2 S1 1 B-1 1 N S2 1 B-2 1 Y",
                "[2023-01-02] S1-1 borrowed B-2", "[2023-01-03] S1-1 returned B-2",
                "[2023-01-04] S2-1 borrowed B-2");
        has(out, "[2023-01-02] S2-B-2 got transported by purchasing department in S2",
                "[2023-01-03] S2-B-2 got received by purchasing department in S1",
                "[2023-01-03] purchasing department lent S2-B-2 to S1-1",
                "[2023-01-03] S1-1 borrowed S2-B-2 from purchasing department",
                "[2023-01-03] S2-B-2 got transported by purchasing department in S1",
                "[2023-01-04] S2-B-2 got received by purchasing department in S2",
                "[2023-01-04] borrowing and returning librarian lent S2-B-2 to S2-1");
    }

    @Test
    public void bookNoSchoolHasIsOrderedAndPurchased() throws Exception {
        // C-9 exists nowhere, so S1-1's order is bought and handed over on 01-04. S1-2 and S1-3
        // are also served by the machine that day, so the purchase stocks more than one copy.
        List<String> out = run("1 S1 1 B-1 1 N",
                "[2023-01-02] S1-1 borrowed C-9", "[2023-01-04] S1-2 borrowed C-9",
                "[2023-01-04] S1-3 borrowed C-9");
        has(out, "[2023-01-02] S1-1 ordered S1-C-9 from ordering librarian",
                "[2023-01-02] ordering librarian recorded S1-1's order of S1-C-9",
                "[2023-01-04] ordering librarian lent S1-C-9 to S1-1",
                "[2023-01-04] S1-1 borrowed S1-C-9 from ordering librarian",
                "[2023-01-04] self-service machine lent S1-C-9 to S1-2",
                "[2023-01-04] self-service machine lent S1-C-9 to S1-3");
        // The purchase line must be present and come before that day's arranging line.
        int purchased = out.indexOf("[2023-01-04] S1-C-9 got purchased by purchasing department in S1");
        assertTrue(purchased >= 0 && purchased < out.indexOf("[2023-01-04] arranging librarian arranged all the books"));
    }

    @Test
    public void skippedArrangingDaysAreCaughtUp() throws Exception {
        // Arranging days fall every third day from 01-01. The days with no events up to 01-08
        // still get their arranging lines, and 01-08 is not one of them.
        List<String> out = run("1 S1 1 B-1 1 N",
                "[2023-01-01] S1-1 borrowed B-1", "[2023-01-08] S1-1 returned B-1");
        assertEquals(Arrays.asList("[2023-01-01] arranging librarian arranged all the books",
                "[2023-01-04] arranging librarian arranged all the books",
                "[2023-01-07] arranging librarian arranged all the books"),
                out.stream().filter(line -> line.contains("arranged")).collect(Collectors.toList()));
    }

    @Test
    public void ordersAreLimitedAndNotRepeated() throws Exception {
        // S1-1 asks for four missing books on one day and the fourth order is not recorded. S1-2
        // asks for C-6 on two days. B-5 exists only at S2, flagged N, and is ordered rather than
        // transported.
        List<String> out = run("2 S1 1 B-1 1 N S2 1 B-5 1 N",
                "[2023-01-01] S1-1 borrowed C-6", "[2023-01-01] S1-1 borrowed C-7",
                "[2023-01-01] S1-1 borrowed C-8", "[2023-01-01] S1-1 borrowed C-9",
                "[2023-01-01] S1-2 borrowed C-6", "[2023-01-01] S1-3 borrowed B-5",
                "[2023-01-02] S1-2 borrowed C-6", "[2023-01-03] S1-1 borrowed B-1");
        has(out, "[2023-01-01] ordering librarian recorded S1-1's order of S1-C-8",
                "[2023-01-01] ordering librarian recorded S1-3's order of S1-B-5");
        assertFalse(mentions(out, "S1-1's order of S1-C-9"));
        // Exactly one recorded line, so a repeated request does not add an order.
        assertEquals(1, out.stream().filter(line -> line.contains("recorded S1-2's order of S1-C-6")).count());
        assertFalse(mentions(out, "transported"));
    }

    @Test
    public void gettingBBookCancelsOtherBOrders() throws Exception {
        // Getting B-1 on 01-02 drops S1-1's pending B-9 order, so nothing is purchased or lent by
        // the ordering librarian.
        List<String> out = run("1 S1 1 B-1 1 N",
                "[2023-01-01] S1-1 borrowed B-9", "[2023-01-02] S1-1 borrowed B-1",
                "[2023-01-04] S1-1 returned B-1");
        has(out, "[2023-01-01] ordering librarian recorded S1-1's order of S1-B-9");
        assertFalse(mentions(out, "purchased"));
        assertFalse(mentions(out, "ordering librarian lent"));

        // Cancelling again leaves the other student's purchase of the same book alone.
        out = run("1 S1 1 B-1 2 N",
                "[2023-01-02] S1-1 borrowed B-9", "[2023-01-02] S1-2 borrowed B-9",
                "[2023-01-03] S1-1 borrowed B-1", "[2023-01-03] S1-1 returned B-1",
                "[2023-01-03] S1-1 borrowed B-1", "[2023-01-04] S1-3 borrowed B-1");
        // S2-1's order still arrives on 01-04, and S1-1 gets no B-9 after borrowing B-1 twice.
        has(out, "[2023-01-04] ordering librarian lent S1-B-9 to S1-2");
        assertFalse(mentions(out, "lent S1-B-9 to S1-1"));
    }

    @Test
    public void aBookIsOnlyQueriedAndUnknownOpcodeIsSkipped() throws Exception {
        // The A book is only queried, and the unrecognised "read" event is skipped without
        // stopping the later borrow.
        List<String> out = run("1 S1 2 A-1 1 Y B-1 1 N",
                "[2023-01-01] S1-1 borrowed A-1", "[2023-01-01] S1-1 read B-1",
                "[2023-01-01] S1-1 borrowed B-1");
        has(out, "[2023-01-01] S1-1 queried A-1 from self-service machine",
                "[2023-01-01] borrowing and returning librarian lent S1-B-1 to S1-1");
        // No output line ends in a lending of A-1 to anyone.
        assertFalse(mentions(out, "A-1 to"));
    }
}
