/*
 * Builds the main Swing window of a library tracker and opens a separate window for each menu
 * action: recording loans, listing loans, adding and listing students and books, and deleting
 * students or books. Each action reads and changes the lists, combo boxes and list model held by
 * the shared LibraryTrackerApp, then calls that object's matching save method after the change.
 * Most windows copy those lists once when they open and do not refresh when another window changes
 * them. The quick-entry book filter is the exception: it rereads the book list on every key
 * release. Loan rows shown on screen are matched back to BorrowEntry objects by their toString
 * text.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class AnaMenu extends JFrame {
    /**
     * Static, so one reference is shared by every AnaMenu; the constructor overwrites it and every
     * handler below reads it.
     */
    private static LibraryTrackerApp main;
    /**
     * Paths are built with the platform's separator; a missing file leaves the button without a
     * usable image.
     */
    private static final String TARGET_DIRECTORY = System.getProperty("user.home") + File.separator + "KutuphaneTakip";
    /**
     * Each icon path here is handed to createMenuButton in the constructor; the paths differ only
     * in file name.
     */
    private static final String EKLE = TARGET_DIRECTORY + File.separator + "ekle.png";
    private static final String LISTELE = TARGET_DIRECTORY + File.separator + "listele.jpg";
    private static final String OGR_EKLE = TARGET_DIRECTORY + File.separator + "Graduate_Student_2-1024.png";
    private static final String KITAP_EKLE = TARGET_DIRECTORY + File.separator + "kitapekle.png";
    private static final String KITAP_LISTELE = TARGET_DIRECTORY + File.separator + "kitaplistele.png";
    private static final String OGR_LISTELE = TARGET_DIRECTORY + File.separator + "ogrenilistele.png";
    private static final String YONETIM = TARGET_DIRECTORY + File.separator + "yonet.png";

     public AnaMenu(LibraryTrackerApp main) {
        this.main = main;

        setTitle("Ana Sayfa");
        setSize(600, 450);
        // Closing this window ends the program. The child frames keep JFrame's default of hiding
        // on close, except the entry list, which disposes.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);

        // Ana Panel
        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(new Color(230, 230, 230));
        mainPanel.setLayout(new BorderLayout());

        // Başlık
        JLabel titleLabel = new JLabel("ANA SAYFA", SwingConstants.CENTER);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 24));
        titleLabel.setOpaque(true);
        titleLabel.setBackground(new Color(120, 120, 120));
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setPreferredSize(new Dimension(600, 50));

        // Menü Düğmeleri
        JPanel buttonPanel = new JPanel();
        // GridLayout derives columns from the row count when rows is nonzero. Seven buttons in 3
        // rows give ceil(7/3) = 3 columns, so the grid is 3 by 3 with two empty cells, not 3 by 2.
        buttonPanel.setLayout(new GridLayout(3, 2, 10, 10));
        buttonPanel.setBackground(new Color(230, 230, 230));

        buttonPanel.add(createMenuButton("GİRİŞ EKLE", EKLE, this::girisEkle));
        buttonPanel.add(createMenuButton("GİRİŞLERİ LİSTELE", LISTELE, this::girisleriListele));
        buttonPanel.add(createMenuButton("ÖĞRENCİ EKLE", OGR_EKLE, this::ogrenciEkle));
        buttonPanel.add(createMenuButton("KİTAP EKLE", KITAP_EKLE, this::kitapEkle));
        buttonPanel.add(createMenuButton("KİTAPLARI LİSTELE", KITAP_LISTELE, this::kitaplariListele));
        buttonPanel.add(createMenuButton("ÖĞRENCİLERİ LİSTELE", OGR_LISTELE, this::ogrencileriListele));
        buttonPanel.add(createMenuButton("YÖNETİM", YONETIM, this::yonetim));
        // Aşağıdaki alan (Tarih ve Okul Adı)
        mainPanel.add(titleLabel, BorderLayout.NORTH);
        mainPanel.add(buttonPanel, BorderLayout.CENTER);
        // LocalDate.toString gives the ISO year-month-day form, which differs from the
        // day/month/year text stored in loan entries.
        JLabel infoLabel = new JLabel(LocalDate.now().toString() + " Deneme Okulu", SwingConstants.RIGHT);
        infoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        
        JPanel bottomPanel = new JPanel(new BorderLayout());
        // The anchor only makes the label look like a link; the empty href does nothing, and the
        // click is handled by the mouse listener below.
        JLabel linkLabel = new JLabel("<html><a href=''>Websitemiz</a></html>");
        linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        linkLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // Opens a fixed web address in the system browser. Any failure, such as
                    // missing desktop support or a bad URI, is printed and otherwise ignored.
                    Desktop.getDesktop().browse(new URI("https://okul.example"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Alt panele bileşenleri ekleyin
        bottomPanel.add(linkLabel);
        // linkLabel was added with no constraint, so BorderLayout puts it in CENTER, with the date
        // and school label at the right edge.
        bottomPanel.add(infoLabel, BorderLayout.EAST);

        mainPanel.add(bottomPanel, BorderLayout.SOUTH);

        add(mainPanel);
    }

    // Menü düğmesi oluşturma yöntemi
    private JButton createMenuButton(String text, String iconPath, ActionListener action) {
        JButton button = new JButton(text);
        button.setFont(new Font("Arial", Font.PLAIN, 14));
        // Centres the text horizontally and puts it below the icon.
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setBackground(Color.WHITE);
        button.setFocusPainted(false);
        button.setBorder(BorderFactory.createLineBorder(new Color(200, 200, 200), 1));

        // Simgeyi buton üzerinde göster
        ImageIcon icon = new ImageIcon(iconPath);
        // Both sizes are fixed at 80, so a non-square image is stretched rather than kept in
        // proportion.
        Image img = icon.getImage().getScaledInstance(80, 80, Image.SCALE_SMOOTH);
        button.setIcon(new ImageIcon(img));

        button.addActionListener(action);
        return button;
    }

    // Pencere açma yöntemleri
    private void openQuickEntryScreen() {
        JFrame quickEntryFrame = new JFrame("Kolay Giriş Ekle");
        quickEntryFrame.setSize(400, 300);
        quickEntryFrame.setLayout(new BorderLayout());

        JPanel listPanel = new JPanel(new GridLayout(1, 2));

        DefaultListModel<String> studentListModel = new DefaultListModel<>();
        JList<String> studentList = new JList<>(studentListModel);
        // Only one student per loan. The book list keeps JList's default multiple selection, so
        // several books can be lent in one confirmation.
        studentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (String student : main.students) {
            studentListModel.addElement(student);
        }
        JScrollPane studentScrollPane = new JScrollPane(studentList);
        listPanel.add(studentScrollPane);

        DefaultListModel<String> bookListModel = new DefaultListModel<>();
        JList<String> bookList = new JList<>(bookListModel);
        for (String book : main.books) {
            bookListModel.addElement(book);
        }
        JScrollPane bookScrollPane = new JScrollPane(bookList);
        listPanel.add(bookScrollPane);

        // Kitap arama sahası
        JTextField searchField = new JTextField();
        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Case-insensitive substring match against the full book list on each key release.
                // An empty query matches every book, and "har" would keep any title containing
                // "Har" or "har".
                String query = searchField.getText().toLowerCase();
                DefaultListModel<String> filteredModel = new DefaultListModel<>();
                for (String book : main.books) {
                    if (book.toLowerCase().contains(query)) {
                        filteredModel.addElement(book);
                    }
                }
                // A fresh model replaces the old one, so any books selected before typing lose
                // their selection. The confirm button reads only what is selected in the current
                // filtered view.
                bookList.setModel(filteredModel);
            }
        });
        quickEntryFrame.add(searchField, BorderLayout.NORTH);

        quickEntryFrame.add(listPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        JButton confirmButton = new JButton("Tamam");
        confirmButton.setFont(new Font("Arial", Font.PLAIN, 10));

        confirmButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String selectedStudent = studentList.getSelectedValue();
                List<String> selectedBooks = bookList.getSelectedValuesList();
                // Both a student and at least one book are required; otherwise the error dialog
                // below appears and nothing is added.
                if (selectedStudent != null && !selectedBooks.isEmpty()) {
                    for (String book : selectedBooks) {
                        // Every selected book gets its own entry with today's date. A date taken
                        // from today gives zero elapsed days, so isOverdue is false here and the
                        // suffix stays empty.
                        LocalDate currentDate = LocalDate.now();
                        String formattedDate = currentDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
                        BorrowEntry entry = new BorrowEntry(selectedStudent, book, formattedDate);
                        main.borrowEntries.add(entry);

                        String overdueText = entry.isOverdue() ? " (Gecikmiş)" : "";
                        // This row text matches BorrowEntry.toString plus the optional suffix, so
                        // it lines up with rows built elsewhere from toString.
                        main.listModel.addElement("Öğrenci: " + selectedStudent + ", Kitap: " + book + ", Tarih: " + formattedDate + overdueText);
                    }
                    quickEntryFrame.dispose();
                    // Runs once, after all selected books are added, rather than once per book.
                    main.saveEntries();
                } else {
                    // A null parent centres the dialog on the screen instead of over the
                    // quick-entry frame.
                    JOptionPane.showMessageDialog(null, "Lütfen öğrenci ve en az bir kitap seçin!", "Hata", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        buttonPanel.add(confirmButton, BorderLayout.EAST);
        quickEntryFrame.add(buttonPanel, BorderLayout.SOUTH);

        quickEntryFrame.setLocationRelativeTo(null);
        quickEntryFrame.setVisible(true);
    }

    /**
     * Each handler takes an ActionEvent so that it can be passed to createMenuButton as a method
     * reference.
     */
    private void girisEkle(ActionEvent e) {
        openQuickEntryScreen();
    }


    private void girisleriListele(ActionEvent e) {
        // With no entries, only an information dialog is shown and no window opens.
        if (main.borrowEntries.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Henüz eklenmiş bir giriş yok.", "Bilgi", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        JFrame entriesFrame = new JFrame("Girişleri Listele");
        entriesFrame.setSize(400, 300);
        entriesFrame.setLayout(new BorderLayout());

        // This local model is a snapshot separate from main.listModel. Its rows are toString text,
        // which markEntryAsRead compares against.
        DefaultListModel<String> listModel = new DefaultListModel<>();
        for (BorrowEntry entry : main.borrowEntries) {
            listModel.addElement(entry.toString());
        }

        JList<String> entryList = new JList<>(listModel);
        entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(entryList);
        entriesFrame.add(scrollPane, BorderLayout.CENTER);

        entryList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // Whether isPopupTrigger fires on press depends on the platform. The extra
                // right-button check makes a right press open the menu on every platform.
                if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
                    // locationToIndex returns the nearest row, so a press below the last row picks
                    // the last row. It returns -1 only for an empty list.
                    int index = entryList.locationToIndex(evt.getPoint());
                    if (index >= 0) {
                        entryList.setSelectedIndex(index);
                        // The row under the pointer is selected first so that its text is what the
                        // popup acts on.
                        showPopupMenu(evt, entryList.getSelectedValue(), listModel);
                    }
                }
            }
        });

        JButton closeButton = new JButton("Kapat");
        closeButton.addActionListener(e1 -> entriesFrame.dispose());

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);
        entriesFrame.add(buttonPanel, BorderLayout.SOUTH);

        entriesFrame.setLocationRelativeTo(null);
        // Closing disposes this frame, like the Kapat button, instead of only hiding it.
        entriesFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        entriesFrame.setVisible(true);
    }

    private void showPopupMenu(MouseEvent evt, String selectedEntry, DefaultListModel<String> listModel) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem markAsReadItem = new JMenuItem("Okundu Olarak İşaretle");
        // The entry text is captured when the menu is built, so the action uses the row that was
        // right-clicked.
        markAsReadItem.addActionListener(e -> markEntryAsRead(selectedEntry, listModel));
        popupMenu.add(markAsReadItem);

        // The coordinates are in the list's own space, so the menu opens at the pointer.
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Entries are matched by toString text, so the first of several entries with the same student,
     * book and date is the one affected. The matched entry is marked read and then removed from
     * the list before saving; the loop breaks right after, which is what keeps the removal from
     * breaking the iteration. The entry's row also leaves the open list.
     */
    private void markEntryAsRead(String entryText, DefaultListModel<String> listModel) {
        for (BorrowEntry entry : main.borrowEntries) {
            if (entry.toString().equals(entryText)) {
                entry.markAsRead();
                main.borrowEntries.remove(entry);
                main.saveEntries();
                listModel.removeElement(entryText);
                JOptionPane.showMessageDialog(this, "Giriş okundu olarak işaretlendi: " + entryText);
                break;
            }
        }
    }

    private void ogrenciEkle(ActionEvent e) {
        String newStudent = JOptionPane.showInputDialog("Yeni öğrenci adı:");
        // Cancel returns null and a blank name is rejected. A non-blank name is stored untrimmed
        // and with no duplicate check, so " Ali " keeps its spaces.
        if (newStudent != null && !newStudent.trim().isEmpty()) {
            // The name goes into both the shared list and the app's combo box before saving, which
            // keeps the two in step.
            main.students.add(newStudent);
            main.studentComboBox.addItem(newStudent);
            JOptionPane.showMessageDialog(null, "Öğrenci eklendi!");
            main.saveStudents();
        } else {
            JOptionPane.showMessageDialog(null, "Öğrenci adı boş olamaz!", "Hata", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void kitapEkle(ActionEvent e) {
        String newBook = JOptionPane.showInputDialog("Yeni kitap adı:");
        // Same rules as adding a student: cancel or blank shows an error; anything else is stored
        // as typed and then saved.
        if (newBook != null && !newBook.trim().isEmpty()) {
            main.books.add(newBook);
            main.bookComboBox.addItem(newBook);
            JOptionPane.showMessageDialog(null, "Kitap eklendi!");
            main.saveBooks();
        } else {
            JOptionPane.showMessageDialog(null, "Kitap adı boş olamaz!", "Hata", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void kitaplariListele(ActionEvent e) {
        JFrame bookWindow = new JFrame("Kitap Listesi");
        bookWindow.setSize(400, 300);
        // A 1×1 grid lets the scroll pane fill the whole window.
        bookWindow.setLayout(new GridLayout(1, 1));

        DefaultListModel<String> bookListModel = new DefaultListModel<>();
        JList<String> bookList = new JList<>(bookListModel);
        for (String book : main.books) {
            bookListModel.addElement(book);
        }
        JScrollPane bookScrollPane = new JScrollPane(bookList);
        bookWindow.add(bookScrollPane);

        bookWindow.setLocationRelativeTo(null);
        bookWindow.setVisible(true);
    }

    private void ogrencileriListele(ActionEvent e) {
        JFrame studentWindow = new JFrame("Öğrenci Listesi");
        studentWindow.setSize(400, 300);
        studentWindow.setLayout(new GridLayout(1, 1));

        DefaultListModel<String> studentListModel = new DefaultListModel<>();
        JList<String> studentList = new JList<>(studentListModel);
        for (String student : main.students) {
            studentListModel.addElement(student);
        }
        JScrollPane studentScrollPane = new JScrollPane(studentList);
        studentWindow.add(studentScrollPane);

        studentWindow.setLocationRelativeTo(null);
        studentWindow.setVisible(true);
    }

    /**
     * Right click on either list selects the row under the pointer and deletes it from the view
     * and, by value, from the shared list and the app's combo box; each deletion is saved.
     */
    private void yonetim(ActionEvent e) {
        JFrame kitapOgrenci = new JFrame("Yönetim (Kitaplara veya Öğrencilere sağ tıklayarak, silebilirsiniz.)");
        kitapOgrenci.setSize(600, 400);
        kitapOgrenci.setLayout(new GridLayout(1, 2));

        DefaultListModel<String> studentListModel = new DefaultListModel<>();
        JList<String> studentList = new JList<>(studentListModel);
        DefaultListModel<String> bookListModel = new DefaultListModel<>();
        JList<String> bookList = new JList<>(bookListModel);

        // Both views are filled once from the shared lists and are not refreshed when other
        // windows change them.
        for (String student : main.students) {
            studentListModel.addElement(student);
        }
        for (String book : main.books) {
            bookListModel.addElement(book);
        }

        JScrollPane studentScrollPane = new JScrollPane(studentList);
        kitapOgrenci.add(studentScrollPane);

        JScrollPane bookScrollPane = new JScrollPane(bookList);
        kitapOgrenci.add(bookScrollPane);

        
        JPopupMenu studentPopupMenu = new JPopupMenu();
        JMenuItem deleteStudentMenuItem = new JMenuItem("Öğrenciyi Sil");
        deleteStudentMenuItem.addActionListener(e1 -> {
            // The menu acts on the current selection, which the right-press listener below sets
            // before showing the menu.
            int selectedIndex = studentList.getSelectedIndex();
            if (selectedIndex != -1) {
                String selectedStudent = studentListModel.get(selectedIndex);

                studentListModel.remove(selectedIndex);

                // The view row is removed by position, but the shared collection and the combo box
                // are changed by value.
                main.students.remove(selectedStudent);
                main.studentComboBox.removeItem(selectedStudent);
                main.saveStudents();
            } else {
                JOptionPane.showMessageDialog(kitapOgrenci, "Silinecek bir öğrenci seçin!", "Hata", JOptionPane.ERROR_MESSAGE);
            }
        });
        studentPopupMenu.add(deleteStudentMenuItem);

        JPopupMenu bookPopupMenu = new JPopupMenu();
        JMenuItem deleteBookMenuItem = new JMenuItem("Kitabı Sil");
        deleteBookMenuItem.addActionListener(e1 -> {
            int selectedIndex = bookList.getSelectedIndex();
            if (selectedIndex != -1) {
                String selectedBook = bookListModel.get(selectedIndex);

                bookListModel.remove(selectedIndex);

                main.books.remove(selectedBook);
                main.bookComboBox.removeItem(selectedBook);
                main.saveBooks();
            } else {
                JOptionPane.showMessageDialog(kitapOgrenci, "Silinecek bir kitap seçin!", "Hata", JOptionPane.ERROR_MESSAGE);
            }
        });
        bookPopupMenu.add(deleteBookMenuItem);

        // A right press selects the row under the pointer, then opens that list's menu, so the
        // menu item acts on that row.
        MouseAdapter rightPress = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                if (SwingUtilities.isRightMouseButton(evt)) {
                    JList<?> list = (JList<?>) evt.getComponent();
                    int index = list.locationToIndex(evt.getPoint());
                    if (index >= 0) {
                        list.setSelectedIndex(index);
                    }
                    (list == studentList ? studentPopupMenu : bookPopupMenu).show(list, evt.getX(), evt.getY());
                }
            }
        };
        studentList.addMouseListener(rightPress);
        bookList.addMouseListener(rightPress);

        kitapOgrenci.setLocationRelativeTo(null);
        kitapOgrenci.setVisible(true);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            // The app object and this frame are built on the Swing event thread, as Swing
            // requires.
            new AnaMenu(new LibraryTrackerApp()).setVisible(true);
        });
    }
}
