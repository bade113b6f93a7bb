/*
 * Drives the main menu end to end on the Swing event thread: each test seeds or deletes the CSV
 * data files, builds a fresh app and menu, presses menu buttons, answers the option panes and
 * popup menus they raise, then checks what is shown and what ends up on disk. Buttons whose action
 * opens a modal dialog are clicked with invokeLater, because clicking inside invokeAndWait would
 * block until the dialog closes. The polling helper waitFor, through showing, finds each dialog or
 * frame in any open window, and onEdt runs every Swing read or write on the event thread and
 * rethrows its exceptions in the test thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The menu's jobs, run as a user would: AnaMenu built on a real LibraryTrackerApp, its buttons
 * clicked and its dialogs answered. user.home points under target/ (see pom.xml).
 */
class AnaMenuTest {
    private LibraryTrackerApp app;
    private AnaMenu menu;

    @BeforeEach
    void closeWindowsAndDeleteData() throws Exception {
        // Every window left by an earlier test is disposed because showing searches all windows
        // and could otherwise find a stale dialog or frame with the same title.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
        // Removing the three data files makes every test start with no students, books or entries
        // unless it writes them itself.
        for (String file : List.of(LibraryTrackerApp.BORROW_ENTRIES_FILE_NAME, LibraryTrackerApp.STUDENTS_FILE_NAME, LibraryTrackerApp.BOOKS_FILE_NAME)) {
            Files.deleteIfExists(Path.of(file));
        }
    }

    @Test
    void studentIsAddedAndSavedAndBlankNameIsRefused() throws Exception {
        open();
        press("ÖĞRENCİ EKLE");
        // The blank input makes answer return the prompt's own message; the app then raises a
        // second pane, the refusal, which answer(null) reads and closes.
        assertEquals("Yeni öğrenci adı:", answer("   "));
        assertEquals("Öğrenci adı boş olamaz!", answer(null));

        press("ÖĞRENCİ EKLE");
        // The result is ignored here; the confirmation read on the next line only appears after a
        // valid name.
        answer("Ayşe Yılmaz");
        assertEquals("Öğrenci eklendi!", answer(null));
        // Both the saved file and the in-memory list must hold exactly the one name.
        assertEquals(List.of("Ayşe Yılmaz"), lines(LibraryTrackerApp.STUDENTS_FILE_NAME));
        assertEquals(List.of("Ayşe Yılmaz"), app.students);
    }

    @Test
    void bookIsAddedAndSavedAndBlankTitleIsRefused() throws Exception {
        open();
        press("KİTAP EKLE");
        // An empty string is refused just like a whitespace-only name.
        answer("");
        assertEquals("Kitap adı boş olamaz!", answer(null));

        press("KİTAP EKLE");
        answer("Çalıkuşu");
        assertEquals("Kitap eklendi!", answer(null));
        assertEquals(List.of("Çalıkuşu"), lines(LibraryTrackerApp.BOOKS_FILE_NAME));
        assertEquals(List.of("Çalıkuşu"), app.books);
    }

