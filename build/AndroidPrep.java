// Build step run by exec-maven-plugin before compiling: unpacks the AAR dependencies that
// maven-dependency-plugin copied, puts their classes on the class path, fixes their res/ for
// Debian's aapt (v1), compiles all resources into the resource apk and writes the R classes.
// Usage: java build/AndroidPrep.java <basedir> <build dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    static Path base, target;

    /**
     * Steps run in a fixed order: unpack each test-scope AAR once, then skip everything else if
     * the resource apk is newer than the app's res and manifest, otherwise run aapt, write one R
     * class per library package from its R.txt and the app's final ids, and last patch the app's
     * R.java. args[0] is the project directory and args[1] the build directory, and both are made
     * absolute.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Set<String> mainAars = names(target.resolve("aars/main"));
        List<Path> resDirs = new ArrayList<>();
        Map<Path, String> rTxtByPackage = new LinkedHashMap<>();
        // Test-scope AARs are walked in sorted name order. One also found in aars/main counts as
        // main: its classes go to target/classes and its resources and R.txt take part in
        // packaging. Test-only AARs just add classes to test-classes.
        for (String aar : names(target.resolve("aars/test"))) {
            boolean main = mainAars.contains(aar);
            Path dir = target.resolve("aar").resolve(aar.replaceAll("\\.aar$", ""));
            // The .done marker is created only after unzipping, class extraction and resource
            // fixing all finish, so a run that fails midway redoes this AAR next time. While the
            // marker exists, the AAR is not extracted again, even if the file in aars/test
            // changes.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(target.resolve("aars/test").resolve(aar), dir, null);
                Path classes = target.resolve(main ? "classes" : "test-classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
                // Keeps .kotlin_module files wherever they sit, and class files outside META-INF
                // except module-info.class. When two jars hold a class at the same path, the one
                // written last wins.
                for (Path jar : jars) unzip(jar, classes, n -> n.endsWith(".kotlin_module") || (n.endsWith(".class") && !n.startsWith("META-INF/") && !n.equals("module-info.class")));
                if (Files.isDirectory(dir.resolve("res"))) fixRes(dir.resolve("res"), dir.resolve("res-fixed"));
                Files.createFile(dir.resolve(".done"));
            }
            // The checks below also run for AARs unpacked on earlier runs, so resDirs and
            // rTxtByPackage are complete even when nothing new was unpacked.
            if (!main) continue;
            if (Files.isDirectory(dir.resolve("res-fixed"))) resDirs.add(dir.resolve("res-fixed"));
            // A missing or empty R.txt is skipped, so writeR runs only for libraries that list
            // symbols; the manifest package names the R class to write.
            if (Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0)
                rTxtByPackage.put(dir.resolve("R.txt"), manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        Path apk = target.resolve("resources.ap_");
        Path genR = target.resolve("generated-sources/r");
        // Only the app's own res tree and manifest are compared with the apk's time, and every
        // file and directory under src/main/res counts. When the apk is newer, aapt, writeR and
        // the navigation patch are all skipped and the earlier output stays.
        if (Files.exists(apk) && Files.getLastModifiedTime(apk).toMillis() > newest(base.resolve("src/main/res"), base.resolve("src/main/AndroidManifest.xml"))) {
            return;
        }
        Path assets = target.resolve("assets");
        Files.createDirectories(assets);
        Files.createDirectories(genR);
        // -m with -J writes the app's R.java under its manifest package, --output-text-symbols
        // writes R.txt into the build directory, and --extra-packages adds an R class for a second
        // package. The app's own res is the first -S, and aapt lets the first directory win a
        // clash.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-A", assets.toString(),
                "-J", genR.toString(), "--output-text-symbols", target.toString(), "-F", apk.toString(),
                "--min-sdk-version", "23", "--target-sdk-version", "34", "--extra-packages", "com.example.impl",
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt output goes to this process's console; a non-zero exit stops the build before any R
        // class is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Final ids by "type name", from the R.txt that aapt wrote for the app.
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            // The limit of 4 keeps the value whole. Example: "int string app_name 0x7f0b0001" maps
            // "string app_name" to "0x7f0b0001", and for an int[] styleable line the braces text
            // stays intact as an array initializer.
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f[3]);
        }
        for (Map.Entry<Path, String> e : rTxtByPackage.entrySet()) {
            writeR(e.getValue(), Files.readAllLines(e.getKey()), ids, genR);
        }
        // aapt v1 has no navigation type: the graph lives in res/xml, and R.navigation names it.
        Path appR = genR.resolve("com/sellanor/android/R.java");
        String r = Files.readString(appR);
        int end = r.lastIndexOf('}');
        Files.writeString(appR, r.substring(0, end) + "    public static final class navigation {\n"
                + "        public static final int nav_graph = xml.nav_graph;\n    }\n}\n");
    }

    /**
     * Each symbol in the library's R.txt takes the value aapt gave the same type and name in the
     * app's R.txt. Symbols aapt did not keep, such as ones found only in skipped -v30 and higher
     * folders, are left out. Fields are static but not final, so javac does not inline them into
     * code compiled against them.
     */
    static void writeR(String pkg, List<String> lines, Map<String, String> ids, Path genR) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String value = ids.get(f[1] + " " + f[2]);
            if (value == null) continue;
            types.computeIfAbsent(f[1], k -> new StringBuilder()).append("        public static ").append(f[0]).append(' ')
                    .append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> sb.append("    public static final class ").append(type).append(" {\n").append(body).append("    }\n"));
        // Example: package a.b is written to genR/a/b/R.java. Two libraries with the same package
        // overwrite each other, and the later one in sorted AAR order wins.
        Path out = genR.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.append("}\n").toString());
    }

    /** Rewrites what aapt v1 with the API 29 framework cannot read. */
    static void fixRes(Path res, Path out) throws IOException {
        // Macros are gathered from every values folder before any file is written, because a file
        // may use an @macro/ name defined in a values file that the walk reaches later. A name
        // defined twice keeps whichever file was read last.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path f : files) {
            String dirName = f.getParent().getFileName().toString();
            // A folder ending in -v plus 30 or more is dropped with its files. Example: values-v31
            // and drawable-v30 are skipped, while values-v21 and layout-land are copied.
            Matcher v = Pattern.compile("-v(\\d+)$").matcher(dirName);
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
            Path dest = out.resolve(res.relativize(f));
            Files.createDirectories(dest.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String x = Files.readString(f);
            x = macro.matcher(x).replaceAll("");
            // Macro definitions are removed and each @macro/name reference is replaced by that
            // macro's trimmed text.
            for (Map.Entry<String, String> m : macros.entrySet()) x = x.replace("@macro/" + m.getKey(), m.getValue());
            // Examples: <id name="a"/> and <id name="a"></id> become <item type="id" name="a"/>.
            // <dimen name="w">50%</dimen> becomes a dimen item with format fraction. A format on
            // an attr named android:... is removed whether it comes before or after the name. The
            // android:lStar declaration becomes a local float attr android_lStar, and
            // android:lStar="..." attributes are removed.
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>")
                    .replaceAll("(<attr[^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"(\\s+name=\"android:)", "<attr$1")
                    .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                    .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            // Outside values folders, "@id/ references become "@+id/, which has aapt create the id
            // when no file declares it.
            if (!dirName.startsWith("values")) x = x.replace("\"@id/", "\"@+id/");
            Files.writeString(dest, x);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static Set<String> names(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new TreeSet<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * Returns the newest modification time in milliseconds among all files and directories under
     * the roots. A root that does not exist makes Files.walk throw NoSuchFileException.
     */
    static long newest(Path... roots) throws IOException {
        long newest = 0;
        for (Path root : roots) try (Stream<Path> s = Files.walk(root)) {
            for (Path p : (Iterable<Path>) s::iterator) newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
        }
        return newest;
    }

    static void unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // A null keep takes every file entry; otherwise keep decides by the entry name.
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose name normalizes to a path outside dest, such as ../x, is skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
