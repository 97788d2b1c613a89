/*
 * Loads key and value pairs from a UTF-16 little-endian text resource into two parallel vectors
 * and looks values up by key. loadStrings must run before getString, which otherwise finds nothing
 * and returns the key itself.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class Localization {

    private static Vector keys = new Vector();
    private static Vector values = new Vector();

    public static void loadStrings() {
        try {
            String resourceName = "/res/language.txt";
            // Read the inputstream
            InputStream is = "".getClass().getResourceAsStream(resourceName);
            DataInputStream dis =
                    new DataInputStream(is);

            // The MIDP datainputstream does not have readLine()
            // So we'll get the UNICODE escaped header identifier (0xFFFE) first
            int header = dis.readUnsignedShort();

            if (header != 0xfffe) {
                System.out.println("Not a valid UNICODE file.");
            } else {
                boolean exit = false;

                // read string by string (line by line)
                while (!exit) {
                    boolean processStuff = true;
                    String line = "";
                    Character ch;
                    Character last = null;

                    // Read in one line at a time
                    while (processStuff) {
                        try {
                            // No readLine(), so we read character by character
                            ch = new Character((char) (dis.readUnsignedByte() + (dis.readUnsignedByte() << 8)));
                            if (last == null) {
                                last = ch;
                            }
                            if (ch.charValue() != '\n' && ch.charValue() != '\r') {
                                // A backslash followed by n is turned into a real newline inside
                                // the value.
                                if (ch.charValue() == 'n' && line.length() > 0 && line.charAt(line.length() - 1) == '\\') {
                                    line = line.substring(0, line.length() - 1);
                                    line = line + "\n";

                                } else {
                                    line = line + ch;
                                }
                            }

                            // A line ends only at a carriage return followed by a line feed; lone
                            // line feeds are dropped and do not split lines.
                            if (ch.charValue() == '\n' && last.charValue() == '\r') {
                                processStuff = false;

                            } // Exit when a "\r\n" linebreak has been reached
                            last = ch;
                        } catch (Exception e) {
                            processStuff = false;
                            exit = true;
                        }
                    }
                    if (line != null) {
                        String strLine = line;

                        strLine = line.trim();
                        if (!strLine.equals("")) {
                            // Splits at the first '=' and drops the first and last characters of
                            // the trimmed value, so title = "Hello" stores key title and value
                            // Hello; a non-empty line without '=' throws, and the outer catch
                            // stops loading there.
                            String key = strLine.substring(0, strLine.indexOf("=")).trim();
                            String value = strLine.substring(strLine.indexOf("=") + 1, strLine.length()).trim();
                            value = value.substring(1, value.length() - 1);
                            keys.addElement(key);
                            values.addElement(value);

                        }
                    }
                }
            }
            dis.close();
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public static String getString(String key) {
        int size = keys.size();
        // Linear search returning the first match, so among duplicate keys the earliest loaded
        // wins; a missing key is logged and returned as its own text.
        for (int i = 0; i < size; i++) {
            String str = (String) keys.elementAt(i);
            if (str.equals(key)) {
                if ((String) values.elementAt(i) == null) {
                    System.out.println("Could not find '" + key + "'");
                }
                return (String) values.elementAt(i);
            }
        }
        System.out.println("Could not find '" + key + "'");
        return key;
    }
}
