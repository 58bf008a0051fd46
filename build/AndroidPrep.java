/*
 * Prepares an Android build from AAR archives and the app's own sources, all driven from main.
 * Main must run first because it sets the shared base and target paths. Main pulls jars, resources
 * and package names out of each archive, and collects macro definitions from every archive before
 * it rewrites any file. Then it rewrites and orders the resource folders. Those folders feed
 * frameworkStub, whose small apk goes with the system framework into the final aapt call. Only
 * after that call succeeds is the test configuration written, and every external tool runs through
 * run, which stops the build on a non-zero exit.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources), as `java build/AndroidPrep.java <basedir> <android-all jar>`:
 * installs Debian's aapt (and glslangValidator, which the shader tests run) when missing, unzips the
 * AARs' classes into target/classes, rewrites the AARs' resources into a form aapt v1 reads, links all resources with aapt into target/resources.ap_ and the
 * R classes, and writes Robolectric's test_config.properties.
 */
public class AndroidPrep {
    /**
     * Dropped from the packages gathered from the archives before they become aapt's
     * --extra-packages, and written to the test configuration as android_custom_package.
     */
    static final String APP_PACKAGE = "com.talrerel.osmose.android.pergosolar";
    /**
     * Used twice: it is one of the three files whose presence lets installAapt skip installing,
     * and it is the first -I include of the final aapt call.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /** Framework attributes newer than framework-res.apk's API 29, by type; system colours are found in the AARs. */
    static final String[][] NEWER_FRAMEWORK_SYMBOLS = {{"attr", "lStar"}};
    /** AARs whose resources go first; the others follow in name order. */
    static final List<String> FIRST_RES = List.of("material", "appcompat");

    /**
     * Set only by main; frameworkStub reads target, so no step may run before main has set these.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory; args[1], the android-all jar, is only used to
        // build the framework stub.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        installAapt();
        // classes is wiped each run, while test-classes is only created, so files already in it
        // survive and same-named test classes are overwritten.
        Path classes = recreate(target.resolve("classes"));
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(testClasses);
        Path resRoot = recreate(target.resolve("aar-res"));

        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorted by path so archives are handled in a fixed order; since unzip replaces files,
            // a class in two archives ends up as the later archive's copy. Files.list throws if
            // target/aars is missing.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Map<String, String> macros = new HashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // Archives named monitor-… are test-only: their jars go to test-classes, their
            // manifest package is ignored, and their extracted resources are never linked.
            boolean testOnly = name.startsWith("monitor-");
            Path res = resRoot.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzip(zip.getInputStream(e), testOnly ? testClasses : classes);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // Entry names keep their res/ prefix, so an archive's resource folder is
                        // res.resolve("res").
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out);
                        }
                    } else if (n.equals("AndroidManifest.xml") && !testOnly) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // Only the first package attribute in the manifest text is taken; a
                        // manifest without one adds nothing.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // Macros from every linked archive are collected inside this loop and rewriting waits
            // until after it, so a macro defined in one archive expands in any other.
            if (!testOnly && Files.isDirectory(res.resolve("res"))) {
                collectMacros(res.resolve("res"), macros);
                resDirs.add(res.resolve("res"));
            }
        }
        // Rewriting happens before frameworkStub scans the folders, so the stub sees the expanded
        // text.
        for (Path dir : resDirs) rewriteResources(dir, macros);
        // material first, then appcompat, then all others, with ties broken by path string, giving
        // aapt a stable -S order.
        resDirs.sort(Comparator.comparingInt(AndroidPrep::resOrder).thenComparing(Path::toString));

        // The stub must exist before linking, because it is aapt's second -I include and makes the
        // newer framework names resolve.
        Path stubApk = frameworkStub(args[1], resDirs);
        Path gen = recreate(target.resolve("generated-sources/r"));
        Path apk = target.resolve("resources.ap_");
        Files.deleteIfExists(apk);
        packages.remove(APP_PACKAGE);
        // -m with -J writes R sources in package directories under gen; --extra-packages also
        // writes R classes for each archive package; the app's res folder is the first -S,
        // followed by the sorted archive folders.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK_RES, "-I", stubApk.toString(), "-F", apk.toString(),
                "--extra-packages", String.join(":", packages),
                "-S", base.resolve("src/main/res").toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // run throws on failure, so the test configuration below is written only after a
        // successful link.
        run(cmd);


        // Written onto the test classpath at the path from which Robolectric reads its resource
        // apk, manifest and package.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Receives an archive's res folder, so the parent's name is the archive name, cut from the
     * first hyphen followed by a digit. For example a folder under appcompat-1 gives appcompat and
     * rank 1, and an unlisted name gets FIRST_RES.size(), here 2.
     */
    static int resOrder(Path res) {
        String name = res.getParent().getFileName().toString().replaceAll("-[0-9].*$", "");
        int i = FIRST_RES.indexOf(name);
        return i < 0 ? FIRST_RES.size() : i;
    }

    /**
     * Returns at once only when aapt, the framework apk and glslangValidator are all present;
     * otherwise it installs all three packages through apt-get, and any failure stops the build.
     */
    static void installAapt() throws Exception {
        if (new File("/usr/bin/aapt").canExecute() && new File(FRAMEWORK_RES).isFile()
                && new File("/usr/bin/glslangValidator").canExecute()) return;
        run(List.of("apt-get", "update", "-qq"));
        run(List.of("apt-get", "install", "-y", "-qq", "aapt", "android-framework-res", "glslang-tools"));
    }

