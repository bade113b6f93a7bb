/*
 * Holds one loan of a book to a student, with the loan date kept as day/month/year text and a read
 * flag. Each loan converts to and from a four-field comma line, and isOverdue judges its age from
 * the stored date.
 */
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

class BorrowEntry {
    private String student;
    private String book;
    private String date;
    private boolean isRead;

public BorrowEntry(String student, String book, String date) {
        this.student = student;
        this.book = book;
        this.date = date;
        this.isRead = false;
    }
 public String getStudent() {
        return student;
    }

     public String getBook() {
        return book;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return isRead;
    }

    public void markAsRead() {
        this.isRead = true;
    }

    public String toString() {
        return "Öğrenci: " + student + ", Kitap: " + book + ", Tarih: " + date;
    }

    public String toCSV() {
        // Fields are joined unescaped, and the read flag is written as "1" or "0".
        return student + "," + book + "," + date + "," + (isRead ? "1" : "0");
    }

    public static BorrowEntry fromCSV(String csvLine) {
        // A name containing a comma yields more than four parts, so null is returned. Any flag
        // other than "1" reads as unread.
        String[] parts = csvLine.split(",");
        if (parts.length == 4) {
            BorrowEntry entry = new BorrowEntry(parts[0], parts[1], parts[2]);
            entry.isRead = parts[3].equals("1");
            return entry;
        }
        return null;
    }

 public boolean isOverdue() {
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    try {
        LocalDate borrowDate = LocalDate.parse(date, formatter);  // Kitap alındığı tarihi al
        LocalDate currentDate = LocalDate.now();  // Şu anki tarihi al

        // 15 gün sonrası
        if (ChronoUnit.DAYS.between(borrowDate, currentDate) > 15) {
            return true;  // 15 günden fazla geçmişse gecikmiş say
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return false;
}

}
