// Stands in for the school's web service: the files it serves, made at start. /Data/Concept.zip is an SQLite file
// built from content.sql; each subject's exam database (at its DBPath, with and without ".db") from exam.sql with the
// questions drawn as base64 PNGs; every image, video and document path that the data names gets a generated
// placeholder (an image of one solid colour, small video file, one-page PDF).
package school.service;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class SchoolFiles {

    private static final Pattern FILE_PATH = Pattern.compile("/[\\w./-]+\\.(png|jpe?g|mp4|pdf)", Pattern.CASE_INSENSITIVE);
    private static final String[] DRAWN = {"Question", "Ans", "AnsA", "AnsB", "AnsC", "AnsD", "AnsE", "AnsF", "AnsH"};
    // Dark enough for the white text that the app lays over pictures; taken in turn, so pictures side by side differ.
    private static final Color[] SHADES = {new Color(0x00796B), new Color(0x303F9F), new Color(0x7B1FA2),
            new Color(0x5D4037), new Color(0x455A64)};

    static Map<String, byte[]> build(Connection store) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        File dir = Files.createTempDirectory("school-service").toFile();

        File concept = new File(dir, "Concept.db");
        try (Connection c = open(concept)) {
            run(c, SchoolService.read("content.sql"));
            placeholders(c, files);
        }
        files.put("/Data/Concept.zip", take(concept));

        String examSql = SchoolService.read("exam.sql");
        try (Statement st = store.createStatement();
             ResultSet rs = st.executeQuery("SELECT SubjectId, DBPath FROM Subject WHERE DBPath <> 'Path Not Set'")) {
            while (rs.next()) {
                File exam = new File(dir, rs.getString(1) + ".db");
                try (Connection c = open(exam)) {
                    run(c, examSql);
                    for (String table : new String[]{"SubjectMaster", "ChapterMaster", "ImportQuestionMaster"}) {
                        try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE SubjectId <> ?")) {
                            ps.setString(1, rs.getString(1));
                            ps.executeUpdate();
                        }
                    }
                    drawQuestions(c);
                }
                byte[] bytes = take(exam);
                files.put("/" + rs.getString(2), bytes);
                files.put("/" + rs.getString(2) + ".db", bytes);
            }
        }
        placeholders(store, files);
        dir.delete();
        return files;
    }

    private static Connection open(File file) throws SQLException {
        return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new java.util.Properties());
    }

    private static void run(Connection c, String sql) throws SQLException {
        for (String statement : SchoolService.statements(sql)) {
            try (Statement st = c.createStatement()) {
                st.execute(statement);
            }
        }
    }

    private static byte[] take(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** Replaces each question and answer text by a base64 PNG showing it. */
    private static void drawQuestions(Connection c) throws Exception {
        List<String[]> rows = new ArrayList<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT rowid, " + String.join(", ", DRAWN) + " FROM ImportQuestionMaster")) {
            while (rs.next()) {
                String[] row = new String[DRAWN.length + 1];
                row[DRAWN.length] = rs.getString(1);
                for (int i = 0; i < DRAWN.length; i++) {
                    String text = rs.getString(i + 2);
                    row[i] = text == null || text.isEmpty() ? ""
                            : Base64.getEncoder().encodeToString(image(text, "png", Color.WHITE));
                }
                rows.add(row);
            }
        }
        try (PreparedStatement ps = c.prepareStatement("UPDATE ImportQuestionMaster SET "
                + String.join(" = ?, ", DRAWN) + " = ? WHERE rowid = ?")) {
            for (String[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    ps.setString(i + 1, row[i]);
                }
                ps.executeUpdate();
            }
        }
    }

    /** A placeholder for every file path named in any table of c. */
    private static void placeholders(Connection c, Map<String, byte[]> files) throws Exception {
        List<String> tables = new ArrayList<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        for (String table : tables) {
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
                while (rs.next()) {
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        String value = rs.getString(i);
                        if (value != null && FILE_PATH.matcher(value).matches() && !files.containsKey(value)) {
                            files.put(value, placeholder(value.substring(value.lastIndexOf('.') + 1).toLowerCase(),
                                    SHADES[files.size() % SHADES.length]));
                        }
                    }
                }
            }
        }
    }

    private static byte[] placeholder(String ext, Color shade) throws IOException {
        if (ext.equals("mp4")) {
            byte[] video = new byte[8192];
            byte[] box = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(box, 0, video, 0, box.length);
            return video;
        }
        if (ext.equals("pdf")) {
            return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                    + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                    + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
        }
        return image("", ext.equals("png") ? "png" : "jpg", shade);
    }

    /** A small image of the background colour with text drawn on it (one solid colour when text is empty). */
    private static byte[] image(String text, String format, Color background) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(120, 16 + 9 * text.length()), 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        if (!text.isEmpty()) {
            g.setColor(Color.BLACK);
            g.drawString(text, 8, 25);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
