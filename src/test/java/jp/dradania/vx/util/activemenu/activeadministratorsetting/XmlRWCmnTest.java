/*
 * Round-trips values through XmlRWCmn files in a temporary folder: puts and write stage values in
 * memory, flash writes them to disk and reports success, and a new instance reads the file back.
 * It also pins down how replacement, overwriting, duplicate entries, malformed values and a
 * missing file behave, so a change to the file format or parsing shows up here.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class XmlRWCmnTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void valuesPutAndFlashedAreReadBack() throws Exception {
        String file = new File(folder.getRoot(), "security.xml").getPath();
        XmlRWCmn writer = new XmlRWCmn(file);
        writer.putInt("count", 5);
        writer.putString("name", "admin");
        writer.putBoolean("usb", true);
        // Takes a group, a type tag, a name and a value. A read with the same group finds the
        // value, and a read from another group returns null.
        writer.write("group", "string", "key", "grouped");
        assertTrue(writer.flash());

        XmlRWCmn reader = new XmlRWCmn(file);
        assertEquals(5, reader.getInt("count", 0));
        assertEquals("admin", reader.getString("name"));
        assertTrue(reader.getBoolean("usb", false));
        assertEquals("grouped", reader.read("group", "string", "key"));
        assertNull(reader.read("map", "string", "key"));
    }

    @Test
    public void putReplacesInPlaceAndFlashOverwritesTheFile() throws Exception {
        File file = new File(folder.getRoot(), "security.xml");
        XmlRWCmn first = new XmlRWCmn(file.getPath());
        // A flash with nothing staged returns false.
        assertFalse(first.flash());
        first.putInt("a", 1);
        first.putInt("b", 2);
        // "A" replaces "a" in its place: the file has no value 1, and A still comes before b. So
        // names match without regard to case, and a replacement keeps its position.
        first.putInt("A", 3);
        first.flash();
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.indexOf("name=\"A\">3<") < xml.indexOf("name=\"b\">2<"));
        assertFalse(xml.contains(">1<"));

        XmlRWCmn second = new XmlRWCmn(file.getPath());
        second.putString("s", "x");
        second.flash();
        // After this instance's flash, b from the first instance can no longer be read, so flash
        // replaces the file with what this instance put instead of merging with it.
        assertEquals(-1, second.getInt("b", -1));
        assertEquals("x", second.getString("s"));
    }

    @Test
    public void lastMatchWinsAndUnreadableValuesGiveTheDefault() throws Exception {
        File file = new File(folder.getRoot(), "security.xml");
        // A hand-written file with a duplicated name, an int that does not parse and a boolean
        // that is neither true nor false.
        Files.write(file.toPath(), ("<map><int name=\"n\">1</int><int name=\"n\">2</int><int name=\"bad\">x</int>"
                + "<boolean name=\"flag\">maybe</boolean></map>").getBytes(StandardCharsets.UTF_8));
        XmlRWCmn reader = new XmlRWCmn(file.getPath());

        // Of the two n entries, the later one (2) wins.
        assertEquals(2, reader.getInt("n", 0));
        // "x" does not parse as an int, so the default 7 comes back. Likewise "maybe" gives the
        // default true, and a missing file gives the default 9.
        assertEquals(7, reader.getInt("bad", 7));
        assertTrue(reader.getBoolean("flag", true));
        assertEquals(9, new XmlRWCmn(new File(folder.getRoot(), "missing.xml").getPath()).getInt("n", 9));
    }
}
