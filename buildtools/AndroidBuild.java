import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by Maven (exec-maven-plugin, Java single-file source launch; JDK only, no dependencies).
 *
 *   unpack-aars AAR_FILES_DIR AARS_OUT_DIR CLASSES_OUT_DIR TEST_CLASSES_OUT_DIR
 *       Extracts every *.aar of AAR_FILES_DIR/all to AARS_OUT_DIR/NAME/ and merges each AAR's
 *       classes.jar and libs/*.jar into CLASSES_OUT_DIR (target/classes, on Maven's compile and test
 *       class path) when AAR_FILES_DIR/main holds it too, else into TEST_CLASSES_OUT_DIR (test-only).
 *
 *   aapt key=value ...   (aapt, framework, compat, manifest, res, aars, out, rOut, testConfig)
 *       Links the app's res and every AAR's res with Debian's aapt v1 into OUT/resources.ap_,
 *       writes R.java for every library package (never the app's: that one is hand-written and
 *       checked in) to R_OUT, and writes Robolectric's com/android/tools/test_config.properties.
 */
public class AndroidBuild {
  public static void main(String[] args) throws Exception {
    switch (args[0]) {
      case "unpack-aars" -> unpackAars(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), Path.of(args[4]));
      case "aapt" -> aapt(parse(Arrays.copyOfRange(args, 1, args.length)));
      default -> throw new IllegalArgumentException("unknown command " + args[0]);
    }
  }

  static Map<String, String> parse(String[] kv) {
    Map<String, String> m = new HashMap<>();
    for (String s : kv) { int i = s.indexOf('='); m.put(s.substring(0, i), s.substring(i + 1)); }
    return m;
  }

  // ---------------------------------------------------------------- unpack-aars
  static void unpackAars(Path aarFiles, Path aarsOut, Path classesOut, Path testClassesOut) throws IOException {
    List<Path> aars;
    try (Stream<Path> s = Files.list(aarFiles.resolve("all"))) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
    Map<String, String> owner = new HashMap<>();   // class-path entry -> aar that provided it
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = aarsOut.resolve(name);
      Path stamp = dir.resolve(".unpacked");
      if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        deleteTree(dir);
        unzip(Files.newInputStream(aar), dir, e -> e);
        Files.writeString(stamp, "");
      }
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      for (Path jar : jars) {
        Path target = Files.exists(aarFiles.resolve("main").resolve(aar.getFileName())) ? classesOut : testClassesOut;
        unzip(Files.newInputStream(jar), target, entry -> {
          if (entry.equals("META-INF/MANIFEST.MF")) return null;
          // Kotlin reads every META-INF/*.kotlin_module of a class-path root; keep them all apart.
          if (entry.startsWith("META-INF/") && entry.endsWith(".kotlin_module"))
            entry = "META-INF/" + name + "_" + entry.substring("META-INF/".length());
          String prev = owner.putIfAbsent(entry, name);
          if (prev != null && !prev.equals(name) && entry.endsWith(".class"))
            System.err.println("[unpack-aars] WARNING duplicate class " + entry + " in " + prev + " and " + name);
          return entry;
        });
      }
    }
    System.out.println("[unpack-aars] " + aars.size() + " AARs -> " + aarsOut + ", classes -> " + classesOut);
  }

  interface EntryMapper { String map(String entry); }

  static void unzip(InputStream in, Path dest, EntryMapper mapper) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
      ZipEntry e;
      while ((e = zin.getNextEntry()) != null) {
        if (e.isDirectory()) continue;
        String name = mapper.map(e.getName());
        if (name == null) continue;
        Path out = dest.resolve(name).normalize();
        if (!out.startsWith(dest.normalize())) throw new IOException("bad zip entry " + e.getName());
        Files.createDirectories(out.getParent());
        Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) { for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q); }
  }

  // ---------------------------------------------------------------- aapt
  static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);
  // aapt2-only shorthand <id name="x"/> (AndroidX uses it) -> aapt v1 form
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

  static void aapt(Map<String, String> a) throws Exception {
    Path out = Path.of(a.get("out")), rOut = Path.of(a.get("rOut"));
    Path aars = Path.of(a.get("aars")), manifest = Path.of(a.get("manifest"));
    deleteTree(out); deleteTree(rOut);
    Files.createDirectories(out); Files.createDirectories(rOut);
    String appPackage = packageOf(manifest);

    // 1. "android" extension package: framework attrs newer than the API 29 framework-res.apk that
    //    library styleables name (android:lStar, API 31), at their real ids from android.R.attr.
    Path compatApk = out.resolve("android-compat.apk");
    Path compat = Path.of(a.get("compat"));
    run(List.of(a.get("aapt"), "package", "-f", "-x", "-M", compat.resolve("AndroidManifest.xml").toString(),
        "-S", compat.resolve("res").toString(), "-F", compatApk.toString()));

    // 2. library res, rewritten where aapt v1 cannot read it
    List<String> cmd = new ArrayList<>(List.of(a.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-S", a.get("res")));
    Set<String> packages = new TreeSet<>();
    List<Path> aarDirs;
    try (Stream<Path> s = Files.list(aars)) { aarDirs = s.filter(Files::isDirectory).sorted().toList(); }
    for (Path aar : aarDirs) {
      Path m = aar.resolve("AndroidManifest.xml");
      if (!Files.exists(m)) continue;
      String pkg = packageOf(m);
      if (!pkg.equals(appPackage)) packages.add(pkg);
      Path res = aar.resolve("res");
      if (!Files.isDirectory(res)) continue;
      Path copy = out.resolve("lib-res").resolve(aar.getFileName());
      try (Stream<Path> s = Files.walk(res)) {
        for (Path f : s.filter(Files::isRegularFile).toList()) {
          Path t = copy.resolve(res.relativize(f).toString());
          Files.createDirectories(t.getParent());
          if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
            String x = Files.readString(f, StandardCharsets.UTF_8);
            Files.writeString(t, ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>"), StandardCharsets.UTF_8);
          } else {
            Files.copy(f, t);
          }
        }
      }
      cmd.add("-S"); cmd.add(copy.toString());
    }
    cmd.addAll(List.of("-I", a.get("framework"), "-I", compatApk.toString(),
        "-J", rOut.toString(), "-F", out.resolve("resources.ap_").toString(),
        "--extra-packages", String.join(":", packages)));
    run(cmd);

    // 3. the app's own R is hand-written (ids pinned by res/values/public.xml): drop aapt's copy
    Files.deleteIfExists(rOut.resolve(appPackage.replace('.', '/')).resolve("R.java"));

    // 4. Robolectric binary-resources mode: com/android/tools/test_config.properties
    Path tc = Path.of(a.get("testConfig"));
    Files.createDirectories(tc.getParent());
    Properties p = new Properties();
    p.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
    p.setProperty("android_resource_apk", out.resolve("resources.ap_").toAbsolutePath().toString());
    p.setProperty("android_custom_package", appPackage);
    try (Writer w = Files.newBufferedWriter(tc)) { p.store(w, "generated by buildtools/AndroidBuild.java"); }
    System.out.println("[aapt] linked app + " + (cmd.stream().filter("-S"::equals).count() - 1)
        + " library res dirs; R for " + packages.size() + " library packages");
  }

  static String packageOf(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(Files.readString(manifest));
    if (!m.find()) throw new IOException("no package in " + manifest);
    return m.group(1);
  }

  static void run(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) {
      // aapt v1 warns once per lookup of an id from the compat package ("beyond type entryCount"): noise
      String errors = output.lines().filter(l -> !l.contains("is beyond type entryCount")).collect(Collectors.joining("\n"));
      throw new IOException("aapt failed (" + rc + "): " + String.join(" ", cmd) + "\n" + errors);
    }
  }
}
