/*
 * Checks BorrowEntry's comma-separated form of student, book, date and a 0 or 1 read flag,
 * including a round trip through fromCSV, its rejection of lines that do not split into four
 * fields, and the overdue rule counted from today.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class BorrowEntryTest {

    @Test
    void csvRoundTripKeepsTheReadFlag() {
        BorrowEntry entry = new BorrowEntry("Ali", "Nutuk", "01/02/2024");
        assertEquals("Ali,Nutuk,01/02/2024,0", entry.toCSV());
        entry.markAsRead();
        BorrowEntry back = BorrowEntry.fromCSV(entry.toCSV());
        assertEquals("Ali,Nutuk,01/02/2024,1", back.toCSV());
        assertTrue(back.isRead());
        assertFalse(BorrowEntry.fromCSV("Ali,Nutuk,01/02/2024,0").isRead());
    }

    @Test
    void lineThatDoesNotSplitIntoFourPartsIsRejected() {
        assertNull(BorrowEntry.fromCSV("Ali,Nutuk,01/02/2024"));
        // A comma inside the name splits the line into five fields, so it is refused like a short
        // line.
        assertNull(BorrowEntry.fromCSV("Ali, Veli,Nutuk,01/02/2024,0"));
    }

    @Test
    void overdueAfterMoreThanFifteenDaysOnly() {
        // Exactly 15 days back is still on time; 16 is overdue.
        assertFalse(daysAgo(15).isOverdue());
        assertTrue(daysAgo(16).isOverdue());
        // A date not in dd/MM/yyyy form counts as not overdue rather than raising an error.
        assertFalse(new BorrowEntry("Ali", "Nutuk", "2024-02-01").isOverdue());
    }

    private static BorrowEntry daysAgo(int days) {
        return new BorrowEntry("Ali", "Nutuk", LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
    }
}
