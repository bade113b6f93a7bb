/*
 * Runs a Swing window that records which student borrowed which book on which date. It keeps
 * entries, students and books in memory lists, mirrors them in the shown list and combo-box
 * models, and stores them in three UTF-8 files under BASE_PATH. The constructor builds the widgets
 * and wires every listener, then creates the folder and loads the files, so the models are filled
 * only after they exist. Each change updates the memory list and the shown model together, then
 * rewrites the matching file in full. main builds this frame hidden and hands it to AnaMenu, which
 * is shown instead.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class LibraryTrackerApp extends JFrame {
    /**
     * Paths are joined with the platform's separator under the user's home folder, so all three
     * data files share this one folder.
     */
    public static  final String BASE_PATH = System.getProperty("user.home") + File.separator + "KutuphaneTakip" + File.separator;
    /**
     * Each file holds one record per line: the entries file uses BorrowEntry's CSV form, and the
     * other two hold one plain name per line.
     */
    public static  final String BORROW_ENTRIES_FILE_NAME = BASE_PATH + "borrow_entries.csv";
    public static  final String STUDENTS_FILE_NAME = BASE_PATH + "students.csv";
    public static  final String BOOKS_FILE_NAME = BASE_PATH + "books.csv";
    /**
     * Rows here are formatEntry strings, not entries, and after a search they may be only a subset
     * of borrowEntries, so a row index need not match an index in borrowEntries.
     */
    public DefaultListModel<String> listModel;
    public JList<String> borrowList;
    public List<BorrowEntry> borrowEntries;
    public JComboBox<String> studentComboBox;
    public JComboBox<String> bookComboBox;
    public JTextField searchField;

    /**
     * These are the lists that saveStudents and saveBooks write; the combo boxes hold their own
     * copies of the same names, so every addition must go to both.
     */
    public List<String> students = new ArrayList<>();
    public List<String> books = new ArrayList<>();

    public LibraryTrackerApp() {
        setTitle("Kütüphane İzleyici");
        setSize(600, 400);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);

        JPanel panel = new JPanel(new BorderLayout());
        listModel = new DefaultListModel<>();
        borrowList = new JList<>(listModel);
        JScrollPane scrollPane = new JScrollPane(borrowList);
        panel.add(scrollPane, BorderLayout.CENTER);

        searchField = new JTextField();
        // A JTextField action fires when Enter is pressed, so the list is filtered then, not on
        // each keystroke.
        searchField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filterEntries(searchField.getText());
            }
        });
        panel.add(searchField, BorderLayout.NORTH);

        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new GridLayout(4, 2));

        inputPanel.add(new JLabel("Öğrenci:"));
        // students is still empty at this point, so the box starts empty and loadStudents fills it
        // at the end of the constructor.
        studentComboBox = createSearchableComboBox(students);
        inputPanel.add(studentComboBox);

        inputPanel.add(new JLabel("Kitap:"));
        bookComboBox = createSearchableComboBox(books);
        inputPanel.add(bookComboBox);

        inputPanel.add(new JLabel("Tarih:"));
        JTextField dateField = new JTextField();
        inputPanel.add(dateField);


        JButton addButton = new JButton("Giriş Ekle");
        inputPanel.add(addButton);

        JButton addEzButton = new JButton("Kolay Giriş Ekle");
        inputPanel.add(addEzButton);
        setContentPane(panel);



        addEzButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openQuickEntryScreen();

            }
        });





        panel.add(inputPanel, BorderLayout.SOUTH);
        setContentPane(panel);

        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("Dosya");
        JMenuItem exitMenuItem = new JMenuItem("Çıkış");
        menu.add(exitMenuItem);
        menuBar.add(menu);

        JMenu addMenu = new JMenu("Ekle");
        JMenuItem addStudentItem = new JMenuItem("Öğrenci Ekle");
        JMenuItem addBookItem = new JMenuItem("Kitap Ekle");


        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem markAsReadMenuItem = new JMenuItem("Okundu");
        popupMenu.add(markAsReadMenuItem);

        addMenu.add(addStudentItem);
        addMenu.add(addBookItem);
        menuBar.add(addMenu);

        setJMenuBar(menuBar);

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String student = (String) studentComboBox.getSelectedItem();
                String book = (String) bookComboBox.getSelectedItem();
                String date = dateField.getText();

                // The combo boxes give null only when they have no item selected, for example
                // before any student or book exists.
                if (student != null && book != null && !date.isEmpty()) {
                    // The parse result is discarded and the entry keeps the text as typed. Because
                    // dd and MM each take exactly two digits, a day or month without its leading
                    // zero fails to parse and lands in the catch.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                    try {
                        LocalDate.parse(date, formatter); // Tarih formatını kontrol et
                        BorrowEntry entry = new BorrowEntry(student, book, date);
                        borrowEntries.add(entry);
                        listModel.addElement(formatEntry(entry));
                        saveEntries();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(null, "Lütfen tarihi dd/MM/yyyy formatında girin!", "Hata", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(null, "Lütfen tüm alanları doldurun!", "Hata", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        borrowList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // locationToIndex gives -1 on an empty list and otherwise the nearest row, so
                    // a click below the last row selects the last row.
                    int index = borrowList.locationToIndex(e.getPoint());
                    if (index >= 0) {
                        borrowList.setSelectedIndex(index);
                        popupMenu.show(borrowList, e.getX(), e.getY());
                        // Only the listener for the entry clicked last may act
                        for (ActionListener oldListener : markAsReadMenuItem.getActionListeners()) {
                            markAsReadMenuItem.removeActionListener(oldListener);
                        }
                        markAsReadMenuItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // The index comes from the right-click on the shown rows, which
                                // the search may have filtered, so the entry is found by the row's
                                // text: each row starts with its entry's toString.
                                for (BorrowEntry entry : borrowEntries) {
                                    if (listModel.get(index).startsWith(entry.toString())) {
                                        entry.markAsRead();
                                        // Removing from the list being iterated is only done right
                                        // before the break, so the for-each never advances over
                                        // the changed list and no ConcurrentModificationException
                                        // is thrown.
                                        borrowEntries.remove(entry);
                                        // index is the shown row, so the row removed is the one
                                        // that was right-clicked even when the list is filtered.
                                        listModel.remove(index);
                                        saveEntries();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });


        exitMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This ends the whole program, including any open quick-entry or AnaMenu window.
                System.exit(0);
            }
        });

        addStudentItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String newStudent = JOptionPane.showInputDialog("Yeni öğrenci adı:");
                // The trim serves only the blank check; the name is stored untrimmed, and a name
                // already in the list is added again.
                if (newStudent != null && !newStudent.trim().isEmpty()) {
                    students.add(newStudent);
                    studentComboBox.addItem(newStudent);
                    JOptionPane.showMessageDialog(null, "Öğrenci eklendi!");
                    saveStudents();
                } else {
                    JOptionPane.showMessageDialog(null, "Öğrenci adı boş olamaz!", "Hata", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        addBookItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String newBook = JOptionPane.showInputDialog("Yeni kitap adı:");
                if (newBook != null && !newBook.trim().isEmpty()) {
                    books.add(newBook);
                    bookComboBox.addItem(newBook);
                    JOptionPane.showMessageDialog(null, "Kitap eklendi!");
                    saveBooks();
                } else {
                    JOptionPane.showMessageDialog(null, "Kitap adı boş olamaz!", "Hata", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // The listeners above read borrowEntries only when they fire, so creating it here, after
        // wiring them, still precedes any use.
        borrowEntries = new ArrayList<>();
        // mkdirs creates the folder on first run so that later saves can create their files. On
        // first run the files are missing, FileReader throws FileNotFoundException, and the
        // loaders catch and print it, leaving the lists empty.
        new File(BASE_PATH).mkdirs();
        loadEntries();
        loadStudents();
        loadBooks();
    }

    private void loadEntries() {
        // Reads the file line by line; any line for which fromCSV returns null is skipped, so it
        // is left out of both borrowEntries and the shown list.
        try (BufferedReader reader = new BufferedReader(new FileReader(BORROW_ENTRIES_FILE_NAME, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                BorrowEntry entry = BorrowEntry.fromCSV(line);
                if (entry != null) {
                    borrowEntries.add(entry);
                    listModel.addElement(formatEntry(entry));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line becomes one name as is, including blank lines, and goes into both students and the
     * combo box.
     */
    private void loadStudents() {
        try (BufferedReader reader = new BufferedReader(new FileReader(STUDENTS_FILE_NAME, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                students.add(line);
                studentComboBox.addItem(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadBooks() {
        try (BufferedReader reader = new BufferedReader(new FileReader(BOOKS_FILE_NAME, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                books.add(line);
                bookComboBox.addItem(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * FileWriter without append truncates the file, so each save rewrites every entry from
     * borrowEntries rather than appending the newest one.
     */
    void saveEntries() {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(BORROW_ENTRIES_FILE_NAME, StandardCharsets.UTF_8))) {
            for (BorrowEntry entry : borrowEntries) {
                writer.write(entry.toCSV());
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void saveStudents() {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(STUDENTS_FILE_NAME, StandardCharsets.UTF_8))) {
            for (String student : students) {
                writer.write(student);
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void saveBooks() {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(BOOKS_FILE_NAME, StandardCharsets.UTF_8))) {
            for (String book : books) {
                writer.write(book);
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shown list from borrowEntries, keeping entries whose student or book contains
     * the query, ignoring case. An empty query matches every entry, since contains("") is true;
     * for example the query "ali" keeps an entry whose student is "Ali Veli".
     */
    private void filterEntries(String query) {
        listModel.clear();
        for (BorrowEntry entry : borrowEntries) {
            if (entry.getStudent().toLowerCase().contains(query.toLowerCase()) ||
                    entry.getBook().toLowerCase().contains(query.toLowerCase())) {
                listModel.addElement(formatEntry(entry));
            }
        }
    }

    private String formatEntry(BorrowEntry entry) {
        // The read label takes precedence: an entry that is both read and overdue shows only "
        // (Okundu)", and one that is neither gets no suffix.
        return entry + (entry.isRead() ? " (Okundu)" : (entry.isOverdue() ? " (Gecikti)" : ""));
    }

    /**
     * Copies only the items present at call time into a new combo box; names added to the list
     * later must also be added to the box separately.
     */
    private JComboBox<String> createSearchableComboBox(List<String> items) {
        JComboBox<String> comboBox = new JComboBox<>();
        for(String item : items) {
            comboBox.addItem(item);
        }
        return comboBox;
    }

    /**
     * Opens a separate small frame with free-text fields instead of combo boxes. DISPOSE_ON_CLOSE
     * closes only this frame, leaving the main program running.
     */
    private void openQuickEntryScreen() {
        JFrame quickEntryFrame = new JFrame("Hızlı Giriş");
        quickEntryFrame.setSize(300, 150);
        quickEntryFrame.setLocationRelativeTo(this);
        quickEntryFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new GridLayout(3, 2));

        panel.add(new JLabel("Öğrenci:"));
        JTextField studentField = new JTextField();
        panel.add(studentField);

        panel.add(new JLabel("Kitap:"));
        JTextField bookField = new JTextField();
        panel.add(bookField);

        panel.add(new JLabel("Tarih (dd/MM/yyyy):"));
        JTextField dateField = new JTextField();
        panel.add(dateField);

        JButton submitButton = new JButton("Ekle");
        panel.add(submitButton);

        quickEntryFrame.add(panel);

        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String student = studentField.getText();
                String book = bookField.getText();
                String date = dateField.getText();

                // Only emptiness is checked here, and the typed names are not added to students or
                // books, so they appear only inside the saved entry.
                if (!student.isEmpty() && !book.isEmpty() && !date.isEmpty()) {
                    BorrowEntry entry = new BorrowEntry(student, book, date);
                    borrowEntries.add(entry);
                    listModel.addElement(formatEntry(entry));
                    saveEntries();
                    // The frame is closed only after a successful add; on the error path it stays
                    // open so the user can correct the fields.
                    quickEntryFrame.dispose();
                } else {
                    JOptionPane.showMessageDialog(quickEntryFrame, "Lütfen tüm alanları doldurun.", "Hata", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        quickEntryFrame.setVisible(true);
    }
    public static void main(String[] args){
        // invokeLater builds the frames on the event dispatch thread; this frame is created but
        // kept hidden, and AnaMenu receives the reference and is the window shown.
        SwingUtilities.invokeLater(() -> {
            LibraryTrackerApp app = new LibraryTrackerApp();
            app.setVisible(false);
            AnaMenu menu = new AnaMenu(app);
            menu.setVisible(true);
        });
    }
}