    @Test
    void quickEntryAddsOneEntryPerChosenBookDatedToday() throws Exception {
        // Files are written before open() so the new app loads them when it is built.
        write(LibraryTrackerApp.STUDENTS_FILE_NAME, "Ali", "Zeynep");
        write(LibraryTrackerApp.BOOKS_FILE_NAME, "Sefiller", "Suç ve Ceza", "Nutuk");
        open();
        press("GİRİŞ EKLE");
        JFrame frame = frame("Kolay Giriş Ekle");
        AbstractButton ok = onEdt(() -> find(frame, AbstractButton.class, b -> "Tamam".equals(b.getText())));
        // Deferred, because with nothing selected the click raises a modal warning that would
        // block an onEdt call.
        SwingUtilities.invokeLater(ok::doClick);
        assertEquals("Lütfen öğrenci ve en az bir kitap seçin!", answer(null));

        JList<?> students = list(frame, 0);
        JList<?> books = list(frame, 1);
        onEdt(() -> {
            // The first text field found depth-first in the frame is taken to be the book search
            // field.
            JTextField search = find(frame, JTextField.class, f -> true);
            search.setText("e");
            // The filter reacts to a key release, so setText alone is not enough; of Sefiller, Suç
            // ve Ceza and Nutuk only the first two contain "e".
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_E, 'e'));
            assertEquals(2, books.getModel().getSize());
            // Index 1 is Zeynep, and the interval 0..1 selects both filtered books; the click runs
            // synchronously, so this valid path must not open a modal dialog or the call would
            // hang.
            students.setSelectedIndex(1);
            books.setSelectionInterval(0, 1);
            ok.doClick();
            return null;
        });
        // Entries store the date as dd/MM/yyyy with a trailing 0 for unread, one line per chosen
        // book in list order.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(List.of("Zeynep,Sefiller," + today + ",0", "Zeynep,Suç ve Ceza," + today + ",0"),
                lines(LibraryTrackerApp.BORROW_ENTRIES_FILE_NAME));
    }

    @Test
    void entryListShowsEntriesAndMarkingOneReadRemovesIt() throws Exception {
        open();
        press("GİRİŞLERİ LİSTELE");
        // With no entries the command shows a message instead of opening a frame.
        assertEquals("Henüz eklenmiş bir giriş yok.", answer(null));

        write(LibraryTrackerApp.BORROW_ENTRIES_FILE_NAME, "Ali,Nutuk,01/02/2024,0", "Zeynep,Sefiller,03/04/2024,0");
        // A new app and menu are built so the entries written just above are loaded.
        open();
        press("GİRİŞLERİ LİSTELE");
        JFrame frame = frame("Girişleri Listele");
        JList<?> list = list(frame, 0);
        assertEquals(List.of("Öğrenci: Ali, Kitap: Nutuk, Tarih: 01/02/2024",
                "Öğrenci: Zeynep, Kitap: Sefiller, Tarih: 03/04/2024"), items(list));

        // Row 1 is Zeynep's entry; the marked entry must vanish from both the file and the shown
        // list, leaving only Ali's.
        rightPress(list, 1);
        clickMenuItem("Okundu Olarak İşaretle");
        assertEquals("Giriş okundu olarak işaretlendi: Öğrenci: Zeynep, Kitap: Sefiller, Tarih: 03/04/2024", answer(null));
        assertEquals(List.of("Ali,Nutuk,01/02/2024,0"), lines(LibraryTrackerApp.BORROW_ENTRIES_FILE_NAME));
        assertEquals(List.of("Öğrenci: Ali, Kitap: Nutuk, Tarih: 01/02/2024"), items(list));

        // The app's own list, filtered by its search field, marks the right-clicked entry
        write(LibraryTrackerApp.BORROW_ENTRIES_FILE_NAME, "Ali,Nutuk,01/02/2024,0", "Zeynep,Sefiller,03/04/2024,0");
        open();
        onEdt(() -> {
            // The app window is shown because its list's popup can only appear while the list is
            // on screen.
            app.setVisible(true);
            // Matching is case-insensitive here: "zeynep" keeps only Zeynep's entry, which becomes
            // row 0 of the filtered list though it is row 1 of all entries, so the check proves
            // the filtered row is mapped back to the right entry.
            app.searchField.setText("zeynep");
            app.searchField.postActionEvent();
            return null;
        });
        rightPress(app.borrowList, 0);
        clickMenuItem("Okundu");
        assertEquals(List.of("Ali,Nutuk,01/02/2024,0"), lines(LibraryTrackerApp.BORROW_ENTRIES_FILE_NAME));
    }

    @Test
    void bookListShowsEveryBook() throws Exception {
        write(LibraryTrackerApp.BOOKS_FILE_NAME, "Sefiller", "Nutuk");
        open();
        press("KİTAPLARI LİSTELE");
        JFrame frame = frame("Kitap Listesi");
        assertEquals(List.of("Sefiller", "Nutuk"), items(list(frame, 0)));
    }

    @Test
    void studentListShowsEveryStudent() throws Exception {
        write(LibraryTrackerApp.STUDENTS_FILE_NAME, "Ali", "Zeynep");
        open();
        press("ÖĞRENCİLERİ LİSTELE");
        JFrame frame = frame("Öğrenci Listesi");
        assertEquals(List.of("Ali", "Zeynep"), items(list(frame, 0)));
    }

    @Test
    void managementDeletesTheRightClickedStudentOrBookForGood() throws Exception {
        // Each row holds the popup item text, the warning given when no row is under the pointer,
        // and the single name left after deleting row 1.
        String[][] cases = {{"Öğrenciyi Sil", "Silinecek bir öğrenci seçin!", "Ali"}, {"Kitabı Sil", "Silinecek bir kitap seçin!", "Sefiller"}};
        open();
        press("YÖNETİM");
        JFrame empty = frame("Yönetim");
        for (int i = 0; i < 2; i++) {
            // With no data files both lists are empty, so the press at the corner hits no row and
            // the delete must warn.
            rightPress(list(empty, i), -1);
            clickMenuItem(cases[i][0]);
            assertEquals(cases[i][1], answer(null));
        }
        onEdt(() -> {
            // The empty frame is closed so the next lookup of "Yönetim" finds the new frame.
            empty.dispose();
            return null;
        });

        write(LibraryTrackerApp.STUDENTS_FILE_NAME, "Ali", "Zeynep");
        write(LibraryTrackerApp.BOOKS_FILE_NAME, "Sefiller", "Nutuk");
        open();
        press("YÖNETİM");
        JFrame frame = frame("Yönetim");
        for (int i = 0; i < 2; i++) {
            JList<?> list = list(frame, i);
            onEdt(() -> {
                // Row 0 is selected first but row 1 is pressed, so the deletion must follow the
                // pressed row: Zeynep and Nutuk go, Ali and Sefiller stay.
                list.setSelectedIndex(0);
                return null;
            });
            rightPress(list, 1);
            clickMenuItem(cases[i][0]);
            assertEquals(List.of(cases[i][2]), items(list));
        }
        assertEquals(List.of("Ali"), lines(LibraryTrackerApp.STUDENTS_FILE_NAME));
        assertEquals(List.of("Sefiller"), lines(LibraryTrackerApp.BOOKS_FILE_NAME));
        // A new app reads the files again, proving the deletions were saved rather than only
        // applied to the lists.
        LibraryTrackerApp next = onEdt(LibraryTrackerApp::new);
        assertEquals(List.of("Ali"), next.students);
        assertEquals(List.of("Sefiller"), next.books);
    }

    @Test
    void savedDataIsLoadedAtTheNextStartAndBrokenEntryLinesAreSkipped() throws Exception {
        Path folder = Path.of(System.getProperty("user.home"), "KutuphaneTakip");
        // Files.deleteIfExists only removes an empty directory and throws otherwise; removing it
        // makes the saves below recreate it.
        Files.deleteIfExists(folder);
        open();
        press("ÖĞRENCİ EKLE");
        answer("Ali");
        answer(null);
        press("KİTAP EKLE");
        answer("Nutuk");
        answer(null);
        assertEquals(List.of("Ali"), lines(folder.resolve("students.csv").toString()));
        assertEquals(List.of("Nutuk"), lines(folder.resolve("books.csv").toString()));
        // Only the first line has exactly four fields; it carries read flag 1, while the two-field
        // and five-field lines must be skipped on loading.
        write(folder.resolve("borrow_entries.csv").toString(), "Ali,Nutuk,01/02/2024,1", "Ali,Nutuk", "Ali,Nutuk,01/02/2024,0,fazla");

        LibraryTrackerApp next = onEdt(LibraryTrackerApp::new);
        assertEquals(List.of("Ali"), next.students);
        assertEquals(List.of("Nutuk"), next.books);
        assertEquals(1, next.borrowEntries.size());
        assertTrue(next.borrowEntries.get(0).isRead());
    }

    private void open() throws Exception {
        // Swing components are created on the event thread; the menu is shown so its dialogs open
        // over a visible window.
        app = onEdt(LibraryTrackerApp::new);
        menu = onEdt(() -> {
            AnaMenu m = new AnaMenu(app);
            m.setVisible(true);
            return m;
        });
    }

    /** Clicks a menu button later on the event thread, since the dialog it opens blocks. */
    private void press(String text) throws Exception {
        AbstractButton button = onEdt(() -> find(menu, AbstractButton.class, b -> text.equals(b.getText())));
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for the open option pane, types the input when given, presses its first button and returns its message. */
    private String answer(String input) throws Exception {
        JOptionPane pane = showing(JOptionPane.class, p -> true);
        String message = onEdt(() -> {
            if (input != null) {
                find(pane, JTextField.class, f -> true).setText(input);
            }
            // Pressing the first button found depth-first is taken to be OK, which confirms both
            // input and message panes.
            find(pane, AbstractButton.class, b -> true).doClick();
            return String.valueOf(pane.getMessage());
        });
        onEdt(() -> null); // lets the job finish what follows the dialog
        return message;
    }

    private JFrame frame(String titleStart) throws Exception {
        // A prefix match also accepts titles that carry more text after the given start.
        return showing(JFrame.class, f -> f.getTitle().startsWith(titleStart));
    }

    /** A right press on the row, or on the list's top left corner when the row is -1. */
    private void rightPress(JList<?> list, int row) throws Exception {
        onEdt(() -> {
            // A row of -1 gives an empty rectangle at 0,0, so the press lands at 2,2; otherwise it
            // lands 2 pixels inside the row's cell.
            Rectangle cell = row < 0 ? new Rectangle() : list.getCellBounds(row, row);
            // The press is flagged both as a popup trigger and as button 3, so a listener checking
            // either one reacts.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
            return null;
        });
    }

    /** Clicks an item of the open popup menu as a user does: the menu closes, then the item acts. */
    private void clickMenuItem(String text) throws Exception {
        JMenuItem item = showing(JMenuItem.class, i -> text.equals(i.getText()));
        SwingUtilities.invokeLater(() -> {
            // Runs later because the item's action may open a modal dialog; the trailing onEdt
            // waits until that queued click has run or its dialog is pumping events.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            item.doClick();
        });
        onEdt(() -> null);
    }

    private static JList<?> list(JFrame frame, int index) throws Exception {
        // Index counts the frame's lists in depth-first order, root before children.
        return onEdt(() -> all(frame, JList.class).get(index));
    }

    private List<Object> items(JList<?> list) throws Exception {
        return onEdt(() -> {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                items.add(list.getModel().getElementAt(i));
            }
            return items;
        });
    }

    private static List<String> lines(String file) throws Exception {
        // UTF-8 is named explicitly so Turkish letters read back the same on any platform default.
        return Files.readAllLines(Path.of(file), StandardCharsets.UTF_8);
    }

    private static void write(String file, String... lines) throws Exception {
        // Parent folders are created first so writes into the app's data folder also work after it
        // was removed.
        Files.createDirectories(Path.of(file).getParent());
        Files.write(Path.of(file), List.of(lines), StandardCharsets.UTF_8);
    }

    /** Waits for a showing component of the type that passes the test, in any window. */
    private static <T extends Component> T showing(Class<T> type, Predicate<T> test) throws Exception {
        return waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // isShowing skips disposed windows, which Window.getWindows still returns.
                T found = find(window, type, c -> c.isShowing() && test.test(c));
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    private static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        for (T t : all(root, type)) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    private static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first pre-order: the root is checked before its children, which fixes the order
        // the index-based helpers rely on.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // invokeAndWait must not be called from the event thread itself; an Error such as a failed
        // assertion inside the call is not caught here and reaches the caller wrapped in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    private static <T> T waitFor(Callable<T> lookup) throws Exception {
        // 200 tries with a 50 ms pause give about 10 seconds before the test fails; fail throws,
        // so the final return is never reached.
        for (int i = 0; i < 200; i++) {
            T found = onEdt(lookup);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        fail("nothing appeared in 10 seconds");
        return null;
    }
}
