/*
 * Builds a public.xml for aapt in two passes. First, collect walks every res dir given after the
 * R.java path and gathers "type/name" keys. Then main scans R.java in order, where each nested
 * class header sets the current type for the int constants that follow it. Styleable constants are
 * skipped, and every id name gets an item declaration before its public entry. Any other constant
 * is emitted only when its key was collected. The result always goes to the first res dir, and any
 * earlier public.xml there is overwritten.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

/**
 * Pins every resource that R.java names to R.java's id, so that aapt gives each the number the code holds.
 * Usage: java PublicIds.java R.java resDir [moreResDirs...]; writes resDir/values/public.xml.
 * Ids are all declared; other resources are pinned only where one of the res dirs defines them.
 */
public class PublicIds {
    public static void main(String[] args) throws IOException {
        Set<String> defined = new HashSet<>();
        // The index starts at 1 because args[0] is the R.java path, not a res dir.
        for (int i = 1; i < args.length; i++) collect(Paths.get(args[i]), defined);
        // Group 1 matches a class header, and groups 2 and 3 match a constant's name and hex
        // value. For example, "int title=0x7f0a0001;" yields title and 0x7f0a0001. Only 0x7f
        // values are matched.
        Pattern entry = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x7f\\w+);");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        Matcher m = entry.matcher(Files.readString(Paths.get(args[0])));
        while (m.find()) {
            if (m.group(1) != null) { type = m.group(1); continue; }
            if (type.equals("styleable")) continue;
            if (type.equals("id")) out.append("  <item type=\"id\" name=\"").append(m.group(2)).append("\"/>\n");
            else if (!defined.contains(type + "/" + m.group(2))) continue;
            out.append("  <public type=\"").append(type).append("\" name=\"").append(m.group(2))
               .append("\" id=\"").append(m.group(3)).append("\"/>\n");
        }
        Path target = Paths.get(args[1], "values", "public.xml");
        Files.createDirectories(target.getParent());
        Files.writeString(target, out.append("</resources>\n"), StandardCharsets.UTF_8);
    }

    static void collect(Path res, Set<String> defined) throws IOException {
        Pattern value = Pattern.compile("<(\\w+(?:-array)?)\\s[^>]*?name=\"([\\w.]+)\"");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The type is the folder name up to its first qualifier, so drawable-hdpi gives
                // drawable. The file name loses its extension, and foo.9.png gives foo.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String name = f.getFileName().toString().replaceFirst("(\\.9)?\\.\\w+$", "");
                if (!dir.equals("values")) { defined.add(dir + "/" + name); continue; }
                Matcher m = value.matcher(Files.readString(f));
                while (m.find()) {
                    String tag = m.group(1);
                    // string-array, integer-array and plain array all count as array, matching R's
                    // array class.
                    if (tag.endsWith("array")) tag = "array";
                    if (tag.equals("item")) {
                        Matcher t = itemType.matcher(m.group(0));
                        if (!t.find()) continue;
                        tag = t.group(1);
                    }
                    // Dots in value names become underscores, as they appear in R.java, so the
                    // keys match main's lookups.
                    defined.add(tag + "/" + m.group(2).replace('.', '_'));
                }
            }
        }
    }
}