    /**
     * Reads macro elements with plain-text bodies from every values file; because the map is
     * shared, a name seen twice, even in another archive, keeps the last trimmed value read.
     */
    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path values : valuesFiles(res)) {
            Matcher m = macro.matcher(Files.readString(values));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /**
     * Keeps XML files whose own folder name starts with values, so qualified folders such as
     * values-night count too.
     */
    static List<Path> valuesFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    /** The rewrites aapt v1 needs to read the AARs' resources. */
    static void rewriteResources(Path res, Map<String, String> macros) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path file : files) {
            String text = Files.readString(file);
            String orig = text;
            boolean values = file.getParent().getFileName().toString().startsWith("values");
            // Each @macro/name is replaced by its collected value, and an undefined name stays as
            // written; quoteReplacement keeps a $ or backslash in a value literal. With x mapped
            // to ?attr/y, @macro/x becomes ?attr/y.
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            text = sb.toString();
            if (values) {
                text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                // id elements become generic id items whether self-closing or not; every </id> in
                // the file is renamed too.
                text = text.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
                // A dimen whose text ends in % becomes a fraction item: <dimen
                // name="a">50%</dimen> turns into <item type="dimen" format="fraction"
                // name="a">50%</item>.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                text = dedupeStyleableAttrs(text);
            } else {
                // Outside values folders, a quoted @id/ becomes @+id/, which makes aapt create the
                // id when no file declares it.
                text = text.replaceAll("\"@id/", "\"@+id/");
            }
            if (!text.equals(orig)) Files.writeString(file, text);
        }
    }

    /** Drops repeated android: attrs inside a declare-styleable, and the format on android: attrs. */
    static String dedupeStyleableAttrs(String text) {
        // Blocks are matched lazily across lines, so each declare-styleable is handled alone and
        // text between blocks is copied unchanged.
        Matcher styleable = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(text);
        StringBuilder sb = new StringBuilder();
        // Matches only attrs named android:…, self-closing or with a body up to the nearest
        // </attr>; other attrs stay as written.
        Pattern attr = Pattern.compile("(?s)<attr\\b[^>]*?name=\"(android:[^\"]+)\"[^>]*?(/>|>.*?</attr>)");
        while (styleable.find()) {
            Set<String> seen = new HashSet<>();
            Matcher a = attr.matcher(styleable.group());
            StringBuilder inner = new StringBuilder();
            while (a.find()) {
                // The first occurrence per block is cut to a bare <attr name="android:x"/>, losing
                // any format or body, and later ones are removed; seen is fresh per block, so each
                // styleable keeps its own copy.
                a.appendReplacement(inner, seen.add(a.group(1))
                        ? Matcher.quoteReplacement("<attr name=\"" + a.group(1) + "\"/>") : "");
            }
            a.appendTail(inner);
            styleable.appendReplacement(sb, Matcher.quoteReplacement(inner.toString()));
        }
        styleable.appendTail(sb);
        return sb.toString();
    }

    /** A tiny apk of package "android" declaring the newer framework symbols with android-all's ids. */
    static Path frameworkStub(String androidAll, List<Path> resDirs) throws Exception {
        // Lists as elements de-duplicate by value while keeping order: the fixed symbols first,
        // then each system colour as first found.
        Set<List<String>> symbols = new LinkedHashSet<>();
        for (String[] symbol : NEWER_FRAMEWORK_SYMBOLS) symbols.add(List.of(symbol));
        // Only system colours actually referenced in the rewritten archive XML get declared.
        Pattern systemColor = Pattern.compile("@android:color/(system_[a-z0-9_]+)");
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = systemColor.matcher(Files.readString(p));
                    while (m.find()) symbols.add(List.of("color", m.group(1)));
                }
            }
        }
        Path dir = recreate(target.resolve("android-stub"));
        StringBuilder values = new StringBuilder("<resources>\n");
        // A null parent makes android.R load from the android-all jar alone; a symbol that jar
        // lacks makes getField throw and ends the build.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{new File(androidAll).toURI().toURL()}, null)) {
            for (List<String> sym : symbols) {
                String[] symbol = sym.toArray(new String[0]);
                Field f = loader.loadClass("android.R$" + symbol[0]).getField(symbol[1]);
                String id = String.format("0x%08x", f.getInt(null));
                if (symbol[0].equals("attr")) {
                    values.append("<attr name=\"").append(symbol[1]).append("\" format=\"float\"/>\n");
                } else {
                    values.append("<color name=\"").append(symbol[1]).append("\">#ff000000</color>\n");
                }
                // Each public entry pins the symbol to android-all's id, so links against the stub
                // use the ids seen at test time.
                values.append("<public type=\"").append(symbol[0]).append("\" name=\"").append(symbol[1])
                        .append("\" id=\"").append(id).append("\"/>\n");
            }
        }
        values.append("</resources>\n");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/public.xml"), values);
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = dir.resolve("android-stub.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /**
     * Skips directories, META-INF/MANIFEST entries and any entry whose normalized path leaves out;
     * existing files are replaced, so the last jar written wins.
     */
    static void unzip(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) continue;
            Path dest = out.resolve(e.getName()).normalize();
            if (!dest.startsWith(out)) continue;
            Files.createDirectories(dest.getParent());
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Deletes in reverse sorted path order so children go before the folder holding them, then
     * creates dir empty along with any missing parents.
     */
    static Path recreate(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
            }
        }
        return Files.createDirectories(dir);
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output to this console; a non-zero exit throws with the full
        // command line.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
