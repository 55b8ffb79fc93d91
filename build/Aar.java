// Build step (run by maven-antrun-plugin): unpacks the AARs that dependency:build-classpath listed in
// target/aars.txt, puts their classes into target/classes and makes R and target/resources.ap_ with aapt.
// Arguments: the target folder and the framework-res.apk that aapt compiles against.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * The unpack, jar and aapt steps run in this order within main.
 */
public class Aar {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        // The aapt arguments are built in order: the fixed options and the app's own manifest and
        // res folder, then one -S per AAR that has resources, then the output, assets and
        // extra-package options. --auto-add-overlay lets the later res folders add resources that
        // the app's own res does not define.
        List<String> ordres = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1], "-S", "src/main/res"));
        List<String> paquets = new ArrayList<>();
        // The list is read whole and trimmed. An empty or blank file yields no AARs, because
        // splitting "" would otherwise give one empty path.
        String llista = new String(Files.readAllBytes(target.resolve("aars.txt"))).trim();
        for (String aar : llista.isEmpty() ? new String[0] : llista.split(File.pathSeparator)) {
            // Each AAR unpacks into a folder named only after its file name, so two AARs with the
            // same file name would share one folder.
            Path dir = target.resolve("aars").resolve(Paths.get(aar).getFileName().toString());
            // The .fet marker is created only after the AAR and all its jars are unpacked. A run
            // that stopped midway therefore unpacks again, while later runs skip the unzip but
            // still add the res folder and the package below.
            if (!Files.exists(dir.resolve(".fet"))) {
                desempaqueta(Files.newInputStream(Paths.get(aar)), dir, null);
                for (Path jar : jars(dir)) {
                    // Jar entries under META-INF/ are skipped, so the jars' manifests and
                    // signature files do not land in target/classes.
                    desempaqueta(Files.newInputStream(jar), classes, "META-INF/");
                }
                Files.createFile(dir.resolve(".fet"));
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                ordres.add("-S");
                ordres.add(dir.resolve("res").toString());
            }
            Path rtxt = dir.resolve("R.txt");
            // Only an AAR with a non-empty R.txt adds its manifest package to --extra-packages,
            // which makes aapt write an R class for that package too. A manifest with no package
            // attribute adds nothing.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml"))));
                if (m.find()) paquets.add(m.group(1));
            }
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        ordres.addAll(List.of("-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) ordres.addAll(List.of("-A", "src/main/assets"));
        if (!paquets.isEmpty()) ordres.addAll(List.of("--extra-packages", String.join(":", paquets)));
        Process p = new ProcessBuilder(ordres).inheritIO().start();
        // inheritIO sends aapt's output to the build console, and a non-zero exit stops the build
        // with an exception.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                ds.forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * Copies each file entry of the zip to desti, overwriting existing files. Directory entries
     * are skipped because createDirectories builds each parent anyway, and so are names starting
     * with ometre when it is non-null. The try block closes the stream, and the stream passed in
     * with it.
     */
    static void desempaqueta(InputStream in, Path desti, String ometre) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (ometre != null && e.getName().startsWith(ometre))) continue;
                Path f = desti.resolve(e.getName()).normalize();
                Files.createDirectories(f.getParent());
                Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
